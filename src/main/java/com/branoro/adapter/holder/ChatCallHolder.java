/*
 * Adds the call message layout and its content text to the shared chat row views of
 * ChatCellHolder.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.branoro.connect.R;

public class ChatCallHolder extends ChatCellHolder {
    public TextView contentView;
    public View callLayout;
    public ChatCallHolder(View itemView) {
        super(itemView);
        callLayout = itemView.findViewById(R.id.call_layout);
        contentView = (TextView) itemView.findViewById(com.branoro.wrap.R.id.content);
    }
}
