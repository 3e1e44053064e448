/*
 * Inflates its layout into itself, then routes the back and right buttons to whatever
 * ClickListener was last set; with none set, back finishes the Activity found by unwrapping the
 * view's context, and the right button does nothing.
 */
package com.tl.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tl.R;

/**
 * Title bar with a back button, a centred title and a right-hand text button. The right button
 * starts hidden.
 */
public class TitleBarView extends FrameLayout {

    private TextView tvTitle;
    private TextView tvRight;
    /**
     * Null until setTitleBarListener; setting null again brings back the finish-on-back default.
     */
    private ClickListener mClickListener;

    public interface ClickListener {
        void leftClick();

        void rightClick();
    }

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this frame and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        tvTitle = (TextView) findViewById(R.id.title_bar_title);
        tvRight = (TextView) findViewById(R.id.title_bar_right);
        findViewById(R.id.title_bar_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, back closes the screen that holds the bar.
                if (mClickListener != null) {
                    mClickListener.leftClick();
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.rightClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setRightVisable(boolean isVisable) {
        // GONE rather than INVISIBLE, so the hidden button takes no room.
        tvRight.setVisibility(isVisable ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * The view's context may wrap the activity, so the wrappers are unwound.
     */
    private Activity getActivity() {
        Context context = getContext();
        // An activity seen through a theme wrapper is reached after one unwrap; a chain that ends
        // in an application's base context leaves the loop and gives null, so back then does
        // nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
