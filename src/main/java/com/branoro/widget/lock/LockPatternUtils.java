package com.branoro.widget.lock;

import java.util.List;

public class LockPatternUtils {

    /**
     * The string form of a pattern: each dot in drawing order as its digit row * 3 + column, so
     * top-left, top-middle, centre is "014". The same drawing always gives the same string.
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }
}
