package com.tl.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * RecDialog's callbacks: touches on its talk control, and the dialog going away.
 */
public interface VoiceTouchListener {
    boolean onTouch(View v, MotionEvent event);

    void dismiss();
}
