/*
 * Keeps the name view of one entry in the directory path bar, found once at inflation so each bind
 * only sets its text and click listener.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.filepicker.R;

/**
 * 手机目录项列表项ViewHolder
 */

class DirItemHolder extends RecyclerView.ViewHolder {
    TextView dirName;

    public DirItemHolder(View itemView) {
        super(itemView);
        dirName = (TextView) itemView.findViewById(R.id.file_picker_dir_name);
    }
}
