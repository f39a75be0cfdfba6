/*
 * Caches the icon, name, description and radio-button views of one file row, so an adapter binding
 * the row can fill them without searching the view tree again.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.filepicker.R;

/**
 * ViewHolder
 * 文件列表中的文件项
 */

class FileItemHolder extends RecyclerView.ViewHolder {

    ImageView icon;
    TextView name;
    TextView desc;
    RadioButton check;

    /**
     * Each id is looked up once here, and an id absent from the inflated layout leaves its field
     * null.
     */
    public FileItemHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.file_picker_item_icon);
        name = (TextView) itemView.findViewById(R.id.file_picker_item_name);
        desc = (TextView) itemView.findViewById(R.id.file_picker_item_desc);
        check = (RadioButton) itemView.findViewById(R.id.file_picker_item_check);
    }
}
