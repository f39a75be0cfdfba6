/*
 * Adds the emoji-capable message text view, found by com.branoro.wrap.R.id.message_emoji, to the
 * shared chat row views.
 */
package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.wrap.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class ChatEmojiTextHolder extends ChatCellHolder {
    public EmojiconTextView emojiView;
    public ChatEmojiTextHolder(View itemView) {
        super(itemView);
        emojiView = (EmojiconTextView)itemView.findViewById(R.id.message_emoji);
    }
}
