/*
 * Shows what a user has sent, using ReceivedItem for each row. A row has a type label, the total
 * amount with a currency suffix, a shortened creation time, and a received-out-of-quantity result.
 * The result's text and color depend on the received count: red when nothing was received, dark
 * gray otherwise. A prefix string is added when the received count equals the quantity. Rows reuse
 * a bound ViewHolder stored as the view tag.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.ReceivedItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SendedListAdapter extends ListDataAdapter<ReceivedItem> {

   Context appContext;
   LayoutInflater inflater;
   SimpleDateFormat parseFormat, displayFormat;

    public SendedListAdapter(Context context) {
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(appContext);
        displayFormat = new SimpleDateFormat("MM-dd HH:mm");
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_lm_listitem_send, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReceivedItem item = getItem(position);
        if (item != null) {
            // typeLabel turns the numeric type into one of three string resources, or an empty
            // label.
            viewHolder.tv_send_redpackage_type.setText(typeLabel(item.getType()));
            viewHolder.tv_sendredpackage_count.setText(StringUtil.formatDecimal(item.getTotalAmount()) + appContext.getString(R.string.lm_yuan));
            viewHolder.tv_sendredpackage_time.setText(formatTime(item.getCreateTime()));
            // The base result is received/quantity; for example, 2 received of 5 gives "2/5".
            String str = item.getReceivedCount() + "/" + item.getQuantity();
            // With zero received the text turns red and gets no prefix, so 0 of 5 shows "0/5" in
            // red. The color is set in both branches because a recycled row keeps its last color.
            if (item.getReceivedCount() == 0) {
                viewHolder.tv_sendredpackage_result.setTextColor(appContext.getResources().getColor(R.color.red));
            } else {
                // Only an exact match adds the prefix: 5 of 5 gives the lm_received_out string
                // followed by "5/5", while 3 of 5 stays "3/5" in dark gray.
                if (item.getReceivedCount() == item.getQuantity()) {
                    str = appContext.getString(R.string.lm_received_out) + str;
                }
                viewHolder.tv_sendredpackage_result.setTextColor(appContext.getResources().getColor(R.color.darkgray));
            }
            viewHolder.tv_sendredpackage_result.setText(str);
        }
        return convertView;
    }

    /**
     * Types 1, 2 and 3 select their own string resources. Any other value leaves the label empty,
     * so the type view shows blank.
     */
    private String typeLabel(int type) {
        String label = "";
        switch (type) {
        case 1:
            label = appContext.getString(R.string.lm_fightluck_luckymoney);
            break;
        case 2:
            label = appContext.getString(R.string.lm_common_luckymoney);
            break;
        case 3:
            label = appContext.getString(R.string.lm_directional_luckymoney);
            break;
        }
        return label;
    }

    /**
     * Converts the full year-to-seconds form into month-day hour:minute. On a ParseException it
     * prints the stack trace and returns an empty string.
     */
    private String formatTime(String time) {
        try {
            return displayFormat.format(parseFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    class ViewHolder {
        @BindView(R.id.tv_send_redpackage_type)
        TextView tv_send_redpackage_type;//类型
        @BindView(R.id.tv_sendredpackage_count)
        TextView tv_sendredpackage_count;//总金额
        @BindView(R.id.tv_sendredpackage_time)
        TextView tv_sendredpackage_time;//时间
        @BindView(R.id.tv_sendredpackage_result)
        TextView tv_sendredpackage_result;//结果

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
