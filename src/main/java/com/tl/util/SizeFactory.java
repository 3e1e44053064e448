/*
 * Converts between dp, sp and pixels using the current display metrics.
 */
package com.tl.util;

import android.content.Context;
import android.util.TypedValue;

public class SizeFactory {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2Px(Context context, float dpValue) {
        int ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context
                .getResources().getDisplayMetrics());
        // The cast truncates, and any result at or below zero becomes 1. At density 2.0, 128 dp
        // gives 256; at density 1.0, 0.3 dp gives 1.
        return ret <= 0 ? 1 : ret;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static float px2Dip(Context context, int pixl) {
        // Plain float division: 300 px at density 3.0 gives 100.0.
        return pixl / context
                .getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2Px(Context context, float spValue) {
        int ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context
                .getResources().getDisplayMetrics());
        return ret <= 0 ? 1 : ret;
    }

}
