/*
 * Static helpers that build and immediately show the app's dialogs: message dialogs with one
 * positive button, progress spinners, and toast-like dialogs with an icon above text. The
 * overloads funnel into a few builders. Message variants pass a null title, progress variants
 * construct loaders that show themselves, and toast variants build a styled TextView and hand it
 * to ToastDialog with a display time in milliseconds.
 */
package com.tl.util;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tl.R;

public class CommonUI {

    public static Dialog ShowDialog(Context context, String message) {
        return ShowDialog(context, null, message);
    }

    public static Dialog ShowDialog(Context context, int resID) {
        return ShowDialog(context, null, resID);
    }

    public static Dialog ShowDialog(Context context, String title, String message) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.app_name)
                .positiveColorRes(R.color.colorPrimary)
                .show();
        // The button only exists once the dialog is built, so its text is resized to 18 dip after
        // show.
        dialog.getActionButton(DialogAction.POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        return dialog;
    }

    public static Dialog ShowDialog(Context context, String title, int resID) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(resID)
                .positiveText(R.string.app_name)
                .positiveColorRes(R.color.colorPrimary)
                .show();
        dialog.getActionButton(DialogAction.POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        return dialog;
    }

    /**
     * Resolves the string through the given context's resources before delegating.
     */
    public static Dialog ShowProgressDialog(Context context, int resID) {
        return ShowProgressDialog(context, context.getResources()
                .getString(resID));
    }

    public static Dialog ShowProgressDialog(Context context, String message) {
        return ShowProgressDialog(context, message, true);
    }

    /**
     * Returns a LightLoader that is already showing; the caller keeps the reference so it can
     * dismiss it later.
     */
    public static MaterialDialog ShowProgressDialog(Context context, String message,
            boolean showCloseButton) {
        return new LightLoader(context);
    }

    /**
     * Unlike ShowProgressDialog, the spinner returned here stays up on outside touches and ignores
     * dismiss once the activity is finishing.
     */
    public static MaterialDialog showCancelableProgress(Context context) {
        return new CancelableLightLoader(context);
    }

    public static MaterialDialog showSuccessToast(Context context, String message) {
        TextView textView = makeTextView(context, message, R.drawable.ic_success);

        return showDialog(context, textView);
    }

    public static MaterialDialog showFailToast(Context context, String message) {
        TextView textView = makeTextView(context, message, R.drawable.ic_attention_bigger);
        return showDialog(context, textView);
    }

    /**
     * The icon is a drawable resource id, and time is the display duration in milliseconds handed
     * to ToastDialog.
     */
    public static MaterialDialog showSuccessIconToast(Context context, String message, int time,int icon) {
        TextView textView = makeTextView(context, message, icon);
        return showDialog(context, textView, time);
    }

    public static MaterialDialog showSuccessIconToast(Context context, String message, int time) {
        TextView textView = makeTextView(context, message, R.drawable.ic_attention_bigger);
        return showDialog(context, textView, time);
    }


    private static MaterialDialog showDialog(Context context, View view, int time) {
        return new ToastDialog(context, view, time);
    }

    private static MaterialDialog showDialog(Context context, View view) {
        // Toasts without an explicit time stay up for 1000 ms.
        return showDialog(context, view, 1000);
    }

    /**
     * Builds the toast body: centered, multi-line, 16 sp text in the primary color on the light
     * toast background, with 16 dp padding on each side.
     */
    private static TextView makeTextView(Context context, String message, int iconId) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.bg_toast_light);
        textView
                .setTextColor(ResourceUtil.getColor(R.color.colorPrimary));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(false);
        int padding = SizeFactory.dip2Px(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(message);
        // The icon goes in the top slot, so it sits above the message at its intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        textView.setCompoundDrawablePadding(SizeFactory.dip2Px(context,-16));
        return textView;
    }

    /**
     * A zero id shows nothing and returns null, so callers must check the result before dismissing
     * it.
     */
    public static MaterialDialog showFailToast(Context context, @StringRes int resID) {
        if (resID == 0) {
            return null;
        }
        return showFailToast(context, ResourceUtil.getString(resID));
    }

    public static MaterialDialog showSuccessToast(Context context, @StringRes int resID) {
        if (resID == 0) {
            return null;
        }
        return showSuccessToast(context, ResourceUtil.getString(resID));
    }
}
