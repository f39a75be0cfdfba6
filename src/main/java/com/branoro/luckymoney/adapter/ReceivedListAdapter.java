/*
 * Shows a user's received entries, one row each. A row has the sender's display name and head
 * image, the per-unit amount with a currency string, a shortened timestamp, and an icon shown only
 * for type 1. Rows reuse a ButterKnife-bound ViewHolder kept as the view tag. Both date formats
 * are created once per adapter and use the default locale and time zone.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.ReceivedItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ReceivedListAdapter extends ListDataAdapter<ReceivedItem> {

    Context appContext;
    LayoutInflater inflater;
    CommonApplication commonApp;
    SimpleDateFormat parseFormat, displayFormat;

    public ReceivedListAdapter(Context context) {
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(appContext);
        commonApp = (CommonApplication) context.getApplicationContext();
        // Stored times follow the full year-to-seconds pattern; the display form drops the year
        // and seconds and keeps month-day hour:minute.
        displayFormat = new SimpleDateFormat("MM-dd HH:mm");
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_lm_listitem_receiveddir, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ReceivedItem item = getItem(position);
        if (item != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same
            // whether or not the item is type 1.
            viewHolder.iv_receive_isping.setVisibility(item.getType() == 1 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.tv_redpackage_time.setText(formatTime(item.getCreateTime()));
            // StringUtil.formatDecimal formats the unit amount, and the currency string resource
            // is appended directly after it with no separator.
            viewHolder.tv_redpackage_count.setText(StringUtil.formatDecimal(item.getUnitAmount()) + appContext.getString(R.string.lm_yuan));
            // The same jid keys both the display-name lookup and the head image load below.
            String nickName = commonApp.getNickName(item.getJid());
            if (!TextUtils.isEmpty(nickName)) {
                viewHolder.tv_redpackage_name.setText(nickName);
            } else {
                // Clearing the name matters because a recycled row would otherwise keep the
                // previous entry's name.
                viewHolder.tv_redpackage_name.setText("");
            }
            commonApp.loadHeadImage(viewHolder.lm_listitem_recdi, item.getJid(), "");
        }
        return convertView;
    }

    /**
     * Parses with the full pattern and reformats with the short one. On a ParseException it prints
     * the stack trace and returns an empty string, so an unparsable time shows a blank field
     * instead of breaking the row.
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
        @BindView(R.id.lm_listitem_recdir_name)
        TextView tv_redpackage_name;
        @BindView(R.id.lm_listitem_recdir_money)
        TextView tv_redpackage_count;
        @BindView(R.id.lm_listitem_recdir_time)
        TextView tv_redpackage_time;
        @BindView(R.id.iv_receive_isping)
        ImageView iv_receive_isping;
        @BindView(R.id.lm_listitem_recdi)
        ImageView lm_listitem_recdi;//红包头像

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
