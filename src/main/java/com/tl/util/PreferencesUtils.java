/*
 * Every call reopens the private preferences file named by PREFERENCE_NAME; the writers use
 * commit, which writes before returning and reports success as its result.
 */
package com.tl.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one SharedPreferences file.
 */
public class PreferencesUtils {

    /**
     * Changing this name starts from an empty settings file, so saved values such as the server's
     * ip and port would no longer be found.
     */
    public static final String PREFERENCE_NAME = "tl";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * null when the key was never written.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // The default is returned only when the key is absent.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
