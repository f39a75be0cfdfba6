package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.connect.R;
import com.branoro.widget.RichTextView;

/**
 * Rich text message row; adds the RichTextView bound to message_rich.
 */
public class ChatRichTextHolder extends  ChatCellHolder {
    public  RichTextView richTextView;
    public ChatRichTextHolder(View itemView) {
        super(itemView);
        richTextView =(RichTextView)itemView.findViewById(R.id.message_rich);
    }
}
