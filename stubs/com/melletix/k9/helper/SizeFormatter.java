// Stand-in for K-9 Mail's SizeFormatter: a byte count as readable text.
package com.melletix.k9.helper;

import android.content.Context;
import android.text.format.Formatter;

public class SizeFormatter {
    public static String formatSize(Context context, long size) {
        return Formatter.formatShortFileSize(context, size);
    }
}
