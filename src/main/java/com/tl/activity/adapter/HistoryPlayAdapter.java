/*
 * Keeps its own copy of the recordings and the index of the highlighted one. When binding,
 * HistoryHolder reads both through the adapter. Each row is named from deviceName and str, and
 * both texts are tinted accent on the highlighted row and white elsewhere. refresh replaces
 * everything at once, while updateItem repaints only the rows whose highlight changed.
 */
package com.tl.activity.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tl.R;
import com.tl.bean.Devices;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording strip of the playback overlay. The recording being played is highlighted.
 */
public class HistoryPlayAdapter extends RecyclerViewAdapter {
    private Context context;
    private List<Devices> list = new ArrayList<>();
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selected = -1;

    public HistoryPlayAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows and highlights the one at selected. A null list shows no rows.
     */
    public void refresh(List<Devices> devices, int selected) {
        // A new list rather than the caller's, so later changes to the caller's list do not reach
        // the rows.
        list = new ArrayList<>();
        if (devices != null) {
            list.addAll(devices);
        }
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Moves the highlight to position.
     */
    public void updateItem(int position) {
        int old = selected;
        selected = position;
        // The old index is checked against the list because it may be -1, or past the end after a
        // refresh with fewer rows; the caller passes a position inside the list. Example: with the
        // highlight at 2, updateItem(5) repaints rows 2 and 5.
        if (old >= 0 && old < list.size()) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_history_play, parent, false));
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class HistoryHolder extends RecyclerViewHolder<HistoryHolder> {
        TextView name;
        TextView time;

        HistoryHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_history_name);
            time = (TextView) view.findViewById(R.id.tv_history_time);
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, RecyclerViewAdapter adapter, int position) {
            Devices devices = (Devices) adapter.getItem(position);
            holder.name.setText(devices.deviceName);
            holder.time.setText(devices.str);
            boolean isSelected = ((HistoryPlayAdapter) adapter).selected == position;
            int color = ContextCompat.getColor(holder.itemView.getContext(), isSelected ? R.color.colorAccent : R.color.white);
            holder.name.setTextColor(color);
            holder.time.setTextColor(color);
        }
    }
}
