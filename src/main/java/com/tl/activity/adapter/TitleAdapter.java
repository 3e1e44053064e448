/*
 * RecyclerView adapter for the path crumbs. It keeps the list passed in rather than a copy, so
 * changes made here also appear in the caller's list. addItem and removeLast grow and shrink the
 * list at the tail only, and each notifies just the changed row. TitleHolder shows each crumb's
 * getNameState text.
 */
package com.tl.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tl.R;
import com.tl.bean.TitlePath;

import java.util.List;

/**
 * The crumb strip of the folder path: one TitlePath per crumb, root first.
 */
public class TitleAdapter extends RecyclerViewAdapter {
    private Context context;
    private List<TitlePath> list;

    public TitleAdapter(Context context, List<TitlePath> list) {
        this.context = context;
        this.list = list;
    }

    public void addItem(TitlePath titlePath) {
        list.add(titlePath);
        notifyItemInserted(list.size() - 1);
    }

    public void removeLast() {
        // On an empty list nothing is removed or notified.
        if (list.size() > 0) {
            list.remove(list.size() - 1);
            // After the removal, size() equals the removed index: with three crumbs, index 2 goes
            // and size() is then 2.
            notifyItemRemoved(list.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_title, parent, false));
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class TitleHolder extends RecyclerViewHolder<TitleHolder> {
        TextView title;

        TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title_path);
        }

        @Override
        public void onBindViewHolder(TitleHolder holder, RecyclerViewAdapter adapter, int position) {
            TitlePath titlePath = (TitlePath) adapter.getItem(position);
            holder.title.setText(titlePath.getNameState());
        }
    }
}
