/*
 * Adds a picture view to the shared favorite row. It is found after the base constructor has set
 * its fields.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.branoro.connect.R;

public class MyFavoriteImageHolder extends MyFavoriteHolder {
    public ImageView pictureView;
    public MyFavoriteImageHolder(View itemView) {
        super(itemView);
        pictureView = (ImageView) itemView.findViewById(R.id.my_fav_img);
    }
}
