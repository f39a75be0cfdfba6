/*
 * Caches a gallery cell's photo, check box and mask view, each found once by a
 * com.branoro.connect.R id, so a binder can set image and check state directly.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.branoro.connect.R;

public class GalleryHolder extends RecyclerView.ViewHolder {
    public ImageView photoImage;
    public CheckBox checkBox;
    public View maskView;

    public GalleryHolder(View rootView) {
        super(rootView);
        photoImage = (ImageView) rootView.findViewById(R.id.photo_item);
        checkBox = (CheckBox) rootView.findViewById(R.id.photo_check);
        maskView = rootView.findViewById(R.id.photo_mask);
    }
}
