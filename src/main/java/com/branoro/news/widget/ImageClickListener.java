/*
 * Click listener for one carousel image that reports the image's virtual pager position, reduced
 * modulo the image count, to the carousel's image listener.
 */
package com.branoro.news.widget;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

    final MyViewPager.ImageAdapter adapter;
    final int position;

    ImageClickListener(MyViewPager.ImageAdapter imageAdapter, int pos) {
        adapter = imageAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        adapter.myViewPager.imageOnClickListener.onImageClick(position % adapter.myViewPager.imgCount, v);
    }
}
