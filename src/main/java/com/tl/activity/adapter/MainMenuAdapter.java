/*
 * ListView adapter for the main menu. The row count comes from Const.stringList, and getView fills
 * each row's icon and name from the same index of Const.imageList and Const.stringList. Inflated
 * rows are reused through a holder kept in the view's tag.
 */
package com.tl.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.R;
import com.tl.util.Const;

/**
 * The main menu rows: icon and name from Const.imageList and Const.stringList, in their order.
 */
public class MainMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    public MainMenuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Const.stringList.length;
    }

    /**
     * The row's string resource id.
     */
    @Override
    public Object getItem(int position) {
        return Const.stringList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so the child lookups run once per
        // inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_menu, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_menu_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Const.imageList needs at least as many entries as Const.stringList, or the later rows
        // fail here.
        holder.icon.setImageResource(Const.imageList[position]);
        holder.name.setText(Const.stringList[position]);
        return convertView;
    }

    static final class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
