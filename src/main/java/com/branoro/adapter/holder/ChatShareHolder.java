package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

/**
 * Shared content message row. All ids come from com.branoro.connect.R, so the layout must define the
 * share_ ids.
 */
public class ChatShareHolder extends ChatCellHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public View layoutView;
    public ChatShareHolder(View itemView) {
        super(itemView);
        iconView = (ImageView)itemView.findViewById(R.id.share_image);
        titleView = (TextView)itemView.findViewById(R.id.share_title);
        subtitleView = (TextView)itemView.findViewById(R.id.share_subtitle);
        layoutView = itemView.findViewById(R.id.share_layout);
    }
}
