/*
 * Builds the cell view for one calendar day: it shows the day number, styles the cell as selected
 * or not, and shows a status mark when statusMap has an entry keyed by the day's toString(). The
 * map comes from setStatusMap and is read again on every getView call.
 */
package com.branoro.schedule.adapter;

import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.schedule.R;
import com.branoro.schedule.widget.calendarexaple.CalendarDay;
import com.branoro.schedule.widget.calendarexaple.ICalendarAdapter;

public class CalendarItemAdapter<T> implements ICalendarAdapter {

    private ArrayMap<String,T> statusMap;

    @Override
    public View getView(View convertView, ViewGroup parent, CalendarDay day)
    {
        if(convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        View statusImg = convertView.findViewById(R.id.status);
        textView.setText(String.valueOf(day.day));
        if (day.isSelected())
        {
            textView.setBackgroundResource(R.drawable.background_select_item);
            textView.setTextColor(Color.WHITE);
        }
        else
        {
            // A day that is not selected gets white text when the recycled view itself is
            // selected. Otherwise it gets a fixed colour when monthFlag is non-zero, and black for
            // the rest.
            textView.setTextColor(convertView.isSelected() ? Color.WHITE : day.monthFlag != 0 ? 0xff9299a1 : Color.BLACK);
            textView.setBackgroundResource(R.drawable.background_item);
        }
        // If no map has been set, the status mark keeps whatever visibility the recycled view
        // already had.
        if (statusMap != null) {
            statusImg.setVisibility(statusMap.get(day.toString()) == null ? View.INVISIBLE : View.VISIBLE);
        }

        return convertView;
    }
    public void setStatusMap(ArrayMap<String, T> map)
    {
        statusMap = map;
    }
}
