package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;

public class ChatTaskmngHolder extends ChatCellHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;

    public View layoutView;

    public ChatTaskmngHolder(View rootView) {
        super(rootView);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        titleView = (TextView) rootView.findViewById(R.id.title);
        // Icon and title use com.branoro.R ids, subtitle and layout use com.branoro.connect.R ids. Any
        // id missing from the layout leaves its field null.
        subtitleView = (TextView) rootView.findViewById(com.branoro.connect.R.id.subtitle);
        layoutView = rootView.findViewById(com.branoro.connect.R.id.teammng_layout);
    }
}
