/*
 * doInBackground runs unzip off the main thread, using the zip and target paths that DownloadBean
 * gives for the course's file ID. It returns TRUE on success or FALSE on an IOException. On the
 * main thread, finishExtract posts the course's GroupEvent only for TRUE.
 */
package com.branoro.course.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.branoro.course.bean.DownloadBean;
import com.branoro.course.bean2.CourseEntity;
import com.branoro.course.event.CourseEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded course zip into its directory (DownloadBean.getDirPath), where scorm.xml
 * names the start page. The result is TRUE when every entry was written.
 */
public class UnzipTask extends AsyncTask<Object, Integer, Object> {

    private final Context context;
    private final CourseEntity entity;

    public UnzipTask(Context context, CourseEntity entity) {
        // Holds the application context, so a running task does not keep an activity.
        this.context = context.getApplicationContext();
        this.entity = entity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        DownloadBean bean = DownloadBean.getInstance(context);
        File dir = new File(bean.getDirPath(entity.getFileID()));
        try {
            unzip(new File(bean.getFilePath(entity.getFileID())), dir);
            return Boolean.TRUE;
        } catch (IOException e) {
            Log.e("UnzipTask", "unzip failed", e);
            return Boolean.FALSE;
        }
    }

    public static void unzip(File zip, File dir) throws IOException {
        // Canonical root with a trailing separator, so a sibling directory such as dir2 does not
        // pass as being inside dir.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // entries may not leave the target directory
                if (!target.getCanonicalPath().startsWith(root)) {
                    // A name such as ../x resolves outside root, and throwing here stops the whole
                    // unzip.
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip need not contain directory entries, so each file's parent directory is
                // created here.
                target.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    // ZipInputStream returns -1 at the end of the current entry, not the archive,
                    // so this loop copies one file.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread; the cast holds because doInBackground returns only Boolean
        // values.
        finishExtract((Boolean) o);
    }

    /**
     * Tells the course list that the course can now be opened.
     */
    protected void finishExtract(Boolean b) {
        if (Boolean.TRUE.equals(b)) {
            EventBus.getDefault().post(new CourseEvents.GroupEvent(entity));
        }
    }
}
