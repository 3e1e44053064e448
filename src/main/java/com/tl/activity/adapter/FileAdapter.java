package com.tl.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tl.R;
import com.tl.bean.Devices;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder/device rows, bound by FileHolder. Holds its own copy of the list, in the given order.
 */
public class FileAdapter extends RecyclerViewAdapter {
    private Context context;
    private List<Devices> list = new ArrayList<>();

    public FileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows. A null list shows no rows.
     */
    public void refresh(List<Devices> devices) {
        list = new ArrayList<>();
        if (devices != null) {
            list.addAll(devices);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
