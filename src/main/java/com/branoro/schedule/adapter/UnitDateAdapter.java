package com.branoro.schedule.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.schedule.rest.result.CalendarInfoResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UnitDateAdapter extends
		ListBaseAdapter<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> {

	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must be used from one thread
	 * only.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat weekdayFormat = new SimpleDateFormat("yyyy-MM-dd  E");

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return null;
	}

    private void bindUnit(final int position, UnitViewHolder holder) {

	}

	/**
	 * Parses "yyyy-MM-dd" and appends two spaces and the weekday name in the default locale. If
	 * parsing fails, date stays null and format throws.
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
