/*
 * Holds one file row of a chat record list. The row has an icon, name, size, description, progress
 * button, selection checkbox, item layout and bottom wrapper. The constructor also shortens the
 * row's layout transition.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.commonui.widget.ProgressButton;

public class ChatRecordFileHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public TextView descriptionView;
    public ProgressButton buttonView;
    public CheckBox checkBox;
    public View itemLayout;
    public View bottomWrapper;
    public ChatRecordFileHolder(final View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(com.branoro.connect.R.id.file_name);
        sizeView = (TextView) itemView.findViewById(com.branoro.connect.R.id.file_size);
        descriptionView = (TextView) itemView.findViewById(com.branoro.connect.R.id.file_description);
        buttonView = (ProgressButton)itemView.findViewById(com.branoro.connect.R.id.button);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        itemLayout = itemView.findViewById(com.branoro.wrap.R.id.item_layout);
        bottomWrapper = itemView.findViewById(com.branoro.connect.R.id.bottom_wrapper);

        // Needs the root of the row to be a ViewGroup with a LayoutTransition set. The 120 ms
        // duration applies to all of that transition's animation types.
        final ViewGroup viewGroup = (ViewGroup) itemView;
        viewGroup.getLayoutTransition().setDuration(120);
    }
}
