/*
 * Base fragment that logs lifecycle events with the class name, reports page start and end plus
 * resume and pause to MobclickAgent through the host activity, and offers toast, progress-dialog,
 * analytics-event and screen-size helpers. It also declares OnStatusListener, the callback set for
 * voice, audio, recording, screenshot, play, stop and ratio changes.
 */
package com.tl.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.hjq.toast.ToastUtils;
import com.tl.util.CommonUI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    protected Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.e("onCreate", getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * 用ToastUtils.show显示提示
     *
     * @param str
     * @Title: showToast
     */
    public void showToast(String str) {
        ToastUtils.show(str);
    }
    /**
     * 用ToastUtils.show显示提示
     *
     * @param res
     * @Title: showToast
     */
    public void showToast(int res) {
        ToastUtils.show(res);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroyTest-->baseFr");
        LogUtils.e("onDestroy", getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.e("onSaveInstanceState", getClass().getName());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the class name, matching the onPageEnd call in onPause so the two pair
        // up.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(getActivity());
        LogUtils.e("onResume", getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(getActivity());
        LogUtils.e("onPause", getClass().getName());
    }

    /**
     * While the fragment is detached getActivity is null and nothing is created, so a later call
     * tries again; an existing dialog is only reshown if hidden.
     */
    protected void showProgressDialog() {
        if (dialog == null) {
            if (getActivity() != null)
                dialog = CommonUI.ShowProgressDialog(getActivity(), "");
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Activity自动调用Fragment实现的OnStatusListener方法
     */
    public interface OnStatusListener {
        void onVoice(int sta);

        void onAudio(boolean sta);

        void onRec(boolean sta);

        void onScr();

        void onPlay(boolean sta);

        void onStopPlay();

        void onRationChanged(int ration);
    }

    /**
     * 向umeng发送统计消息
     *
     * @param key 事件名
     * @param ids 类型
     * @Title: setMobclickAgent
     */
    public void setMobclickAgent(String key, String ids) {
        // The ids value is sent under the fixed attribute key "type", e.g. key "play" with ids "1"
        // sends the map {type=1}.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", ids);
        MobclickAgent.onEvent(getActivity(), key, map);
    }

    /**
     * Must be called while attached, since getActivity is dereferenced directly; returns {width,
     * height} in pixels.
     */
    public int[] getWh() {
        int[] wh = new int[2];
        int w = 0;
        int h = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        w = dm.widthPixels;
        h = dm.heightPixels;
        wh[0] = w;
        wh[1] = h;

        LogUtils.e("getWh w=" + w + "=h=" + h);
        return wh;
    }

}
