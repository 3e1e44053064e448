/*
 * Shows a list of devices by name, and each row can have a delete button. The adapter keeps its
 * own list. It fills it by copying the constructor's list, replaces it through addList and grows
 * it through addItem up to 20 entries. Pressing delete first tells the ClickListener, if one is
 * set, then removes that device and refreshes the view.
 */
package com.tl.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.tl.R;
import com.tl.bean.Devices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    /**
     * Never null: it is created here and only cleared or added to, never reassigned.
     */
    private List<Devices> devices = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Set only by the four-argument constructor; controls whether each row shows its delete
     * button.
     */
    boolean isDelete = false;
    ClickListener mClickListener;

    public GroupAdapter(Context context, List<Devices> inDevices) {
        devices.addAll(inDevices);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public GroupAdapter(Context context, List<Devices> inDevices, boolean isDelete, ClickListener clickListener) {
        devices.addAll(inDevices);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.isDelete = isDelete;
        this.mClickListener = clickListener;
    }

    public int getCount() {
        return devices.size();
    }

    /**
     * Always returns null, so callers read rows through getList.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when there is no view to reuse; reused rows carry their
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gr_device, null);
            holder = new ViewHolder();
            holder.delete = convertView.findViewById(R.id.delete);
            holder.tv_Title = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Devices device = devices.get(position);

        holder.tv_Title.setText(checkString(device.deviceName));
        holder.delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        // The listener is rebuilt on every bind so it captures this row's position and device.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the device before it is removed from the list.
                if (mClickListener != null)
                    mClickListener.delete(device);
                deleteItem(position);
            }
        });

        return convertView;
    }

    /**
     * Removes every space, tab and newline by compacting the chars in place: "Car 1\t" becomes
     * "Car1"; null or empty input gives "".
     */
    public String checkString(String inStr) {
        if (TextUtils.isEmpty(inStr))
            return "";
        int len = inStr.length();
        int j = 0;
        char[] strChar = inStr.toCharArray();
        for (int i = 0; i < len; i++) {
            if (' ' == strChar[i] || '\t' == strChar[i] || '\n' == strChar[i]) {
                continue;
            } else {
                if (i != j) {
                    strChar[j] = strChar[i];
                }
                j++;
            }
        }
        return new String(Arrays.copyOf(strChar, j));
    }

    public void deleteItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list; remove(item) drops the
        // first element equal to this device, which with duplicates may not be the one at
        // position.
        Devices item = devices.get(position);
        if (item != null) {
            devices.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents rather than appending; a null list leaves the adapter empty.
     */
    public void addList(List<Devices> newDevices) {
        if (devices != null)
            devices.clear();
        if (newDevices != null)
            devices.addAll(newDevices);
        notifyDataSetChanged();
    }

    public void addItem(Devices device) {
        // Caps the list at 20 entries; past that the device is dropped and a toast is shown
        // instead.
        if (devices.size() < 20) {
            devices.add(device);
            notifyDataSetChanged();
        } else {
            ToastUtils.show("最多添加20辆车辆");
        }
    }

    /**
     * Returns the internal list itself, so changes made through it are not shown until
     * notifyDataSetChanged runs again.
     */
    public List<Devices> getList() {
        return devices;
    }


    /**
     * Caches a row's views so getView avoids findViewById when a row is reused.
     */
    public final class ViewHolder {
        public TextView tv_Title;
        public ImageView delete;
    }
}
