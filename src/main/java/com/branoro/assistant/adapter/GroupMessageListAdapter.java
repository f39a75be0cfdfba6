/*
 * Binds sent group-assistant messages into list rows showing the send time, the receiver names and
 * count, and the message text. getView reuses rows through a ViewHolder kept in each row's tag and
 * fills them from the AssistantMessage at the position. It also wires two click handlers: one
 * reopens GroupMessageSendActivity with the same receivers, the other expands or collapses the
 * names line while rotating an arrow. formatTime picks DateUtils flags by how far a timestamp is
 * from now.
 */
package com.branoro.assistant.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.assistant.R;
import com.branoro.assistant.activity.GroupMessageSendActivity;
import com.branoro.assistant.rest.result.AssistantMessage;
import com.branoro.commonui.adapter.McBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GroupMessageListAdapter extends McBaseAdapter<AssistantMessage> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Formats createTime values that arrive as epoch-millisecond strings; built once per adapter
     * in the device locale.
     */
    SimpleDateFormat dateFormat;

    public GroupMessageListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; recycled rows get their
        // holder back from the tag set here.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_group_message_assistant, null);
            holder = new ViewHolder();
            holder.dateTime = (TextView) convertView.findViewById(R.id.date_time);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.names = (TextView) convertView.findViewById(R.id.names);
            holder.message = (TextView) convertView.findViewById(R.id.message_emoji);
            holder.sendAgain = (TextView) convertView.findViewById(R.id.tv_send_again);
            holder.topZone = convertView.findViewById(R.id.view_top_zone);
            holder.arrow = (ImageView) convertView.findViewById(R.id.ic_arrow);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AssistantMessage item = getItem(position);
        // createTime is expected as milliseconds in text form, e.g. "1500000000000"; if it is
        // missing or not a number, the raw string is shown instead.
        try {
            holder.dateTime.setText(dateFormat.format(Long.parseLong(item.getCreateTime())));
        }catch(Exception e){
            e.printStackTrace();
            holder.dateTime.setText(item.getCreateTime());
        }

        // A recycled row may still be expanded from an earlier item, so the single-line state and
        // the arrow are reset before binding.
        holder.names.setSingleLine(true);
        holder.arrow.setRotation(0);
        holder.names.setText(item.getNames());
        // The count is the number of pieces after splitting the names on the list separator, so
        // "A、B、C" gives 3; an empty names string still counts as 1.
        holder.number.setText(context.getString(R.string.group_assistant_receiver_count, item.getNames().split("、").length));
        holder.message.setText(item.getContent());
        holder.sendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupMessageSendActivity.class);
                intent.putExtra("historyNames", item.getNames());
                intent.putExtra("historyUids", item.getUids());
                intent.putExtra("isFromHistory", true);
                context.startActivity(intent);
            }
        });
        holder.topZone.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // The names expand only when they fit on one line and the arrow is at rest; any
                // other state, including a tap mid-animation, collapses them and turns the arrow
                // back to 0.
                if(holder.names.getLineCount() == 1 && holder.arrow.getRotation() == 0){
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(holder.arrow, "rotation", 0, 90);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotation.setDuration(200).start();
                    holder.names.setSingleLine(false);
                }else {
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(holder.arrow, "rotation", 90, 0);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotation.setDuration(200).start();
                    holder.names.setSingleLine(true);
                }
            }
        });

        return convertView;
    }

    /**
     * Math.abs makes a future timestamp be treated like a past one at the same distance.
     */
    private CharSequence formatTime(Context context, long then){
        long now = System.currentTimeMillis();
        long millis = Math.abs(now - then);
        Time nowWeek = new Time();
        Time thenTime = new Time();
        nowWeek.set(now);
        thenTime.set(then);
        int flags;
        // Within a day and on the same weekday: show the time only.
        if (millis < DateUtils.DAY_IN_MILLIS && nowWeek.weekDay == thenTime.weekDay) {
            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
            return DateUtils.formatDateTime(context, then, flags);
        } else {
            // Another year shows a numeric date with the year and no time; earlier in the same
            // year shows abbreviated month, day and 24-hour time.
            if (nowWeek.year != thenTime.year) {
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
            } else {
                flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_ABBREV_MONTH;
            }
            return DateUtils.formatDateTime(context, then, flags);
        }
    }

    static class ViewHolder{
        TextView dateTime;
        TextView number;
        TextView names;
        TextView message;
        TextView sendAgain;
        View topZone;
        ImageView arrow;
    }
}
