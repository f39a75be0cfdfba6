/*
 * Holds an item's image view, selection radio button and mask overlay, looked up once from the
 * inflated gallery item layout.
 */
package com.branoro.filepicker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.branoro.filepicker.R;

public class GalleryHolder extends RecyclerView.ViewHolder {

  public ImageView imageView;
  /**
   * GalleryGridAdapter shows this over selected images and hides it otherwise.
   */
  public View mask;
  public RadioButton checkBox;

  public GalleryHolder(View itemView) {
    super(itemView);
    imageView = (ImageView) itemView.findViewById(R.id.file_picker_item_iv);
    checkBox = (RadioButton) itemView.findViewById(R.id.file_picker_item_check);
    mask = itemView.findViewById(R.id.file_picker_item_mask);
  }
}
