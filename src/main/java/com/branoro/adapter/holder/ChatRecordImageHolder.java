/*
 * Holds one image cell of a chat record list, with its image, a selection checkbox and a rootView
 * field.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.branoro.R;

public class ChatRecordImageHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView imageView;
    public CheckBox checkBox;
    public ChatRecordImageHolder(View itemView) {
        super(itemView);
        // rootView is itemView itself, kept under a second name.
        rootView = itemView;
        imageView = (ImageView) itemView.findViewById(R.id.image);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }
}
