/*
 * Shows search hits in a list using the notice row layout. getView inflates a row only when no
 * recycled view is given, keeps its three TextViews in a ViewHolder stored as the view's tag, and
 * on every call hides the tag view and fills in the title and the date.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.SearchResult;

/**
 * 功能：新闻/公告搜索结果适配器 (title and date, in the notice row layout)
 */
public class SearchAdapter extends McBaseAdapter<SearchResult> {

	LayoutInflater inflater;

	public SearchAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notice, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was inflated, so the views are
			// not looked up again.
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResult item = getItem(position);
		// With a null item the recycled row keeps whatever text it showed before.
		if (item != null) {
			holder.tag.setVisibility(View.GONE);
			holder.title.setText(item.title == null ? "" : item.title.trim());
			String time = item.createTime == null ? "" : item.createTime;
			// Keeps only the text before the first space, so "yyyy-MM-dd HH:mm:ss" shows as
			// "yyyy-MM-dd"; text without a space is shown whole.
			holder.time.setText(time.contains(" ") ? time.split(" ")[0] : time);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tag;
		TextView title;
		TextView time;

		ViewHolder(View view) {
			tag = (TextView) view.findViewById(R.id.item_notice_tag);
			title = (TextView) view.findViewById(R.id.item_notice_title);
			time = (TextView) view.findViewById(R.id.item_notice_time);
		}
	}
}
