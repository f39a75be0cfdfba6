/*
 * Opens DetailActivity for the tapped news row with its fdId under "fdID", its picURL under
 * "imgurl" and the flag "0", the same extras the recommend list sends.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branoro.news.activity.DetailActivity;
import com.branoro.news.rest.result.NewsResult;

class OutNewsItemClickListener implements AdapterView.OnItemClickListener {
    final OutNewsFragment fragment;

    OutNewsItemClickListener(OutNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsResult news = (NewsResult) parent.getItemAtPosition(position);
        // Positions without a data item yield null and are ignored.
        if (news != null) {
            Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
            intent.putExtra("fdID", news.fdId);
            intent.putExtra("imgurl", news.picURL);
            intent.putExtra("flag", "0");
            fragment.startActivity(intent);
        }
    }
}
