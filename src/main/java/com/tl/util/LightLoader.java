/*
 * Indeterminate spinner tinted with the primary color, 128 dp wide, that shows itself at
 * construction and can be canceled with back.
 */
package com.tl.util;

import android.content.Context;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tl.R;

public class LightLoader extends MaterialDialog {

    public LightLoader(Context context) {
        super(new Builder(context).progress(true, 0)
                .widgetColorRes(R.color.colorPrimary));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = SizeFactory.dip2Px(context, 128);
        getWindow().setAttributes(lp);
        setCancelable(true);
        show();
    }

}
