/*
 * Tells single from double taps: each ACTION_DOWN increments a counter and schedules a check 400
 * ms later. The first check to run fires oneClick for a count of 1 or doubleClick for 2, then
 * cancels every pending check and resets the counter, so two downs within 400 ms yield one
 * doubleClick and three yield neither.
 */
package com.tl.common;

import android.view.MotionEvent;
import android.view.View;

public class PopuClickListener implements View.OnTouchListener {

    private MyClickCallBack myClickCallBack;

    private static int timeout = 400;
    private int clickCount = 0;
    private android.os.Handler handler;

    public interface MyClickCallBack {
        void oneClick(View v, MotionEvent event);
        void doubleClick(View v, MotionEvent event);
    }

    public PopuClickListener(MyClickCallBack myClickCallBack){
        this.myClickCallBack = myClickCallBack;
        handler = new android.os.Handler();
    }


    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            // The framework recycles event once this returns, so the check gets its own copy.
            final MotionEvent down = MotionEvent.obtain(event);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickCount == 1) {
                        myClickCallBack.oneClick(v, down);
                    } else if (clickCount == 2) {
                        myClickCallBack.doubleClick(v, down);
                    }
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                }
            }, timeout);
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
