/*
 * Inflates the about layout and puts the package's version name into tvVersion once, when the view
 * is created; the text is not refreshed afterwards.
 */
package com.tl.activity.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.common.BaseFragment;

/**
 * About page: the app's name and its version name from the package manager.
 */
public class AboutFragment extends BaseFragment {

    TextView tvVersion;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_about, container, false);
        tvVersion = (TextView) mView.findViewById(R.id.tvVersion);
        tvVersion.setText(getVersionName());
        return mView;
    }

    /**
     * The manifest's versionName, or "" when the package cannot be read or has none.
     */
    String getVersionName() {
        try {
            // Flags 0 asks only for the basic PackageInfo. getActivity() must be non-null here,
            // which holds while the fragment is attached during onCreateView.
            String versionName = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("versionName " + e);
            return "";
        }
    }
}
