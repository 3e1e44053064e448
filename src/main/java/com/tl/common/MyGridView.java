/*
 * A BaseGridView subclass that adds nothing, so layouts get BaseGridView's full-height measuring
 * under this name.
 */
package com.tl.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same full-height grid as BaseGridView.
 */
public class MyGridView extends BaseGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
