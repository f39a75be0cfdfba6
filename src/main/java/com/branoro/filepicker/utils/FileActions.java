/*
 * open and shareFile each build an intent from a FileProvider7 content URI and the type from
 * mimeType. start then shows that intent through a chooser titled with the file name.
 */
package com.branoro.filepicker.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.branoro.common.sdk.util.FileProvider7;

import java.io.File;

/**
 * Hands a picked file to another app: open it (ACTION_VIEW) or share it (ACTION_SEND), by its MIME
 * type and through the app's FileProvider.
 */
public class FileActions {

    public static void open(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider7.getUriForFile(context, file), mimeType(file));
        start(context, intent, file);
    }

    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider7.getUriForFile(context, file);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        start(context, intent, file);
    }

    private static void start(Context context, Intent intent, File file) {
        // Lets the receiving app read the content URI; NEW_TASK allows starting from a
        // non-activity context. If no app can handle the intent, the error is only printed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, file.getName());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    static String mimeType(File file) {
        String ext = FileUtils.getExtension(file.getName());
        String type = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
