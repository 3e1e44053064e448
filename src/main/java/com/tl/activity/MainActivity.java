/*
 * Shows a drill-down list of device groups and their devices, with a breadcrumb bar above it.
 * initData builds both adapters, adds the root crumb and sends the group request. onMessageEvent
 * receives the groups as event 100, shows them and asks for the per-group device map. That map
 * arrives as event 101, which fills each group's online summary and closes the progress dialog.
 * Tapping a group swaps the list to its devices and adds a crumb, and tapping an online device
 * opens the activity named by the activityResult extra.
 */
package com.tl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.activity.adapter.FileAdapter;
import com.tl.activity.adapter.FileHolder;
import com.tl.activity.adapter.RecyclerViewAdapter;
import com.tl.activity.adapter.TitleAdapter;
import com.tl.bean.Devices;
import com.tl.bean.FileBean;
import com.tl.bean.FileType;
import com.tl.bean.HeadData;
import com.tl.bean.MessageEvent;
import com.tl.bean.TitlePath;
import com.tl.common.BaseActivity;
import com.tl.common.TitleBarView;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.title_recycler_view)
    RecyclerView title_recycler_view;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.empty_rel)
    LinearLayout empty_rel;

    /**
     * title is shown in the title bar and activityResult is the class name launched for a device.
     * deviceGroupTitle is replaced in initView by a string resource and serves as both the root
     * crumb and its devicesfile key. mDirectoryDesc is the format for each group's summary.
     */
    String title,activityResult,deviceGroupTitle="Device grouping",mDirectoryDesc;

    List<Devices> deviceAres;

    TitleAdapter titleAdapter;

    FileAdapter fileAdapter;

    /**
     * One-shot gates, each cleared when its event is first handled, so repeated 100 or 101 events
     * are ignored for the life of this activity.
     */
    boolean isFlagFile = true,isFlagDevices = true;

    /**
     * Maps a group name to that group's devices, taken from event 101. It is null until then, and
     * both the map button and group taps check for that.
     */
    private  Map<String,List<Devices>> devicesCart = null;

    private List<FileBean> deviceAresHidden = new ArrayList<>();

    /**
     * Maps a crumb path to the list that tapping the crumb restores; the code here stores only the
     * root list, under deviceGroupTitle.
     */
    private Map<String,List<Devices>> devicesfile = new HashMap<>();

    /**
     * Holds the list fileAdapter currently shows, and item clicks read it by position. Every
     * fileAdapter.refresh call here is given the list this field holds, keeping positions in step.
     */
    List<Devices> deviceAresList = new ArrayList<>();

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        deviceGroupTitle = getString(R.string.deviceTitle);
        mDirectoryDesc = getString(R.string.mDirectoryDesc);
        Bundle mBundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity finishes.
        if (mBundle != null) {
            title = mBundle.getString("title");
            activityResult = mBundle.getString("activityResult");
        }else {
            finish();
        }

    }

    @Override
    public void initData() {
        // The map button is hidden when the target class name contains either string; a null
        // activityResult leaves it visible.
        if (activityResult != null
                &&(activityResult.contains("com.tl.activity.Locus") || activityResult.contains("HistoryPlayActivity"))){
            titleBarView.setRightVisable(false);
        }else{
            titleBarView.setRightVisable(true);
        }
        titleBarView.setTitle(title);
        titleBarView.setRightText(getString(R.string.mapTitle));
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

                // The map screen needs the full group map, so until event 101 has arrived the
                // button only shows a toast.
                if(devicesCart != null){
                    Intent intent;
                    // The stored preference picks the map screen; it defaults to false, which
                    // opens MapsGoogleActivity.
                    boolean isGaode = PreferencesUtils.getBoolean(MainActivity.this,"iscbGaode",false);
                    LogUtils.e("isFlag="+isGaode);
                    if(isGaode){
                        intent = new Intent(MainActivity.this,MapActivity.class);
                    }else{
                        intent = new Intent(MainActivity.this,MapsGoogleActivity.class);
                    }
                    // The map goes out as a Serializable extra under "devices", the key
                    // MapActivity reads back.
                    intent.putExtra("devices", (Serializable) devicesCart);
                    startActivity(intent);
                }else{
                    showToast("Devices err");
                }

            }
        });
        title_recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        titleAdapter = new TitleAdapter(this, new ArrayList<>());
        title_recycler_view.setAdapter(titleAdapter);
        //设置item点击事件
        titleAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                TitlePath titlePath = (TitlePath) titleAdapter.getItem(position);
                // Crumbs whose path has no entry in devicesfile do nothing when tapped.
                List<Devices> deviceAres = devicesfile.get(titlePath.getPath());
                LogUtils.e(titlePath.getNameState()+"=="+deviceAres);
                if (deviceAres != null) {
                    deviceAresList = deviceAres;
                    fileAdapter.refresh(deviceAres);
                    // Trims every crumb after the tapped one. With 3 crumbs and position 0,
                    // removeCount is 3 - 0 - 1 = 2, leaving only the root.
                    int count = titleAdapter.getItemCount();
                    int removeCount = count - position - 1;
                    for (int i = 0; i < removeCount; i++) {
                        titleAdapter.removeLast();
                    }
                }
            }
        });

        fileAdapter = new FileAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter);
        //设置item监听
        fileAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Any exception in this handler, such as a position outside deviceAresList, is
                // printed and the tap is ignored.
                try {
                    if (viewHolder instanceof FileHolder) {
                        Devices file = deviceAresList.get(position);
                        FileType fileType = file.fileType;
                        LogUtils.e("fileType="+fileType);
                        // A group row opens only once devicesCart is present, and its devices are
                        // looked up by the group's deviceName.
                        if (fileType == FileType.directory && devicesCart != null) {
                            List<Devices> deviceAres = devicesCart.get(file.deviceName);
                            LogUtils.e("item="+file);
                            if (deviceAres != null) {
                                // Sorts the group's list in place with the highest online value
                                // first, so devices with online 1 come before those with 0.
                                // Collections.sort is stable, so equal values keep their relative
                                // order.
                                Collections.sort(deviceAres, new Comparator<Devices>() {
                                    @Override
                                    public int compare(Devices arg0, Devices arg1) {
                                        byte online0 = arg0.online;
                                        byte online1 = arg1.online;
                                        if (online1 > online0) {
                                            return 1;
                                        } else if (online1 == online0) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }
                                });
                                LogUtils.e(file.deviceAre+"=="+"deviceAres="+deviceAres);
                                deviceAresList = deviceAres;
                                // The new crumb uses the group name as both its label and its
                                // path.
                                refreshTitleState(file.deviceName, file.deviceName);
                                fileAdapter.refresh(deviceAres);
                            }
                        } else if (fileType == FileType.video) {
                            // Only devices with online equal to 1 open, and Utils.isFastClick
                            // filters out repeated taps.
                            if(file.online == 1) {
                                if (!Utils.isFastClick()) {
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("online", file.online);
                                    mIntent.putExtra("maxConnect", file.maxConnect);
                                    mIntent.putExtra("deviceId", file.deviceId);
                                    mIntent.putExtra("title", file.deviceName);
                                    // activityResult names a class inside Const.PACKAGE, and the
                                    // device's online flag, connection limit, id and name travel
                                    // as extras.
                                    mIntent.setClassName(Const.PACKAGE, activityResult);
                                    startActivity(mIntent);
                                }
                            }else{
                                showToast("Devices Offline");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The root crumb must exist before data arrives, because later crumbs are appended after
        // it.
        refreshTitleState(deviceGroupTitle, deviceGroupTitle);
        showProgressDialog();
        // Starts the two-step load; the reply comes back as event 100 in onMessageEvent.
        sendMes(new HeadData(76,0,40021,Const.DEVICESARE,256));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events posted while the activity is
        // stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The first reply carries the group list. It is appended to deviceAresList, stored as the
        // root crumb's list and shown, and then the per-group device map is requested.
        if(isFlagFile&&event.getEvent() == 100){
            isFlagFile = false;
            deviceAres = event.getDeviceAres();
            deviceAresList.addAll(deviceAres);
            devicesfile.put(deviceGroupTitle,deviceAres);
            fileAdapter.refresh(deviceAresList);
            sendMes(new HeadData(76,0,40003,Const.DEVICESARELIST,256));
        }

        // The second reply carries the group-to-devices map. Group summaries are filled in from it
        // and loading ends.
        if(isFlagDevices&&event.getEvent() == 101){
            devicesCart = event.getDevicesCart();
            isFlagDevices = false;
            LogUtils.e("设备列表="+event.getDevicesCart());
            updateList();
            dismissProgressDialog();
        }
    }

    /**
     * Sets each group's str from devicesCart. For example, a group with 5 devices, 3 of them
     * online, gets mDirectoryDesc formatted with "5" and "3". Groups with no entry keep their str,
     * and the list is then redrawn.
     */
    void updateList(){
        if(devicesCart != null){
            if(deviceAresList != null){
                for(Devices devices:deviceAresList){
                    List<Devices> list = devicesCart.get(devices.deviceName);
                    int count = 0;
                    if(list != null){
                        for(Devices d:list){
                            if(d.online == 1){
                                count++;
                            }
                        }
                    }
                    if(list != null){
                        devices.str= String.format(mDirectoryDesc,list.size()+"",count+"");
                    }
                }
            }
            fileAdapter.refresh(deviceAresList);
        }

    }

    /**
     * Appends a crumb labelled with title plus " > ", whose path is later looked up in
     * devicesfile, and scrolls the bar toward its end.
     */
    void refreshTitleState(String title, String path) {
        TitlePath filePath = new TitlePath();
        filePath.setNameState(title + " > ");
        filePath.setPath(path);
        titleAdapter.addItem(filePath);
        title_recycler_view.smoothScrollToPosition(titleAdapter.getItemCount());
    }
}
