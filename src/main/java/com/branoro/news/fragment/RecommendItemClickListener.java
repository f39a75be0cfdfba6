/*
 * Opens DetailActivity for a tapped recommendation row with its fdId under "fdID", its picURL
 * under "imgurl" and the flag "0".
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branoro.news.activity.DetailActivity;
import com.branoro.news.rest.result.RecommendResult;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {
    final RecommendFragment fragment;

    RecommendItemClickListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecommendResult recommend = (RecommendResult) parent.getItemAtPosition(position);
        // The banner is added with addHeaderView and no data, so tapping it gives a null item here
        // and is ignored; the banner has its own click listener.
        if (recommend != null) {
            Intent intent = new Intent(fragment.mActivity, DetailActivity.class);
            intent.putExtra("fdID", recommend.fdId);
            intent.putExtra("imgurl", recommend.picURL);
            intent.putExtra("flag", "0");
            fragment.startActivity(intent);
        }
    }
}
