// Replacement for the pickerview library's OptionsPickerView (one column): an AlertDialog with a
// single-choice list of the items' toString(); OK hands the checked position to the listener as
// onOptionsSelect(position, 0, 0).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private String mTitle;
    private ArrayList<T> mItems = new ArrayList<>();
    private int mSelected;
    private boolean mCancelable = true;
    private OnOptionsSelectListener mListener;
    private AlertDialog mDialog;

    public OptionsPickerView(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPicker(ArrayList<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
    }

    public void setSelectOptions(int option1) {
        mSelected = option1;
    }

    /** A list does not wrap around; kept for the callers. */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        // An out-of-range start (e.g. option 1 of a one-item list) falls back to the first item.
        final int[] checked = {mSelected >= 0 && mSelected < labels.length ? mSelected : (labels.length > 0 ? 0 : -1)};
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setSingleChoiceItems(labels, checked[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked[0] = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checked[0] >= 0 && mListener != null) {
                            mSelected = checked[0];
                            mListener.onOptionsSelect(checked[0], 0, 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(mCancelable)
                .create();
        mDialog.show();
    }
}
