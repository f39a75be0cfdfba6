package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;

/**
 * Message row bound to redpack_layout, with an icon, title, subtitle and type label. Its ids come
 * from both com.branoro.R and com.branoro.connect.R.
 */
public class ChatRedPckHolder extends ChatCellHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public View layoutView;
    public TextView typeView;
    public ChatRedPckHolder(View itemView) {
        super(itemView);
        iconView = (ImageView)itemView.findViewById(R.id.icon);
        titleView = (TextView)itemView.findViewById(R.id.title);
        subtitleView = (TextView)itemView.findViewById(com.branoro.connect.R.id.subtitle);
        layoutView = itemView.findViewById(com.branoro.connect.R.id.redpack_layout);
        typeView = (TextView)itemView.findViewById(com.branoro.connect.R.id.type);
    }
}
