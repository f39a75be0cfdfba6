/*
 * Opens DetailActivity for a tapped news row, passing the row's id and picture URL as extras along
 * with flag "0".
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branoro.news.activity.DetailActivity;
import com.branoro.news.rest.result.NewsResult;

class InNewsItemClickListener implements AdapterView.OnItemClickListener {
    final InNewsFragment fragment;

    InNewsItemClickListener(InNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent view at the clicked position; when it is null, no
        // activity is started.
        NewsResult item = (NewsResult) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
            intent.putExtra("fdID", item.fdId);
            intent.putExtra("imgurl", item.picURL);
            intent.putExtra("flag", "0");
            fragment.startActivity(intent);
        }
    }
}
