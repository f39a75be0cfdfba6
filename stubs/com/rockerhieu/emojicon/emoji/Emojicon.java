// Stand-in for rockerhieu emojicon's Emojicon: one emoji of the panel, as the text it puts in.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

    private String emoji;

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emojicon = new Emojicon();
        emojicon.emoji = new String(Character.toChars(codePoint));
        return emojicon;
    }

    public String getEmoji() {
        return emoji;
    }
}
