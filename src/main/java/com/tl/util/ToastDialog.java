/*
 * Toast-style dialog around a view the caller builds: 300 dp wide and wrap-content high. It is
 * shown in a toast window type at construction and dismisses itself after time milliseconds, or
 * sooner on back or an outside tap.
 */
package com.tl.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tl.common.BaseActivity;
import com.tl.common.SimulatedDestroyActivity;

public class ToastDialog extends MaterialDialog {

    public ToastDialog(final Context context, View view, int time) {
        super(new Builder(context).customView(view, false));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = SizeFactory.dip2Px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        show();
        // Posting on the view runs the dismissal on the UI thread; for BaseActivity contexts it is
        // skipped once the activity reports itself destroyed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context instanceof BaseActivity) {
                    if (!((SimulatedDestroyActivity) context).isDestroyed()) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }

            }
        }, time);
    }

}
