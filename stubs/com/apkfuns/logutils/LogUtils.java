// Replacement for the LogUtils logging library: the calls the app makes, written to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

import java.util.IllegalFormatException;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void e(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, text(msg, args));
    }

    public static void d(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, text(msg, args));
    }

    public static void i(Object msg) {
        Log.i(TAG, text(msg));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, text(msg, args));
    }

    public static void w(Object msg) {
        Log.w(TAG, text(msg));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, text(msg, args));
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    /**
     * A message with '%' is a format for the args; otherwise (the app's ("tag", value) calls) the
     * args are appended after it, separated by spaces.
     */
    private static String text(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        if (msg != null && msg.indexOf('%') >= 0) {
            try {
                return String.format(msg, args);
            } catch (IllegalFormatException ignored) {
                // falls through to plain appending
            }
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(' ').append(text(arg));
        }
        return sb.toString();
    }
}
