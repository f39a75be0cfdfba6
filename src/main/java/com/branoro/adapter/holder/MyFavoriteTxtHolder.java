/*
 * Extends the shared favorite row with a content text, a source text and a picture. All three are
 * found after the base constructor, and each id comes from com.branoro.connect.R.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class MyFavoriteTxtHolder extends MyFavoriteHolder {
    public TextView contentView;
    public TextView fromView;
    public ImageView pictureView;
    public MyFavoriteTxtHolder(View itemView) {
        super(itemView);

        contentView = (TextView) itemView.findViewById(R.id.my_fav_content);
        fromView = (TextView) itemView.findViewById(R.id.my_fav_from);
        // Same my_fav_img id as MyFavoriteImageHolder.pictureView. The base imageView uses
        // my_fav_image.
        pictureView = (ImageView) itemView.findViewById(R.id.my_fav_img);
    }
}
