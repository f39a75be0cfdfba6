/*
 * Shows recommended items as rows with a picture, an optional tag, a title and a comment count.
 * The constructor gets the inflater and the CommonApplication, and has
 * RecommendAdapter_ViewBinding set base_url. getView inflates or reuses a row, takes its
 * ViewHolder from the tag, picks the picture from docType and picURL, then splits the title and
 * writes the count.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.RecommendResult;

/**
 * 功能：推荐列表适配器
 */
public class RecommendAdapter extends McBaseAdapter<RecommendResult> {

	@BindString(R.string.base_url) String base_url;
	
	private LayoutInflater inflater;
	private Context hostContext;
	private CommonApplication application;
	
	public RecommendAdapter(Context context){
		this.hostContext = context;
		inflater = LayoutInflater.from(this.hostContext);
		this.application = (CommonApplication) hostContext.getApplicationContext();
		// Fills base_url, which the relative-path picture branch in getView reads, so it must run
		// before the first getView.
		new RecommendAdapter_ViewBinding<>(this, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflated against parent with attachToRoot false, so the row root gets layout params
			// from the list while the list still adds it.
			convertView = inflater.inflate(R.layout.item_innews_outnews, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendResult item = getItem(position);
		if(null != item){
			// A docType of exactly "headline" (case-sensitive) shows the headline drawable and
			// ignores picURL.
			if ((null != item.docType) && "headline".equals(item.docType)) {
				application.loadUrlImage(holder.item_icon, "drawable://"+R.drawable.headline, R.drawable.headline);
			}else if(null != item.picURL && !TextUtils.isEmpty(item.picURL)){
				// A picURL containing "http" is used whole; any other is appended to base_url, so
				// "a/b.jpg" becomes base_url plus "a/b.jpg".
				if(item.picURL.contains("http")){
					application.loadUrlImage(holder.item_icon, item.picURL,R.drawable.no_img);
				}else{
					application.loadUrlImage(holder.item_icon, base_url + item.picURL,R.drawable.no_img);
				}
			}else{
				application.loadUrlImage(holder.item_icon, "drawable://"+R.drawable.no_img,R.drawable.no_img);
			}
			// title must not be null. "[推荐] 标题" shows tag "推荐" and title "标题". 【】 is tried only
			// when no ] follows a [.
			if(item.title.contains("[") && item.title.indexOf("]", item.title.indexOf("[")) >= 0){
				int start = item.title.indexOf("[");
				int end = item.title.indexOf("]", start);
				holder.item_tag.setVisibility(View.VISIBLE);
				holder.item_tag.setText(item.title.substring(start+1, end).trim());
				holder.item_title.setText(item.title.substring(end+1).trim());
			}else if(item.title.contains("【") && item.title.indexOf("】", item.title.indexOf("【")) >= 0){
				int start = item.title.indexOf("【");
				int end = item.title.indexOf("】", start);
				holder.item_tag.setVisibility(View.VISIBLE);
				holder.item_tag.setText(item.title.substring(start+1, end).trim());
				holder.item_title.setText(item.title.substring(end+1).trim());
			}else{
				// Hiding the tag here matters because the row may be recycled from one that showed
				// a tag.
				holder.item_tag.setVisibility(View.GONE);
				holder.item_title.setText(item.title.trim());
			}
			// The count and the comment string resource are joined with no separator, so 3 shows
			// as "3" followed by that text.
			holder.item_time.setText(item.commentsize + hostContext.getString(R.string.comment));
		}
		return convertView;
	}

	
	static class ViewHolder{
		@BindView(R.id.item_icon) ImageView item_icon;
		@BindView(R.id.item_tag) TextView item_tag;
		@BindView(R.id.item_title) TextView item_title;
		@BindView(R.id.item_time) TextView item_time;
		public ViewHolder(View view){
			ButterKnife.bind(this, view);
		}
	}
}
