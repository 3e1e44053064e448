/*
 * Looks up strings and colors through the application singleton, so callers need no Context;
 * getColor returns the resolved color int, not the resource id.
 */
package com.tl.util;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.tl.common.WjApplication;

public class ResourceUtil {

    public static String getString(@StringRes int strId) {
        return WjApplication.getInstance().getResources().getString(strId);
    }

    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(WjApplication.getInstance(), colorId);
    }

}
