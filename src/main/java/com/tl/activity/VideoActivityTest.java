/*
 * Shows a grid of live video for one device and forwards toolbar actions to the grid fragment.
 * initView picks a four-cell or nine-cell fragment from the Count extra and adds it to the content
 * container. onClick toggles the recording, preview and audio flags, swaps the matching icons and
 * calls the fragment with the new state. The landscape button forces landscape and the back key in
 * landscape returns to portrait, while onConfigurationChanged hides or restores the title and
 * action bars. Leaving stops playback in the fragment and finishes after a short progress dialog.
 */
package com.tl.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tl.R;
import com.tl.activity.fragment.VideoFourFragment;
import com.tl.activity.fragment.VideoNineFragment;
import com.tl.common.BaseActivity;
import com.tl.common.BaseFragment;
import com.tl.common.TitleBarView;
import com.tl.util.Utils;

import java.io.File;

import rx.functions.Action1;

public class VideoActivityTest extends BaseActivity {
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.ivRec)
    ImageView ivRec;
    @BindView(R.id.imAudio)
    ImageView imAudio;
    @BindView(R.id.imVideo)
    ImageView imVideo;
    @BindView(R.id.fr_scr)
    FrameLayout frScr;
    @BindView(R.id.fr_aduio)
    FrameLayout frAduio;
    @BindView(R.id.fr_rec)
    FrameLayout frRec;
    @BindView(R.id.fr_vh)
    FrameLayout frVh;
    @BindView(R.id.fr_play)
    FrameLayout frPlay;
    @BindView(R.id.ll_action)
    LinearLayout ll_action;
    /**
     * Holds whichever grid fragment initView created; every action checks its concrete type first,
     * so with any other type or null the calls do nothing.
     */
    BaseFragment fragment = null;
    String deviceId;

    /**
     * Set by onConfigurationChanged and cleared by the back key, which reads it to decide between
     * rotating back and leaving.
     */
    boolean isLandscape = false;
    boolean isAudioPlay = false;
    /**
     * Preview starts as playing, so the first accepted preview tap sends onPlay(false) and shows
     * the play icon.
     */
    boolean isVideoPlay = true;
    boolean isRec = false;
    @Override
    public int initLayout() {
        return R.layout.activity_test;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        deviceId = getIntent().getStringExtra("deviceId");
        // A count above four asks for the larger grid.
        if (getIntent().getIntExtra("Count", 4) > 4) {
            // Count 9 gives the nine-cell fragment; a missing Count defaults to 4 and, like any
            // value of 4 or less, gives the four-cell one.
            fragment = VideoNineFragment.newInstance(getIntent().getStringExtra("deviceId"), 0);
        } else {
            fragment = VideoFourFragment.newInstance(getIntent().getStringExtra("deviceId"), 0);
        }
        // setArguments replaces any earlier bundle, so the fragment's arguments are exactly the
        // activity's extras.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        titleBarView.setTitle(getIntent().getStringExtra("title"));
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                // The title bar's back arrow takes the same stop-then-finish path as the back key.
                finishActivity();
            }

            @Override
            public void rightClick() {

            }
        });

    }

    /**
     * Runs when the system delivers the rotation to this activity instead of recreating it;
     * landscape gives the video the full screen, and portrait brings the bars back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //监听横竖屏的改变
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//切换到横屏
            LogUtils.e("\n 当前屏幕为横屏");
            isLandscape = true;
            ll_action.setVisibility(View.GONE);
            titleBarView.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {//切换到竖屏
            isLandscape = false;
            // Leaving fullscreen, the status bar is set back to white with dark text through
            // ImmersionBar.
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true)
                    .init();

            ll_action.setVisibility(View.VISIBLE);
            titleBarView.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogUtils.e("\n 当前屏幕为竖屏");

        }
        super.onConfigurationChanged(newConfig);
        Log.e("TAG", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding follows super.onCreate, so the @BindView fields are null until it returns.
        ButterKnife.bind(this);

    }

    @OnClick({R.id.fr_rec, R.id.fr_play, R.id.fr_scr, R.id.fr_aduio, R.id.fr_voice, R.id.fr_vh})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fr_rec://录像
                // The recording toggle runs only after the storage and phone-state permissions are
                // granted; RxPermissions emits true only when all three are.
                RxPermissions rxPermissions = new RxPermissions(VideoActivityTest.this);
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // The recordings folder under the SD path is created first if
                                    // it is missing.
                                    File path = new File(Utils.getSDPath() + "tl/video/");
                                    if (!path.exists())
                                        path.mkdirs();
                                    // A tap too soon after the last one only shows a toast and
                                    // leaves the recording state unchanged.
                                    if (Utils.isFastClick_()) {
                                        showToast("Rec");
                                    } else {
                                        if (isRec) {
                                            isRec = false;
                                        } else {
                                            isRec = true;
                                        }
                                        // With isRec true the recording-on icon is shown before
                                        // the fragment is told.
                                        ivRec.setImageResource(isRec ? R.drawable.preview_toolbar_recordon_normal : R.drawable.preview_toolbar_recordoff_normal);
                                        if (fragment instanceof VideoFourFragment) {
                                            ((VideoFourFragment) fragment).onRec(isRec);
                                        } else if (fragment instanceof VideoNineFragment) {
                                            ((VideoNineFragment) fragment).onRec(isRec);
                                        }
                                    }
                                } else {
                                    showToast("Rec err");
                                }

                            }
                        });
                break;
            case R.id.fr_play:
                if (Utils.isFastClick_()) {
                    showToast("Preview Processing...");
                } else {
                    if (isVideoPlay) {
                        isVideoPlay = false;
                    } else {
                        isVideoPlay = true;
                    }
                    // Playing shows the stop icon and stopped shows the play icon.
                    imVideo.setImageResource(isVideoPlay ? R.drawable.preview_toolbar_stop_normal : R.drawable.preview_toolbar_play_normal);
                    if (fragment instanceof VideoFourFragment) {
                        ((VideoFourFragment) fragment).onPlay(isVideoPlay);
                    } else if (fragment instanceof VideoNineFragment) {
                        ((VideoNineFragment) fragment).onPlay(isVideoPlay);
                    }
                }
                break;
            case R.id.fr_scr://截屏
                if (fragment instanceof VideoFourFragment) {
                    ((VideoFourFragment) fragment).onScr();
                } else if (fragment instanceof VideoNineFragment) {
                    ((VideoNineFragment) fragment).onScr();
                }
                break;
            case R.id.fr_aduio://音频
                // Audio needs API level 21 or higher; older systems get a toast and the flag stays
                // unchanged.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (isAudioPlay) {
                        isAudioPlay = false;
                    } else {
                        isAudioPlay = true;
                    }
                    // With audio on, the icon shows the sound-close image.
                    imAudio.setImageResource(isAudioPlay ? R.drawable.preview_toolbar_soundclose_normal : R.drawable.preview_toolbar_soundopen_hover);
                    if (fragment instanceof VideoFourFragment) {
                        ((VideoFourFragment) fragment).onAudio(isAudioPlay);
                    } else if (fragment instanceof VideoNineFragment) {
                        ((VideoNineFragment) fragment).onAudio(isAudioPlay);
                    }
                } else {
                    showToast("版本过低无法播放音频,必须5.0系统以上");
                }
                break;
            case R.id.fr_voice:
                // From this screen voice is requested with argument 0.
                if (fragment instanceof VideoFourFragment) {
                    ((VideoFourFragment) fragment).onVoice(0);
                } else if (fragment instanceof VideoNineFragment) {
                    ((VideoNineFragment) fragment).onVoice(0);
                }

                break;
            case R.id.fr_vh:
                // Forces landscape and tells the fragment with type 0; the back key later restores
                // portrait with type 1.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setOrientation(0);
                break;
        }
    }

    /**
     * Passes the orientation type on: 0 from the landscape button, 1 when the back key returns to
     * portrait.
     */
    void setOrientation(int type) {
        if (fragment instanceof VideoFourFragment) {
            ((VideoFourFragment) fragment).onRationChanged(type);
        } else if (fragment instanceof VideoNineFragment) {
            ((VideoNineFragment) fragment).onRationChanged(type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back in landscape only rotates to portrait, and back in portrait leaves through
        // finishActivity; either way the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            if (isLandscape) {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setOrientation(1);
            } else {
                finishActivity();
            }

            flag = true;
        }
        // Keys other than back return false, so they are reported as unhandled.
        return flag;
    }

    public void finishActivity() {

        // The fragment's onStopPlay runs at once, while finishing waits 500 ms behind a progress
        // dialog.
        if (fragment instanceof VideoFourFragment) {
            ((VideoFourFragment) fragment).onStopPlay();
        } else if (fragment instanceof VideoNineFragment) {
            ((VideoNineFragment) fragment).onStopPlay();
        }
        showProgressDialog();
        // new Handler() binds to the calling thread's Looper, the main thread here, so the dismiss
        // and finish run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                finish();
            }

        }, 500L);

    }


    /**
     * Shows or hides the landscape-switch button.
     */
    public void setVis(boolean isVisible) {
        LogUtils.e("isFlag=" + isVisible);
        frVh.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
