/*
 * Opens DetailActivity for the tapped notice, passing its fdId under "fdID" and the flag "1";
 * unlike the news and recommend listeners, no image URL is sent.
 */
package com.branoro.news.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branoro.news.activity.DetailActivity;
import com.branoro.news.rest.result.NoticeResult;

class NoticeItemClickListener implements AdapterView.OnItemClickListener {
    final NoticeFragment fragment;

    NoticeItemClickListener(NoticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeResult notice = (NoticeResult) parent.getItemAtPosition(position);
        // Positions without a data item yield null and are ignored.
        if (notice != null) {
            Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
            intent.putExtra("fdID", notice.fdId);
            intent.putExtra("flag", "1");
            fragment.startActivity(intent);
        }
    }
}
