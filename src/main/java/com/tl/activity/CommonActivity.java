/*
 * Hosts one fragment chosen by the titleFlag extra and shows the title extra in its title bar.
 * initView maps car, photo, version, setting and rec to their fragments. It wires the title bar's
 * right button for car, where it calls the fragment's setFinish, and for setting, where it only
 * finishes. An empty or unrecognised flag finishes the activity without adding anything.
 */
package com.tl.activity;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;

import com.tl.R;
import com.tl.activity.fragment.AboutFragment;
import com.tl.activity.fragment.CarFragment;
import com.tl.activity.fragment.PhotoFragment;
import com.tl.activity.fragment.RecFragment;
import com.tl.activity.fragment.SettingFragment;
import com.tl.common.BaseActivity;
import com.tl.common.BaseFragment;
import com.tl.common.TitleBarView;

import java.util.Map;

public class CommonActivity extends BaseActivity {
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    /**
     * Set only in initView; the car listener casts it back to CarFragment, which holds because
     * that listener is installed only in the car branch.
     */
    BaseFragment fragment = null;

    @Override
    public int initLayout() {
        return R.layout.activity_common;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String titleFlag = getIntent().getStringExtra("titleFlag");
        if (TextUtils.isEmpty(titleFlag)) {
            finish();
            return;
        }
        if (titleFlag.equals("car")) {
            // Both maps come from serializable extras; a missing extra yields null, which is
            // passed on as is.
            fragment = CarFragment.newInstance((Map) getIntent().getSerializableExtra("devices"), (Map) (getIntent().getSerializableExtra("selectDevices")));
            titleBarView.setRightVisable(true);
            titleBarView.setRightText(getString(R.string.save));
            titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
                @Override
                public void leftClick() {
                    finish();
                }

                @Override
                public void rightClick() {
                    CarFragment car = (CarFragment) fragment;
                    car.setFinish();
                }
            });
        } else if (titleFlag.equals("photo")) {
            fragment = PhotoFragment.newInstance(getIntent().getStringExtra("path"));
        } else if (titleFlag.equals("version")) {
            fragment = AboutFragment.newInstance();
        } else if (titleFlag.equals("setting")) {
            fragment = SettingFragment.newInstance();
            titleBarView.setRightVisable(true);
            // Unlike the car branch, this label is a literal, and the Save button performs the
            // same finish as the back arrow.
            titleBarView.setRightText("Save");
            titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
                @Override
                public void leftClick() {
                    finish();
                }

                @Override
                public void rightClick() {
                    finish();
                }
            });
        } else if (titleFlag.equals("rec")) {
            fragment = RecFragment.newInstance();
        }
        if (fragment != null) {
            // Every extra of the launching intent, including title and titleFlag, becomes the
            // fragment's arguments before it is placed into R.id.content.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            titleBarView.setTitle(getIntent().getStringExtra("title"));
        } else {
            finish();
        }
    }
}
