package com.tl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class Utils {

    /**
     * Shortest gap, in ms, between two accepted taps.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    // Start one gap in the past, so the first tap is always accepted.
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;
    private static long lastClickTime_ = -MIN_CLICK_DELAY_TIME;

    /**
     * Copies count bytes starting at begin.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * Text of the first len bytes, up to the first NUL. The platform's text is GBK, which reads
     * ASCII ids unchanged. Never null.
     */
    public static String toStr(byte[] bytes, int len) {
        int end = 0;
        int max = Math.min(len, bytes.length);
        while (end < max && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, Charset.forName("GBK"));
    }

    /**
     * javolution hands out a direct buffer with no backing array, so the whole of it is copied
     * out, whatever its position.
     */
    public static byte[] conver(ByteBuffer byteBuffer) {
        ByteBuffer buffer = byteBuffer.duplicate();
        buffer.clear();
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * byte[] 转 16进制字符串
     */
    public static String bytesToHexFun3(byte[] bytes) {
        return bytesToHexFun3(bytes, bytes.length);
    }

    /**
     * Hex of the first len bytes only, for logging the start of large frames.
     */
    public static String bytesToHexFun3(byte[] bytes, int len) {
        int max = Math.min(len, bytes.length);
        StringBuilder buf = new StringBuilder(max * 2);
        for (int i = 0; i < max; i++) {
            buf.append(String.format("%02x", bytes[i] & 0xff));
        }
        return buf.toString();
    }

    public static String getTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * seconds: epoch seconds, as the platform sends them.
     */
    public static String getTime(long seconds) {
        return getTime(new Date(seconds * 1000L), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A byte count as B, KB, MB or GB with two decimals, for example 1572864 gives "1.50MB".
     */
    public static String getDataSize(int size) {
        DecimalFormat format = new DecimalFormat("0.00");
        long bytes = size & 0xffffffffL;
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024f) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return format.format(bytes / 1024f / 1024f) + "MB";
        } else {
            return format.format(bytes / 1024f / 1024f / 1024f) + "GB";
        }
    }

    /**
     * Whole seconds from date until now.
     */
    public static long calLastedTime(Date date) {
        return (System.currentTimeMillis() - date.getTime()) / 1000;
    }

    /**
     * True when the text is null, empty or only spaces.
     */
    public static boolean checkIsNull(String str) {
        return TextUtils.isEmpty(str) || str.trim().length() == 0;
    }

    /**
     * True when this tap comes within MIN_CLICK_DELAY_TIME of the last accepted one. Only
     * accepted taps restart the window.
     */
    public static boolean isFastClick() {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    /**
     * The same check as isFastClick with its own window, for the play controls.
     */
    public static boolean isFastClick_() {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime_ < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime_ = curClickTime;
        return false;
    }

    /**
     * External storage root, ending in "/".
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * The entries directly in path, newest first: its files when isFile is true, its folders
     * otherwise. A missing folder gives an empty list.
     */
    public static List<File> getFileSort(String path, boolean isFile) {
        List<File> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() == isFile) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File file, File newFile) {
                return Long.compare(newFile.lastModified(), file.lastModified());
            }
        });
        return list;
    }

    /**
     * The test-device pair that the video screen logs: {android id, device model}.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        try {
            if (context != null) {
                deviceInfo[0] = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceInfo[1] = Build.MODEL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Draws the view, laid out at its natural size, into a bitmap (for map markers).
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A bitmap needs at least one pixel each way.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Six decimals, always with a '.', so getLL can parse it back.
     */
    public static String getFormat(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * GPS coordinates converted into the system AMap draws in, as LocusActivity.getLL does.
     */
    public static LatLng getLL(String lat, String lon) {
        LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);
        return converter.convert();
    }

    /**
     * Copies a received piece into Const.videoData at index, as far as it fits.
     */
    public static void setByte(byte[] bytes, int index) {
        int length = Math.min(bytes.length, Const.videoData.length - index);
        if (length > 0) {
            System.arraycopy(bytes, 0, Const.videoData, index, length);
        }
    }
}
