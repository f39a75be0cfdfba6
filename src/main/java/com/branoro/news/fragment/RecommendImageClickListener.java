/*
 * Opens DetailActivity for a tapped banner image, passing the matching RecommendResult's fdId
 * under "fdID", its themeImageUrl under "imgurl" and the flag "0".
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.view.View;

import com.branoro.news.activity.DetailActivity;
import com.branoro.news.rest.result.RecommendResult;
import com.branoro.news.widget.MyViewPager;

import java.util.List;

class RecommendImageClickListener implements MyViewPager.ImageCycleViewListener {
    final RecommendFragment fragment;
    /**
     * Kept by reference and indexed by the click position, so it must hold RecommendResult items
     * in the same order as the banner images.
     */
    final List imageList;

    RecommendImageClickListener(RecommendFragment fragment, List imageList) {
        this.fragment = fragment;
        this.imageList = imageList;
    }

    @Override
    public void onImageClick(int position, View view) {
        Intent intent = new Intent(fragment.mActivity, DetailActivity.class);
        // Position must be a valid index into imageList, since it is read with no range check.
        intent.putExtra("fdID", ((RecommendResult) imageList.get(position)).fdId);
        intent.putExtra("imgurl", ((RecommendResult) imageList.get(position)).themeImageUrl);
        intent.putExtra("flag", "0");
        fragment.startActivity(intent);
    }

}
