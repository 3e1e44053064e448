/*
 * A SurfaceView subclass whose three constructors pass straight to SurfaceView, so it can be
 * inflated from XML like any SurfaceView.
 */
package com.tl.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A video tile: the decoder draws each frame onto this view's surface.
 */
public class PlaySurfaceView extends SurfaceView {

    public PlaySurfaceView(Context context) {
        super(context);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the same holder as getHolder(); its callbacks tell when the surface can be drawn on.
     */
    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }
}
