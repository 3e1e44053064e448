// Plain stand-in for the Umeng analytics service. The served analytics jars need a served
// com.umeng.umsdk:common, and every served version of it (1.5.4, 2.0.0) fails the JVM's bytecode
// verifier ("Expecting a stackmap frame"), so they cannot run under Robolectric. This keeps the
// page and event calls the app makes and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }
}
