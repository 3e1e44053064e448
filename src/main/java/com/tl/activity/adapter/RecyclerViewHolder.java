package com.tl.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holder that binds itself: RecyclerViewAdapter hands it the holder, the adapter and the
 * position.
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(T holder, RecyclerViewAdapter adapter, int position);
}
