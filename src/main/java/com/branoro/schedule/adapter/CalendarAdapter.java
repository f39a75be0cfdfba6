/*
 * Builds each list row, reusing the recycled view when given one and looking up its child views on
 * every call. Start and end times are shortened by cut, the subject is decoded with
 * StringUtil.decodeUtf8, and the icon is chosen by instance type.
 */
package com.branoro.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.ScheduleResult;

/**
 * Rows of the schedule list: date and times, subject, and a meeting or item icon.
 */
public class CalendarAdapter extends ListBaseAdapter<ScheduleResult.DataBean.CalendarsBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item, parent, false);
        }
        ScheduleResult.DataBean.CalendarsBean item = getItem(position);
        TextView allDay = (TextView) convertView.findViewById(R.id.tv_allDay);
        TextView begin = (TextView) convertView.findViewById(R.id.tv_beginTime);
        TextView end = (TextView) convertView.findViewById(R.id.tv_endTime);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // For a null item the row is returned without setting anything, keeping whatever the
        // inflated or reused view held.
        if (item != null) {
            // The all-day label is hidden on every row with an item.
            allDay.setVisibility(View.GONE);
            begin.setText(cut(item.getStarttime()));
            end.setText(cut(item.getEndtime()));
            title.setText(StringUtil.decodeUtf8(item.getSubject()));
            // An instancetype of 1 gets the meeting icon; any other value gets the item icon.
            img.setImageResource(item.getInstancetype() == 1 ? R.drawable.ic_meeting : R.drawable.ic_item);
        }
        return convertView;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shown as "yyyy-MM-dd HH:mm".
     */
    static String cut(String time) {
        if (time == null) {
            return "";
        }
        // Drops the text from the last colon on, but only if there are at least two colons:
        // "09:30:00" has colons at 2 and 5, giving "09:30"; "09:30" has one colon and is returned
        // unchanged.
        return time.lastIndexOf(':') > time.indexOf(':') ? time.substring(0, time.lastIndexOf(':')) : time;
    }
}
