/*
 * Holds one snapshot image cell and caches the ImageView found by
 * com.branoro.connect.R.id.image_iv for the adapter to load into.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.branoro.connect.R;

public class AppSnapshotHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public AppSnapshotHolder(View itemView) {
        super(itemView);
        imageView=(ImageView)itemView.findViewById(R.id.image_iv);
    }
}
