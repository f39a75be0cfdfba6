/*
 * Shows a RecyclerView list of calendar entries, one row per UnitsBean. Each row has a start and
 * end time or an all-day label, a UTF-8-decoded subject, and an icon chosen by instance type.
 * setItems swaps in a new list and redraws everything. Row taps go to the OnItemClickListener, if
 * one is set, with the holder's current position and the entry.
 */
package com.branoro.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.CalendarInfoResult;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is zero before setItems. setItems keeps the caller's list
     * itself, so later changes to that list show up only after another notify.
     */
    private List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemHolder, so the cast always holds.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_list_item, parent, false));
    }

    public void bindItem(final ViewHolder holder, int position) {
        final CalendarInfoResult.DataBean.CalendarsBean.UnitsBean datum = items.get(position);

        String begin_date_time = datum.getStarttime();
        String end_date_time = datum.getEndtime();
        // Start and end values are expected in the form '<date> <time>' with seconds after the
        // last colon. For '<date> 09:30:00' the date part is everything before the first space and
        // the time part is '09:30'. A value with no space, or with no colon after it, makes
        // substring throw.
        String begin_date = begin_date_time.substring(0, begin_date_time.indexOf(" "));
        String begin_time = begin_date_time.substring(begin_date_time.indexOf(" ") + 1, begin_date_time.lastIndexOf(":"));
        String end_date = end_date_time.substring(0, end_date_time.indexOf(" "));
        String end_time = end_date_time.substring(end_date_time.indexOf(" ") + 1, end_date_time.lastIndexOf(":"));

        // 00:01 - 23:59 marks an all-day entry
        if (!begin_time.equals("00:01") || !end_time.equals("23:59")) {
            // Any other pair shows both times. For example, 00:00 to 23:59 is shown as two times
            // and not as all-day, because only a start of exactly 00:01 qualifies.
            holder.tvAllDay.setVisibility(View.GONE);
            holder.tvBeginTime.setVisibility(View.VISIBLE);
            holder.tvEndTime.setVisibility(View.VISIBLE);

            holder.tvBeginTime.setText(begin_time);
            holder.tvEndTime.setText(end_time);
        }
        else {
            holder.tvAllDay.setVisibility(View.VISIBLE);
            holder.tvBeginTime.setVisibility(View.GONE);
            holder.tvEndTime.setVisibility(View.GONE);
        }
        holder.title.setText(StringUtil.decodeUtf8(datum.getSubject()));
        // Instance type 1 gets the meeting icon; every other value gets the plain item icon.
        if (datum.getInstancetype() == 1) {
            holder.img.setImageResource(R.drawable.ic_meeting);
        }
        else {
            holder.img.setImageResource(R.drawable.ic_item);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, so it reflects any moves since
                    // binding. datum is the entry captured at bind time.
                    listener.onItemClick(holder.getAdapterPosition(), datum);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_allDay)
        TextView tvAllDay;

        @BindView(R.id.tv_beginTime)
        TextView tvBeginTime;

        @BindView(R.id.tv_endTime)
        TextView tvEndTime;

        @BindView(R.id.img)
        ImageView img;

        @BindView(R.id.title)
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unitsBean);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
