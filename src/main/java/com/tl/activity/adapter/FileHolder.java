/*
 * Binds one row of a device or folder list. It takes the Devices at the position from the adapter
 * and fills in the name, the icon, and either a child-count line or a status line. Folders show
 * the text in str and an enter arrow. Other entries show a status built from the localized
 * video_desc format, or str itself for history entries.
 */
package com.tl.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.R;
import com.tl.bean.Devices;
import com.tl.bean.FileType;

public class FileHolder extends RecyclerViewHolder<FileHolder> {
    ImageView fileIcon;
    TextView fileName;
    TextView fileChildCount;
    TextView fileSize;
    ImageView dir_enter_image;
    /**
     * The localized video_desc string, read once here and used as the format for every bound row.
     */
    String sFormat;

    public FileHolder(View view) {
        super(view);
        sFormat = view.getResources().getString(R.string.video_desc);
        fileIcon = (ImageView) view.findViewById(R.id.fileIcon);
        fileName = (TextView) view.findViewById(R.id.fileName);
        fileChildCount = (TextView) view.findViewById(R.id.fileChildCount);
        fileSize = (TextView) view.findViewById(R.id.fileSize);
        dir_enter_image = (ImageView) view.findViewById(R.id.dir_enter_image);
    }

    @Override
    public void onBindViewHolder(FileHolder fileHolder, RecyclerViewAdapter adapter, int position) {
        // The adapter's items must be Devices, or this cast throws ClassCastException.
        Devices fileBean = (Devices) adapter.getItem(position);
        fileHolder.fileName.setText(fileBean.deviceName);
        FileType fileType = fileBean.fileType;
        String status;
        if (fileType == FileType.directory) {
            fileHolder.fileChildCount.setVisibility(View.VISIBLE);
            fileHolder.fileChildCount.setText(TextUtils.isEmpty(fileBean.str) ? "" : fileBean.str);

            fileHolder.fileSize.setVisibility(View.GONE);
            fileHolder.dir_enter_image.setVisibility(View.VISIBLE);
        } else {
            fileHolder.fileChildCount.setVisibility(View.GONE);

            fileHolder.fileSize.setVisibility(View.VISIBLE);

            // For non-folder rows str must not be null; "1" means online and any other value means
            // offline.
            status = fileBean.str.equals("1") ? "Online " : "Offline ";
            String status_ = fileBean.str.equals("1") ? "在线 " : "离线 ";
            String desc = "";
            // English or Chinese status is picked by a keyword in the format. If neither keyword
            // matches, desc stays empty. A maxConnect of 0 shows a space instead of a number.
            if (sFormat.contains("Channel")) {
                // Formatted with one argument, the status word joined to maxConnect: "Online " and
                // 4 give "Online 4", and a maxConnect of 0 gives "Online  ".
                desc = String.format(sFormat,status+ (fileBean.maxConnect == 0 ? " " : fileBean.maxConnect));
            } else if (sFormat.contains("通道")) {
                desc = String.format(sFormat,status_+ (fileBean.maxConnect == 0 ? " " : fileBean.maxConnect));
            }
            // History entries skip the status line and show str directly.
            if (fileBean.type != null && fileBean.type.equals("history"))
                desc = fileBean.str;

            fileHolder.fileSize.setText(desc);

            fileHolder.dir_enter_image.setVisibility(View.GONE);
        }

        // Only folder and video types get an icon set here; for video, online 1 picks the first
        // icon and any other value picks the second.
        if (fileType == FileType.directory) {
            fileHolder.fileIcon.setImageResource(R.drawable.file_icon_dir);
        } else if (fileType == FileType.video) {
            fileHolder.fileIcon.setImageResource(fileBean.online == 1 ? R.drawable.file_icon_video : R.drawable.file_icon_video_);
        }
    }
}
