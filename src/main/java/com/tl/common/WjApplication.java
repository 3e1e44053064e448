package com.tl.common;

import android.app.Activity;
import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.tl.bean.PlayObject;
import com.tl.util.Const;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The manifest's application. It keeps the open activities and the video renderers that every
 * play screen shares.
 */
public class WjApplication extends Application {

    private static WjApplication instance;
    private List<Activity> activityList = new LinkedList<>();
    /**
     * Renderers in the order they were added. Play screens reuse them, so each is created once
     * per process and released only on exit.
     */
    private List<PlayObject> playObjects = new ArrayList<>();

    public static WjApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MainActivity starts its target screens by class name within this package.
        Const.PACKAGE = getPackageName();
        ToastUtils.init(this);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * The shared list itself, never null.
     */
    public List<PlayObject> getPlayObject() {
        return playObjects;
    }

    public void addFrameRender(PlayObject playObject) {
        playObjects.add(playObject);
    }
}
