/*
 * Caches the views of a file row that also carries a more button: icon, name, description, radio
 * button and the more icon, each looked up once at inflation.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.filepicker.R;

/**
 * 带有“更多”按钮的文件项ViewHolder
 */

class FileItemWithMoreHolder extends RecyclerView.ViewHolder {

    ImageView icon;
    TextView name;
    TextView desc;
    RadioButton check;
    ImageView moreButton;

    public FileItemWithMoreHolder(View view) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.file_picker_item_icon);
        name = (TextView) view.findViewById(R.id.file_picker_item_name);
        desc = (TextView) view.findViewById(R.id.file_picker_item_desc);
        check = (RadioButton) view.findViewById(R.id.file_picker_item_check);
        // The first four ids match the plain file row holder, and only this lookup is extra, so a
        // layout without the more icon leaves this field null.
        moreButton = (ImageView) view.findViewById(R.id.file_picker_item_more);
    }

}
