/*
 * Adds the bulletin text and sender views to the shared chat row views.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.branoro.wrap.R;

public class ChatGroupBulletinHolder extends ChatCellHolder {
    public TextView dateTimeView3;
    public TextView textView;
    public TextView fromView;
    public TextView readStateView2;
    public ChatGroupBulletinHolder(View itemView) {
        super(itemView);
        // Looks up the same ids as the inherited dateTimeView and readStateView, so dateTimeView3
        // and readStateView2 hold those same views.
        dateTimeView3 = (TextView)itemView.findViewById(R.id.date_time);
        textView = (TextView)itemView.findViewById(com.branoro.R.id.text);
        fromView = (TextView)itemView.findViewById(com.branoro.connect.R.id.from);
        readStateView2 = (TextView) itemView.findViewById(com.branoro.connect.R.id.message_read_state);
    }
}
