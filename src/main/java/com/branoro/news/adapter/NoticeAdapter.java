/*
 * Shows notices as list rows with an optional tag, a title and a date. getView inflates or reuses
 * a row, reaches its three text views through the ViewHolder kept in the tag, splits the title
 * into tag and title, and shows the date part of createTime. formatTime relies on the formatters
 * that the constructor builds through initFormatters.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NoticeResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 功能：公告列表适配器
 */
public class NoticeAdapter extends McBaseAdapter<NoticeResult> {

	/**
	 * Set from the yesterday string resource by NoticeAdapter_ViewBinding; formatTime returns it
	 * for a timestamp one day before today within the same month.
	 */
	@BindString(R.string.yesterday) String yesterday;
	
	SimpleDateFormat fullFormat;
	SimpleDateFormat monthFormat;
	SimpleDateFormat dayFormat;
	SimpleDateFormat timeFormat;
	SimpleDateFormat dateFormat;
	
	Context hostContext;
	LayoutInflater inflater;
	public NoticeAdapter(Context context){
		hostContext = context; 
		inflater = LayoutInflater.from(context);
		initFormatters();
	}
	
	/**
	 * Builds the formatters in the default locale. fullFormat is the pattern formatTime parses
	 * with; the other four pick parts out of the parsed date.
	 */
	void initFormatters(){
		fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		monthFormat = new SimpleDateFormat("MM");
		dayFormat = new SimpleDateFormat("dd");
		timeFormat = new SimpleDateFormat("HH:mm");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false applies the row's layout params
			// while leaving the list to add the view.
			convertView = inflater.inflate(R.layout.item_notice, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeResult item = getItem(position);
		if(null != item){
			// title must not be null. The text between the first "[" and the next "]" becomes the
			// tag, and the rest becomes the title: "[公告] 放假" shows "公告" and "放假". The 【】 pair is
			// tried only when no such [] pair is present.
			if(item.title.contains("[") && item.title.indexOf("]", item.title.indexOf("[")) != -1){
				int start = item.title.indexOf("[");
				int end = item.title.indexOf("]", start);
				holder.item_notice_tag.setVisibility(View.VISIBLE);
				holder.item_notice_tag.setText(item.title.substring(start+1, end).trim());
				holder.item_notice_title.setText(item.title.substring(end+1).trim());
			}else if(item.title.contains("【") && item.title.indexOf("】", item.title.indexOf("【")) != -1){
				int start = item.title.indexOf("【");
				int end = item.title.indexOf("】", start);
				holder.item_notice_tag.setVisibility(View.VISIBLE);
				holder.item_notice_tag.setText(item.title.substring(start+1, end).trim());
				holder.item_notice_title.setText(item.title.substring(end+1).trim());
			}else{
				// Tag visibility is set in every branch since a recycled row may still show a tag
				// from an earlier notice.
				holder.item_notice_tag.setVisibility(View.GONE);
				holder.item_notice_title.setText(item.title.trim());
			}
			// createTime must not be null. Only the text before the first space is shown, so a
			// yyyy-MM-dd HH:mm:ss value shows just yyyy-MM-dd, and a value with no space is shown
			// whole.
			String time = item.createTime.contains(" ") ? item.createTime.split(" ")[0] : item.createTime;
			
			holder.item_notice_time.setText(time);
		}
		return convertView;
	}

	private String formatTime(String stringDate){
		String showDate = "";
		Calendar nowCalendar = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so one is added before comparing with the parsed month.
		int month = nowCalendar.get(Calendar.MONTH)+1;
		int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
		try {
			// dayOfMonth holds the parsed month and dayOfDay the parsed day; Integer.valueOf turns
			// "05" into 5.
			int dayOfMonth = Integer.valueOf(monthFormat.format(fullFormat.parse(stringDate)));
			int dayOfDay = Integer.valueOf(dayFormat.format(fullFormat.parse(stringDate)));
			// A timestamp from today at 09:05:00 shows as "09:05".
			if((month == dayOfMonth) && (day == dayOfDay)){
				showDate = timeFormat.format(fullFormat.parse(stringDate));
			}else if((month == dayOfMonth) && (day - dayOfDay == 1)){
				showDate = yesterday;
			}else{
				showDate = dateFormat.format(fullFormat.parse(stringDate));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return showDate;
	}
	
	static class ViewHolder{
		@BindView(R.id.item_notice_tag) TextView item_notice_tag;
		@BindView(R.id.item_notice_title) TextView item_notice_title;
		@BindView(R.id.item_notice_time) TextView item_notice_time;
		public ViewHolder(View view){
			ButterKnife.bind(this, view);
		}
	}
}
