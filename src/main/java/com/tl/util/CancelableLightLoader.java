/*
 * Indeterminate progress dialog, 128 dp wide, that shows itself at construction; a back press
 * cancels it but touches outside it do not.
 */
package com.tl.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;

public class CancelableLightLoader extends MaterialDialog {

    private final Context context;

    public CancelableLightLoader(Context context) {
        super(new Builder(context).progress(true, 0));
        this.context = context;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = SizeFactory.dip2Px(context, 128);
        getWindow().setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        show();
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped while the activity is finishing, and the context must be an
        // Activity for this cast to succeed.
        if (context != null && !((Activity) context).isFinishing())
            super.dismiss();
    }

}
