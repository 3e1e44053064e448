/*
 * Base for the app's screens: onCreate registers the activity with WjApplication, configures the
 * status bar, keeps the screen on, then drives subclasses through initLayout, initView and
 * initData in that order. Lifecycle callbacks log the class name and report page start and end to
 * MobclickAgent, and onDestroy unregisters from the application. Helpers send raw message bytes to
 * LoginService or GpsService via startService with action "mes", and show toasts or a cached
 * progress dialog.
 */
package com.tl.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.tl.R;
import com.tl.bean.HeadData;
import com.tl.service.GpsService;
import com.tl.service.LoginService;
import com.tl.util.CommonUI;
import com.tl.util.Utils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements SimulatedDestroyActivity {

    public WjApplication app;
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, which setContentView
        // later in this method does.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        app = WjApplication.getInstance();
        app.addActivity(this);
        ImmersionBar.with(this).init();
        // Matches by substring of the full class name, so these screens, and any class whose name
        // contains these strings, get a hidden status bar; all others get a white bar with dark
        // icons.
        if (this.getClass().getName().contains("LoginActivity") || this.getClass().getName().contains("VideoPLayActivity")
                || this.getClass().getName().contains("VideoActivityTestPlay")) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        } else {
            ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout must be set before ButterKnife binds views, and binding must come before
        // initView so subclasses see bound fields; initData runs last.
        setContentView(initLayout());
        ButterKnife.bind(this);
        initView(savedInstanceState);
        initData();
    }

    public abstract void initData();

    public abstract void initView(Bundle savedInstanceState);

    public abstract int initLayout();

    /**
     * The first call creates the dialog through CommonUI unless the activity is finishing; later
     * calls reshow the cached dialog only if it is hidden.
     */
    protected void showProgressDialog() {
        if (dialog == null) {

            if (!isFinishing())
                dialog = CommonUI.ShowProgressDialog(this, "");
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean mDestroyed;

    @Override
    public boolean isDestroyed() {
        // Below API 18 the framework method is unavailable, so the mDestroyed flag set in
        // onDestroy answers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.isDestroyed();
        } else {
            return mDestroyed;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (app != null) app.removeActivity(this);
        ImmersionBar.with(this).destroy();
        LogUtils.e("onDestroy=" + getClass().getName());
        LogUtils.e("onDestroyTest-->base");
        finish();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onPause=" + getClass().getName());
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        System.gc();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);

        LogUtils.e("onResume=" + getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e("onStart=" + getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("onStop=" + getClass().getName());

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ImmersionBar.with(this).init();
    }

    /**
     * 用ToastUtils.show显示提示
     *
     * @param res
     */
    public void showToast(int res) {
        ToastUtils.show(res);
    }

    /**
     * 用ToastUtils.show显示提示
     *
     * @param str
     */
    public void showToast(String str) {
        ToastUtils.show(str);

    }

    /**
     * Serialises the header through Utils.conver and hands the bytes to LoginService, the same
     * path the byte[] overload takes.
     */
    public void sendMes(HeadData headData) {
        Intent intent = new Intent(this, LoginService.class);
        intent.putExtra("action", "mes");
        intent.putExtra("byte", Utils.conver(headData.getByteBuffer()));
        startService(intent);
    }

    public void sendMes(byte[] mes) {
        Intent intent = new Intent(this, LoginService.class);
        intent.putExtra("action", "mes");
        intent.putExtra("byte", mes);
        startService(intent);
    }

    /**
     * Same message shape as sendMes, but routed to GpsService.
     */
    public void sendMesMap(byte[] mes) {
        Intent intent = new Intent(this, GpsService.class);
        intent.putExtra("action", "mes");
        intent.putExtra("byte", mes);
        startService(intent);
    }


    /**
     * Returns {width, height} of the default display in pixels, e.g. {1080, 1920} on a screen of
     * that size.
     */
    public int[] getWh() {
        int[] wh = new int[2];
        int w = 0;
        int h = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        w = dm.widthPixels;
        h = dm.heightPixels;
        wh[0] = w;
        wh[1] = h;

        LogUtils.e("getWh w=" + w + "=h=" + h);
        return wh;
    }
}
