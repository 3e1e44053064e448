package com.tl.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tl.R;
import com.tl.activity.CommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of saved snapshots. Tapping one shows it in CommonActivity ("photo", "path").
 */
public class PhotoAdapter extends BaseAdapter {
    /**
     * Thumbnails are decoded down to about this many pixels a side.
     */
    private static final int THUMB_SIZE = 240;
    private Context context;
    private LayoutInflater mInflater;
    private List<File> files = new ArrayList<>();

    /**
     * A null list shows an empty grid.
     */
    public PhotoAdapter(Context context, List<File> files) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        if (files != null) {
            this.files.addAll(files);
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo, parent, false);
        }
        final File file = files.get(position);
        ImageView photo = (ImageView) convertView.findViewById(R.id.iv_photo);
        photo.setImageBitmap(decodeThumb(file.getAbsolutePath()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonActivity.class);
                intent.putExtra("title", file.getName());
                intent.putExtra("titleFlag", "photo");
                intent.putExtra("path", file.getAbsolutePath());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Reads the image size first, then decodes at the power-of-two scale that keeps it near
     * THUMB_SIZE. null when the file is not an image.
     */
    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
