/*
 * Asks for storage and phone-state permissions, then lists the files in the tl/photo folder of
 * external storage through Utils.getFileSort and shows them in a grid with PhotoAdapter. If a
 * permission is refused, only a toast appears and the grid stays empty.
 */
package com.tl.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;

import butterknife.BindView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.activity.adapter.PhotoAdapter;
import com.tl.common.BaseActivity;
import com.tl.common.BaseGridView;
import com.tl.common.TitleBarView;
import com.tl.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PhotoActivity extends BaseActivity {



    @BindView(R.id.titleBar)
    TitleBarView titleBarView;

    @BindView(R.id.gr_nav_select)
    BaseGridView baseGridView;

    File[] file;
    ArrayList<File> files = new ArrayList<>();

    @Override
    public int initLayout() {
        return R.layout.activity_photo;
    }

    @Override
    public void initView(Bundle savedInstanceState) {


    }

    @Override
    public void initData() {
        titleBarView.setTitle(getString(R.string.photo));
        // The grid is filled inside the permission callback, so it shows nothing until the user
        // has answered the request.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // RxPermissions.request emits one Boolean, which is true only when all
                        // three permissions are granted.
                        if (granted) {
                            File photoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tl/photo/");
                            List<File> files = Utils.getFileSort(photoDir.getAbsolutePath(),true);
                            PhotoAdapter mPhotoAdapter = new PhotoAdapter(PhotoActivity.this,files);
                            baseGridView.setAdapter(mPhotoAdapter);
                        } else {
                            // Permission denied
                            showToast("Permission is too low");
                        }
                    }
                });

    }
}
