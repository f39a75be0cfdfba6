/*
 * Shows news items as list rows with a picture, an optional tag, a title and a comment count. The
 * constructor gets the inflater and the CommonApplication, and lets OutNewsAdapter_ViewBinding
 * fill base_url. getView reuses or inflates a row, takes its ViewHolder from the tag, and fills
 * picture, tag, title and count from the item at that position.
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
import com.branoro.news.rest.result.NewsResult;

/**
 * 功能：外部新闻列表适配器
 */
public class OutNewsAdapter extends McBaseAdapter<NewsResult> {

	@BindString(R.string.base_url) String base_url;
	private LayoutInflater inflater;
	private Context hostContext;
	CommonApplication application;
	public OutNewsAdapter(Context context){
		this.hostContext = context;
		inflater = LayoutInflater.from(hostContext);
		application = (CommonApplication)hostContext.getApplicationContext();
		// base_url is read by getView for relative picture paths, so this must run here before the
		// adapter is used.
		new OutNewsAdapter_ViewBinding<>(this, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_innews_outnews, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewsResult item = getItem(position);
		if(null != item){
			//加载网络图片
			if(TextUtils.isEmpty(item.picURL)){
				application.loadUrlImage(holder.item_icon, "drawable://"+R.drawable.no_img,R.drawable.no_img);
			}else{
				// A picURL with "http" anywhere in it is used as given; any other, such as
				// "pics/1.png", is appended unchanged to base_url.
				if(item.picURL.indexOf("http") != -1){
					application.loadUrlImage(holder.item_icon, item.picURL,R.drawable.no_img);
				}else{
					application.loadUrlImage(holder.item_icon, base_url+item.picURL,R.drawable.no_img);
				}
			}
			// title must not be null. The first "[" and the next "]" after it split the title, so
			// "[要闻] 内容" shows tag "要闻" and title "内容"; 【】 is tried only when no such pair exists.
			if(item.title.contains("[") && item.title.indexOf("]", item.title.indexOf("[")) != -1){
				int start = item.title.indexOf("[");
				int end = item.title.indexOf("]", start);
				holder.item_tag.setVisibility(View.VISIBLE);
				holder.item_tag.setText(item.title.substring(start+1, end).trim());
				holder.item_title.setText(item.title.substring(end+1).trim());
			}else if(item.title.contains("【") && item.title.indexOf("】", item.title.indexOf("【")) != -1){
				int start = item.title.indexOf("【");
				int end = item.title.indexOf("】", start);
				holder.item_tag.setVisibility(View.VISIBLE);
				holder.item_tag.setText(item.title.substring(start+1, end).trim());
				holder.item_title.setText(item.title.substring(end+1).trim());
			}else{
				// The tag is hidden here because a recycled row may still show one from its
				// previous item.
				holder.item_tag.setVisibility(View.GONE);
				holder.item_title.setText(item.title.trim());
			}
			
			holder.item_time.setText(item.commentsize + hostContext.getString(R.string.comment));
		}
		return convertView;
	}

	class ViewHolder{
		@BindView(R.id.item_icon) ImageView item_icon;
		@BindView(R.id.item_tag) TextView item_tag;
		@BindView(R.id.item_title) TextView item_title;
		@BindView(R.id.item_time) TextView item_time;
		public ViewHolder(View view){
			ButterKnife.bind(this, view);
		}
	}
}
