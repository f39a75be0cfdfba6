/*
 * A list adapter for calendar entries built on ListBaseAdapter. It reuses the calendar_list_item
 * row and keeps a UnitViewHolder in the view's tag so recycled rows skip the view lookups.
 * bindUnit hides the all-day label and blanks the row for a null or placeholder entry; otherwise
 * it shows subject, start, end and icon. formatDate re-renders a yyyy-MM-dd string with the
 * weekday name added.
 */
package com.branoro.schedule.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UnitDateAdapter extends
		ListBaseAdapter<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> {

	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must be used by one thread at
	 * a time.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * E gives the short weekday name in the default locale, after two spaces.
	 */
	SimpleDateFormat weekdayFormat = new SimpleDateFormat("yyyy-MM-dd  E");

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UnitViewHolder holder;
		if (convertView == null) {
			convertView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item, parent, false);
			holder = new UnitViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			// The row's views take other roles here: the start time goes into tv_beginTime, the
			// end time into tv_endTime, and tv_allDay becomes countView.
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_beginTime);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_endTime);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_allDay);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was stored in its tag when it was
			// first inflated.
			holder = (UnitViewHolder) convertView.getTag();
		}
		bindUnit(position, holder);
		return convertView;
	}

    private void bindUnit(final int position, UnitViewHolder holder) {
		CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unit = getItem(position);
		// This runs before the placeholder check, so the all-day label is hidden for every row,
		// including blank ones.
		holder.countView.setVisibility(View.GONE);
		if (unit == null || unit.isNull()) {
			// placeholder of a day without items
			holder.titleView.setText("");
			holder.timeView.setText("");
			holder.subtitleView.setText("");
			holder.iconView.setImageDrawable(null);
			return;
		}
		holder.titleView.setText(com.branoro.commonui.util.StringUtil.decodeUtf8(unit.getSubject()));
		holder.timeView.setText(CalendarAdapter.cut(unit.getStarttime()));
		holder.subtitleView.setText(CalendarAdapter.cut(unit.getEndtime()));
		// Instance type 1 shows the meeting icon; any other value shows the plain item icon.
		holder.iconView.setImageResource(unit.getInstancetype() == 1 ? R.drawable.ic_meeting : R.drawable.ic_item);
	}

	/**
	 * For an input in yyyy-MM-dd form, the result is the same date followed by two spaces and the
	 * short weekday name.
	 */
	public String formatDate(String datedesc){
		Date date = null;
		try {
			date = dateFormat.parse(datedesc);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return weekdayFormat.format(date);
	}




	static final class UnitViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView timeView;
		TextView locationView;
		TextView countView;
		ImageView iconView;
		LinearLayout container;
	}

}
