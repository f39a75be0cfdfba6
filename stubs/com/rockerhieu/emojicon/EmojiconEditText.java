// Stand-in for rockerhieu emojicon's EmojiconEditText: an EditText whose emoji are drawn by the
// platform font; typed or pasted emoji keep the emoji size (default: the text size).
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    private int emojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (emojiconSize > 0 && getEditableText() != null) {
            EmojiconHandler.addEmojis(getEditableText(), emojiconSize);
        }
    }

    /** Sets the size of the emoji in pixels. */
    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        if (getEditableText() != null) {
            EmojiconHandler.addEmojis(getEditableText(), emojiconSize);
        }
    }
}
