/*
 * Adds a text view to the shared chat row views for group notice rows.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.branoro.wrap.R;

public class ChatGroupNoticeHolder extends  ChatCellHolder {
    public TextView dateTimeView4;
    public TextView textView;
    public ChatGroupNoticeHolder(View itemView) {
        super(itemView);
        // Uses the same id as the inherited dateTimeView, so both fields hold the same view.
        dateTimeView4 = (TextView)itemView.findViewById(R.id.date_time);
        textView = (TextView)itemView.findViewById(com.branoro.R.id.text);
    }
}
