package com.tl.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tl.R;
import com.tl.common.BaseFragment;

/**
 * Shows one saved photo, the image file at the "path" argument.
 */
public class PhotoFragment extends BaseFragment {

    ImageView ivPhoto;

    public static PhotoFragment newInstance(String path) {
        PhotoFragment mPhotoFragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        mPhotoFragment.setArguments(args);
        return mPhotoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_photo, container, false);
        ivPhoto = (ImageView) mView.findViewById(R.id.ivPhoto);
        // CommonActivity replaces the arguments with its intent's extras, which carry "path" too.
        String path = getArguments() == null ? null : getArguments().getString("path");
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            ivPhoto.setImageBitmap(bitmap);
        } else {
            // A missing or unreadable file leaves the view empty.
            showToast(R.string.fileNull);
        }
        return mView;
    }
}
