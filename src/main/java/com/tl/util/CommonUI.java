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

    public static Dialog ShowDialog(Context context, String Message) {
        return ShowDialog(context, null, Message);
    }

    public static Dialog ShowDialog(Context context, int resID) {
        return ShowDialog(context, null, resID);
    }

    public static Dialog ShowDialog(Context context, String title, String Message) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(Message)
                .positiveText(R.string.app_name)
                .positiveColorRes(R.color.colorPrimary)
                .show();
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

    public static Dialog ShowProgressDialog(Context context, int resID) {
        Dialog progressDialog = ShowProgressDialog(context, context.getResources()
                .getString(resID));
        return progressDialog;
    }

    public static Dialog ShowProgressDialog(Context context, String Message) {
        Dialog progressDialog = ShowProgressDialog(context, Message, true);
        return progressDialog;
    }

    public static MaterialDialog ShowProgressDialog(Context context, String Message,
            boolean showCloseButton) {
        MaterialDialog progressDialog = new LightLoader(context);
        return progressDialog;
    }

    public static MaterialDialog showCancelableProgress(Context context) {
        MaterialDialog materialDialog = new CancelableLightLoader(context);
        return materialDialog;
    }

    public static MaterialDialog showSuccessToast(Context context, String message) {
        TextView textView = makeTextView(context, message, R.drawable.ic_success);

        return showDialog(context, textView);
    }

    public static MaterialDialog showFailToast(Context context, String message) {
        TextView textView = makeTextView(context, message, R.drawable.ic_attention_bigger);
        return showDialog(context, textView);
    }

    public static MaterialDialog showSuccessIconToast(Context context, String message, int time,int Icon) {
        TextView textView = makeTextView(context, message, Icon);
        return showDialog(context, textView, time);
    }

    public static MaterialDialog showSuccessIconToast(Context context, String message, int time) {
        TextView textView = makeTextView(context, message, R.drawable.ic_attention_bigger);
        return showDialog(context, textView, time);
    }


    private static MaterialDialog showDialog(Context context, View view, int time) {
        MaterialDialog dialog = new ToastDialog(context, view, time);
        return dialog;
    }

    private static MaterialDialog showDialog(Context context, View view) {
        return showDialog(context, view, 1000);
    }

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
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        textView.setCompoundDrawablePadding(SizeFactory.dip2Px(context,-16));
        return textView;
    }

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
