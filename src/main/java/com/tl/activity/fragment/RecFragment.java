/*
 * Lists recorded video files and opens one for playback. When the view is created, it requests
 * storage and phone-state permissions. Once they are granted, it reads the tl/video folder of
 * external storage, turns each file into a Devices entry with a title, a type and the
 * last-modified time, and shows the entries in the RecyclerView. init creates the adapter and must
 * run before refresh, and it runs only when files were found. devicesList is shared between this
 * loading step and the click handler, whose position indexes it.
 */
package com.tl.activity.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.activity.VideoActivityTestPlay;
import com.tl.activity.adapter.FileAdapter;
import com.tl.activity.adapter.RecyclerViewAdapter;
import com.tl.bean.Devices;
import com.tl.bean.FileType;
import com.tl.common.BaseFragment;
import com.tl.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

public class RecFragment extends BaseFragment {
    FileAdapter fileAdapter;
    /**
     * The entry opened by the last click.
     */
    Devices mDevices;
    /**
     * Entries in the order returned by Utils.getFileSort; click positions index this list.
     */
    List<Devices> devicesList;

    @BindView((R.id.recycler_view))
    RecyclerView recyclerView;


    public static RecFragment newInstance() {
        return new RecFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_rec, container, false);
        ButterKnife.bind(this, mView);
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // RxPermissions emits one Boolean for the whole request, and it is true only when all
        // three permissions are granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // getSDPath ends with "/", so this is the tl/video folder of
                            // external storage.
                            File file = new File(Utils.getSDPath() + "tl" + "/video");
                            if (file.exists()) {
                                List<File> files = Utils.getFileSort(file.getAbsolutePath(), false);
                                if (files != null && files.size() > 0) {
                                    init();
                                    devicesList = new ArrayList<Devices>();
                                    for (File f : files) {
                                        // Each file's modified time is formatted as year-month-day
                                        // hour:minute:second in the device's default time zone.
                                        Calendar cal = Calendar.getInstance();
                                        long time = f.lastModified();
                                        SimpleDateFormat formatter = new SimpleDateFormat
                                                ("yyyy-MM-dd HH:mm:ss");
                                        cal.setTimeInMillis(time);
                                        Devices mDevices = new Devices();
                                        mDevices.file = f;
                                        String name = f.getName();
                                        // indexOf gives -1 when the marker is absent; using the
                                        // length instead keeps substring in range.
                                        int mark = name.indexOf("#tl#");
                                        if (mark < 0) mark = name.length();
                                        LogUtils.e(name);
                                        LogUtils.e(name.substring(0, mark));
                                        // The title is the part of the name before "#tl#":
                                        // "CarA#tl#x.mp4" gives "CarA". A name without the marker
                                        // is the title as a whole.
                                        mDevices.deviceName = name.substring(0, mark);
                                        mDevices.fileType = FileType.video;
                                        // Each entry is marked as a video of type "history", and
                                        // str holds the formatted time.
                                        mDevices.type = "history";
                                        mDevices.str = formatter.format(cal.getTime());
                                        devicesList.add(mDevices);

                                    }
                                    // The adapter is refreshed once, after the whole list is
                                    // built.
                                    fileAdapter.refresh(devicesList);
                                } else {
                                    // An empty folder and a missing folder both show the fileNull
                                    // toast; a refused permission shows the Permissions toast
                                    // instead.
                                    showToast(R.string.fileNull);
                                }
                            } else {
                                showToast(R.string.fileNull);
                            }
                        } else {
                            showToast(R.string.Permissions);
                        }
                    }
                });


        return mView;
    }

    /**
     * Creates the adapter, attaches a vertical LinearLayoutManager and wires item clicks. Each
     * call replaces the adapter.
     */
    void init() {
        fileAdapter = new FileAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // A click is ignored when Utils.isFastClick returns true.
                if (!Utils.isFastClick()) {
                    mDevices = devicesList.get(position);
                    // Starts VideoActivityTestPlay with the file's absolute path as "filePath" and
                    // the entry name as "title". Any exception is only printed.
                    try {
                        Intent intent = new Intent(getActivity(), VideoActivityTestPlay.class);
                        intent.putExtra("filePath", mDevices.file.getAbsolutePath());
                        intent.putExtra("title", mDevices.deviceName);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
