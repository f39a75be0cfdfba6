package com.branoro.common.sdk.util;

import android.os.Environment;

import com.branoro.utils.FileUtil;

public class StorageUtils {

    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A byte count as text, e.g. 1536 gives "1.50K". */
    public static String size(long size) {
        return FileUtil.formatFileSize(size);
    }
}
