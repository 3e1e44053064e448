/*
 * Adapts a list of SelectData to grid cells, each a TextView showing the entry's index plus one
 * and styled by its flag. Views are recycled through a ViewHolder kept in the view's tag.
 */
package com.tl.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tl.R;
import com.tl.bean.SelectData;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater mInflater;
    /**
     * May be null; getCount then reports 0 so the grid stays empty.
     */
    List<SelectData> items;

    public GridViewAdapter(Context context, List<SelectData> items) {
        this.items = items;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids do not tell items apart.
        return 0;
    }

    /**
     * Context.getColor(int) needs API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_video_gr, null);
            holder = new ViewHolder();
            holder.btn_play = (TextView) convertView.findViewById(R.id.btn_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectData data = items.get(position);
        int background = R.drawable.control_btn;
        int color = R.color.list_seperator_gray;
        // Flag -1 gives gray text on control_btn, 0 white text on control_btn, 1 white text on
        // control_btn_p; any other value keeps the gray and control_btn defaults. Both attributes
        // are set on every call because a recycled view still carries the previous item's styling.
        if (data.flag == -1) {
            color = R.color.list_seperator_gray;
            background = R.drawable.control_btn;
        } else if (data.flag == 0) {
            color = R.color.white;
            background = R.drawable.control_btn;
        } else if (data.flag == 1) {
            color = R.color.white;
            background = R.drawable.control_btn_p;
        }
        holder.btn_play.setTextColor(context.getColor(color));
        holder.btn_play.setBackgroundResource(background);
        // Shows one-based numbers: index 0 displays "1".
        holder.btn_play.setText((data.index+1)+"");
        return convertView;
    }

    public final class ViewHolder {
        public TextView btn_play;
    }
}
