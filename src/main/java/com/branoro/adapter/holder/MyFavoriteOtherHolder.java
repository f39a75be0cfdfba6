/*
 * Extends the shared favorite row with a title, a subtitle and a top icon. These are found by
 * com.branoro.connect.R ids after the base constructor, and a missing id leaves its field null.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class MyFavoriteOtherHolder extends MyFavoriteHolder {
    public TextView titleView;
    public ImageView topIconView;
    public TextView subtitleView;

    public MyFavoriteOtherHolder(View itemView) {
        super(itemView);

        subtitleView = (TextView) itemView.findViewById(R.id.my_fav_subtitle);
        titleView = (TextView) itemView.findViewById(R.id.my_fav_title);
        topIconView = (ImageView) itemView.findViewById(R.id.my_fav_top_icon);
    }
}
