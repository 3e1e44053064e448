/*
 * Keeps two map settings in shared preferences: the checkbox stores "isMap", and the cbGoogle and
 * cbGaode radio buttons store "iscbGaode" as false or true. onCreateView registers the listeners
 * before restoring the saved state. So restoring a button that was unchecked fires its listener,
 * and save writes the same value back. Exactly one radio button ends up checked.
 */
package com.tl.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tl.R;
import com.tl.common.BaseFragment;
import com.tl.util.PreferencesUtils;

public class SettingFragment extends BaseFragment {

    @BindView(R.id.cbRectifyingMap) // 是否需要地图纠偏辑
    CheckBox mCheckBox;

    @BindView(R.id.cbGoogle) // 谷歌地图选择按钮
    RadioButton cbGoogle;
    @BindView(R.id.cbGaode) // 高德地图选择按钮
    RadioButton cbGaode;


    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_ac_setting, container, false);
        ButterKnife.bind(this, mView);
        // Only a change to checked counts; unchecking a button does nothing here, so save does not
        // run twice for one choice.
        cbGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    save(false);

                }
            }
        });
        cbGaode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    save(true);

                }
            }
        });
        // Runs after the click has toggled the box, so isChecked is already the new state. That
        // state is stored under "isMap", and setChecked with the same value leaves the box
        // unchanged.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("isMap=" + mCheckBox.isChecked());
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(true);
                    PreferencesUtils.putBoolean(getContext(), "isMap", true);
                } else {
                    mCheckBox.setChecked(false);
                    PreferencesUtils.putBoolean(getContext(), "isMap", false);
                }

            }
        });

        // Missing keys default to false, so with no saved values the box is unchecked and cbGoogle
        // is selected.
        boolean isChina = PreferencesUtils.getBoolean(getContext(), "isMap", false);
        mCheckBox.setChecked(isChina);
        boolean isGaode = PreferencesUtils.getBoolean(getContext(), "iscbGaode", false);
        if (isGaode) {
            cbGaode.setChecked(true);
        } else {
            cbGoogle.setChecked(true);
        }

        return mView;
    }


    /**
     * Saves the choice first, then sets both buttons. Setting the other button to false calls its
     * listener with false, which does nothing, so the calls do not loop.
     */
    void save(boolean isGaode) {
        LogUtils.e("isFlag=" + isGaode);
        PreferencesUtils.putBoolean(getActivity(), "iscbGaode", isGaode);
        if (isGaode) {
            cbGaode.setChecked(true);
            cbGoogle.setChecked(false);
        } else {
            cbGaode.setChecked(false);
            cbGoogle.setChecked(true);
        }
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
