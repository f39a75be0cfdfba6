// Stand-in for rockerhieu emojicon's EmojiconHandler: marks each emoji (code points outside the
// Basic Multilingual Plane, and the BMP symbol blocks) with a size span, so emoji keep the size set
// on the view while the platform font draws them.
package com.rockerhieu.emojicon;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    public static void addEmojis(Spannable text, int emojiSize) {
        for (EmojiSize old : text.getSpans(0, text.length(), EmojiSize.class)) {
            text.removeSpan(old);
        }
        int i = 0;
        while (i < text.length()) {
            int cp = Character.codePointAt(text, i);
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                text.setSpan(new EmojiSize(emojiSize), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += len;
        }
    }

    static boolean isEmoji(int cp) {
        return cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF);
    }

    static final class EmojiSize extends AbsoluteSizeSpan {
        EmojiSize(int size) {
            super(size);
        }
    }
}
