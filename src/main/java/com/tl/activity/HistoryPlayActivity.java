/*
 * Searches a device's recordings by date, time range, type and channel, lists the results and
 * starts playback of a chosen one. The search button calls sendMes, which packs a 96-byte request
 * from the picker state and hands it to the byte-array sendMes overload. A MessageEvent numbered
 * Const.HISTORYPALY carries the result list into fileAdapter. Tapping a row starts a
 * VideoHistorySocket on a new thread, and a MessageEvent numbered 200 opens VideoPLayActivity with
 * the event's address and linkId plus the current list and indexes. Events are received only
 * between onStart and onStop.
 */
package com.tl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.tl.R;
import com.tl.activity.adapter.FileAdapter;
import com.tl.activity.adapter.RecyclerViewAdapter;
import com.tl.bean.ConnectPlay;
import com.tl.bean.ConnectPlayBody;
import com.tl.bean.Devices;
import com.tl.bean.MessageEvent;
import com.tl.bean.VideoType;
import com.tl.common.BaseActivity;
import com.tl.common.TitleBarView;
import com.tl.util.Const;
import com.tl.util.PreferencesUtils;
import com.tl.util.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryPlayActivity extends BaseActivity {
    /**
     * Labels for the four recording types, shown in this order by the type picker.
     */
    @BindArray(R.array.video_array)
    String[]                 RecType;
    /**
     * Date part of the search in yyyy-MM-dd form, joined with the start and stop button texts
     * before parsing.
     */
    String                   dateStr;
    @BindView(R.id.btnChannel)
    Button                   btnChannel;
    @BindView(R.id.recycler_view)
    RecyclerView             recyclerView;
    @BindView(R.id.titleBar)
    TitleBarView             titleBarView;
    @BindView(R.id.btnType)
    Button                   btnType;
    @BindView(R.id.btnDate)
    Button                   btnDate;
    @BindView(R.id.BtnStartTime)
    Button                   BtnStartTime;
    @BindView(R.id.BtnStopTime)
    Button                   BtnStopTime;
    @BindView(R.id.ll_search)
    LinearLayout             ll_search;
    @BindView(R.id.btnSearch)
    Button                   btnSearch;
    String                   clientID;
    Devices                  mDevices;
    /**
     * Device the search and playback address, taken from the deviceId extra in initData.
     */
    String                   deviceId        = "";
    OptionsPickerView        pvOptions;
    List<Devices>            devicesList;
    /**
     * Row position of the last tapped recording, forwarded to VideoPLayActivity as index.
     */
    int                      index           = 0;
    TimePickerView           pvTime;
    /**
     * Number of channels offered by the channel picker, giving CH1 to CH4.
     */
    int                      channel         = 4;
    FileAdapter              fileAdapter;
    String                   channelStr;
    /**
     * Recording type code sent in the request body; 16 is the code paired with RecType[0], so the
     * default matches the first picker entry.
     */
    int                      selectType      = 16;
    /**
     * Zero-based channel; the request sends channelIndex + 1 as its count field, while the
     * playback socket gets it unchanged.
     */
    int                      channelIndex    = 0;
    /**
     * Backing list of whichever picker was opened last; both picker listeners read from it, so it
     * is rebuilt each time a picker opens.
     */
    ArrayList<VideoType>     options2Items_01;

    @Override
    public int initLayout() {
        return R.layout.activity_history;
    }

    @Override
    public void initData() {
        deviceId = getIntent().getStringExtra("deviceId");
        titleBarView.setTitle(getString(R.string.main_category_record));
        titleBarView.setRightVisable(true);
        // The right label names what a tap will do to the search panel: GONE while the panel
        // shows, VISIBLE while it is hidden.
        titleBarView.setRightText("GONE");
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_search.setVisibility(View.GONE);
                    titleBarView.setRightText("VISIBLE");
                } else {
                    titleBarView.setRightText("GONE");
                    ll_search.setVisibility(View.VISIBLE);
                }
            }
        });
        fileAdapter = new FileAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter);
        //点击播放回放视频
        fileAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            //index 对应显示位置
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // devicesList is the list last passed to fileAdapter.refresh, so the tapped
                // position maps to the same Devices item.
                mDevices = devicesList.get(position);
                LogUtils.e(mDevices);
                LogUtils.e("onItemClick video=" + mDevices.startTime + "==" + mDevices.stopTime + "==" + mDevices.type);
                try {
                    index = position;
                    // Connection details come from preferences; a missing or non-numeric port or
                    // type makes Integer.valueOf throw, and the catch below only prints it, so no
                    // socket starts.
                    clientID = PreferencesUtils.getString(HistoryPlayActivity.this, "ClientID");
                    String ip = PreferencesUtils.getString(HistoryPlayActivity.this, "ip");
                    String port = PreferencesUtils.getString(HistoryPlayActivity.this, "port");
                    LogUtils.e("history play=" + Integer.valueOf(mDevices.type));
                    // Start and stop times and the type come from the tapped recording; the socket
                    // then runs on a new thread rather than the main thread.
                    VideoHistorySocket historySocket = new VideoHistorySocket(ip, Integer.valueOf(port), clientID, deviceId, channelIndex, mDevices.startTime, mDevices.stopTime, 0, Integer.valueOf(mDevices.type));
                    Thread mThread = new Thread(historySocket);
                    mThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Starts with today's date in dateStr and on the date button.
        setInitDate(new Date());
    }

    /**
     * Builds the search request: header at offset 0, sender ClientID bytes at 12, device ID bytes
     * at 44 and the body at 76, so each ID has a 32-byte slot before the next field. The progress
     * dialog shown first is closed by the HISTORYPALY branch of onMessageEvent.
     */
    void sendMes() {
        showProgressDialog();
        byte[] headData = new byte[96];
        ConnectPlay connectPing = new ConnectPlay();
        // dataLength carries the full 96-byte request size, header plus body.
        connectPing.dataLength.set(96L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(10074);
        connectPing.number.set(Const.HISTORYPALY);
        connectPing.version.set(256);

        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, headData, 0, bytePing.length);
        // ClientID is read from preferences, and getBytes uses the platform default charset.
        byte[] client = PreferencesUtils.getString(this, "ClientID").getBytes();
        System.arraycopy(client, 0, headData, 12, client.length);//发信者ID
        byte[] device = deviceId.getBytes();
        System.arraycopy(device, 0, headData, 44, device.length);//收信者ID
        System.out.println("ok=" + Arrays.toString(headData));

        ConnectPlayBody body = new ConnectPlayBody();
        body.count.set(channelIndex + 1);   //按通道来选
        body.type.set(selectType);      //类型
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Each time is parsed as dateStr plus the button's HH:mm:ss text, moved three hours
            // later, then sent as epoch seconds. For example, 22:00:00 becomes 01:00:00 on the
            // next day. If either parse fails, the exception is printed and both time fields stay
            // unset while the request still goes out.
            Date myDatestart = format.parse(dateStr + " " + BtnStartTime.getText().toString());
            Calendar calstart = Calendar.getInstance();
            calstart.setTime(myDatestart);
            calstart.add(Calendar.HOUR_OF_DAY, 3);
            Date date_start = calstart.getTime();

            Date myDate = format.parse(dateStr + " " + BtnStopTime.getText().toString());
            Calendar calStop = Calendar.getInstance();
            calStop.setTime(myDate);
            calStop.add(Calendar.HOUR_OF_DAY, 3);
            Date date_stop = calStop.getTime();

            body.timeStart.set(date_start.getTime() / 1000L);  //开始时间
            body.timeStop.set(date_stop.getTime() / 1000L);  //结束时间
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        body.maxFirst.set(1);
        // Asks for results starting at the first one, up to 65535 entries.
        body.maxCount.set(65535); //数量
        byte[] byteBody = Utils.conver(body.getByteBuffer());
        System.arraycopy(byteBody, 0, headData, 76, byteBody.length);
        sendMes(headData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the screen is stopped are not
        // delivered here; ThreadMode.MAIN runs the handler on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // HISTORYPALY is the same value put in the request's number field, and this event carries
        // the search result. A null list is passed to refresh unchanged.
        if (event.getEvent() == Const.HISTORYPALY) {
            dismissProgressDialog();
            //更新视频列表
            devicesList = event.getDeviceAres();
            if (devicesList != null && devicesList.size() == 0)
                showToast("size is 0");
            fileAdapter.refresh(devicesList);
        } else if (event.getEvent() == 200) {
            // Returns early when Utils.isFastClick reports a fast repeat, so a burst of 200 events
            // does not open several playback pages.
            if (Utils.isFastClick()) {
                return;
            }
            //打开播放回放页面
            Intent mIntent = new Intent(this, VideoPLayActivity.class);
            mIntent.putExtra("ip", event.getIp());
            mIntent.putExtra("port", event.getPort());
            mIntent.putExtra("linkId", event.getLinkId());
            mIntent.putExtra("index", index);
            mIntent.putExtra("channelIndex", channelIndex);
            mIntent.putExtra("devicesId", deviceId);
            // Passes the whole result list together with the tapped index and the channel.
            mIntent.putExtra("devicesList", (Serializable) devicesList);
            startActivity(mIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Keeps dateStr and the date button text in step; both the initial date and the date picker go
     * through here.
     */
    void setInitDate(Date date) {
        dateStr = Utils.getTime(date, "yyyy-MM-dd");
        btnDate.setText(dateStr);
    }

    @OnClick({R.id.btnDate, R.id.BtnStartTime, R.id.BtnStopTime, R.id.btnType, R.id.btnChannel, R.id.btnSearch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDate:
                // Each picker is created fresh and starts on the current time; only the formatted
                // date of the selection is kept.
                pvTime = new TimePickerView(HistoryPlayActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        setInitDate(date);
                    }
                });
                pvTime.show();

                break;
            case R.id.BtnStartTime:
                // Start and stop pickers show hours and minutes, but their texts are written as
                // HH:mm:ss so sendMes can parse them with the full pattern.
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                //设置初始时间
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStartTime.setText(Utils.getTime(date,"HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.BtnStopTime:
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                //设置初始时间
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStopTime.setText(Utils.getTime(date,"HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.btnType:
                pvOptions = new OptionsPickerView<>(this);
                options2Items_01 = new ArrayList<>();
                options2Items_01.add(new VideoType(RecType[0], 16));
                options2Items_01.add(new VideoType(RecType[1], 8));
                options2Items_01.add(new VideoType(RecType[2], 1));
                options2Items_01.add(new VideoType(RecType[3], 4));
                pvOptions.setTitle("Select");
                pvOptions.setPicker(options2Items_01);
                // setSelectOptions(1) opens the picker on the second entry, code 8, though
                // selectType changes only when the user confirms a choice.
                pvOptions.setSelectOptions(1);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        selectType = options2Items_01.get(options1).type;
                        btnType.setText(options2Items_01.get(options1).toString());
                    }
                });
                // 弹出选择器
                pvOptions.setCyclic(false);
                pvOptions.setCancelable(true);
                pvOptions.show();
                break;
            case R.id.btnChannel:
                pvOptions = new OptionsPickerView<>(this);
                options2Items_01 = new ArrayList<>();
                pvOptions.setTitle("Select");
                // Builds CH1 to CH4 for channel 4, with label CHn at picker position n-1, so
                // channelIndex ends up as the zero-based position.
                for (int i = 0; i < channel; i++) {
                    options2Items_01.add(new VideoType("CH" + (i + 1), i));
                }
                pvOptions.setPicker(options2Items_01);
                pvOptions.setSelectOptions(1);
                pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        channelIndex = options1;
                        LogUtils.e("onOptionsSelect=" + channelIndex);
                        channelStr = options2Items_01.get(options1).toString();
                        btnChannel.setText(channelStr);
                    }
                });
                // 弹出选择器
                pvOptions.setCyclic(false);
                pvOptions.setCancelable(true);
                pvOptions.show();
                break;
            case R.id.btnSearch:
                // Hides the search panel and sets the label to VISIBLE, matching the title bar
                // toggle, before sending the request.
                titleBarView.setRightText("VISIBLE");
                ll_search.setVisibility(View.GONE);
                sendMes();
                break;
        }
    }
}
