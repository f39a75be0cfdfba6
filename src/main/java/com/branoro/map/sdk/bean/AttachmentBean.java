/*
 * Starts attachment downloads through the system DownloadManager and reacts to their outcome. One
 * lazily created instance keeps the DownloadManager and a set of the ids it enqueued. Both
 * downloadFile overloads add to that set, and isValidDownloadId checks it. queryDownloadStatus,
 * given an id, opens a finished file in a viewer or removes a failed download. The saved file name
 * comes from a Content-Disposition header or from the URL's last path segment.
 */
package com.branoro.map.sdk.bean;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.map.R;
import com.branoro.map.sdk.MapSDK;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AttachmentBean extends BaseBean {

    /**
     * Ids returned by enqueue for downloads started here; created in afterInject, so it exists
     * once getInstance returns, and failed downloads are taken out of it in queryDownloadStatus.
     */
    Set<Long> downloadIdSet;

    DownloadManager downloadManager;

    private static AttachmentBean instance;

    private Context context;

    private AttachmentBean(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only, keeping the application context rather than the
     * caller's; the context passed on later calls is ignored.
     */
    public static AttachmentBean getInstance(Context context) {
        if (instance == null) {
            instance = new AttachmentBean(context.getApplicationContext());
            // init must run before any download method, because it sets downloadManager and
            // downloadIdSet.
            instance.init();
        }
        return instance;
    }


    private void init() {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        afterInject();
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        downloadIdSet = new HashSet<>();
    }


    /**
     * 使用系统下载管理器下载附件
     */
    public void downloadFile(String url, String cookie, String contentDisposition) {

        // A null or empty url does nothing. The title and the file name in the public Downloads
        // folder both come from contentDisposition, falling back to UnKnownFile, and a non-empty
        // cookie is sent with the request.
        if (!TextUtils.isEmpty(url)) {
            String remoteFileName = getRemoteFileName(contentDisposition);
            String info = String.format(context.getString(R.string.attachment_download_begin), remoteFileName);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                    DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(remoteFileName);
            // Keeps the progress notification shown while the download runs.
            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            request.setVisibleInDownloadsUi(true);
            //sdcard的目录下的download文件夹
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, remoteFileName);
            if (!TextUtils.isEmpty(cookie)) {
                request.addRequestHeader("Cookie", cookie);
            }
            // 加入下载队列
            long downloadId = downloadManager.enqueue(request);
            // Remembering the id lets isValidDownloadId accept it later.
            downloadIdSet.add(downloadId);
        }
    }

    public void downloadFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();
            String pattern = context.getString(R.string.attachment_download_begin);
            String info = String.format(pattern, lastPathSegment);
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                    DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(lastPathSegment);
            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            request.setVisibleInDownloadsUi(true);
            //sdcard的目录下的download文件夹
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, lastPathSegment);
            String cookie = CookieManager.getInstance().getCookie(uri.getHost());
            if (!TextUtils.isEmpty(cookie)) {
                request.addRequestHeader("Cookie", cookie);
            }
            // 加入下载队列
            long downloadId = downloadManager.enqueue(request);
            downloadIdSet.add(downloadId);
        }

    }

    /**
     * True only for a positive id that was enqueued here and not removed after a failure.
     */
    public boolean isValidDownloadId(long downloadId) {
        return downloadIdSet.contains(downloadId) && downloadId > 0;
    }


    /**
     * Looks up one download by id and acts on its status: paused, pending and running do nothing,
     * a successful one is shown and opened, and a failed one is removed. Any exception is logged,
     * and the cursor is closed in every case.
     */
    public void queryDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            // An id that DownloadManager does not know gives no row, so nothing happens.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                String localFilename = c.getString(columnIndex);
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        //正在下载，不做任何事情
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成，打开下载的文件

                        File file = new File(localFilename);
                        // Nothing is shown if the file was deleted after the download finished.
                        if (file.exists()) {
                            String pattern = context.getString(R.string.attachment_download_successfully);
                            String fileName = file.getName();
                            String text = String.format(pattern, fileName, file.getPath());
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The MIME type comes from the extension, so report.pdf gives pdf and
                            // then application/pdf; a name without an extension yields an empty
                            // one.
                            String extensionName = getExtensionName(localFilename);
                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
                            Uri uri = FileProvider7.getUriForFile(context, new File(localFilename));
                            // From Android 7 a file URI can't be handed to another app, so the
                            // viewer needs a read grant on the content URI from FileProvider7.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setDataAndType(uri, type);
                            // NEW_TASK lets startActivity succeed when the context used is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MapSDK.getContext().startActivity(intent);
                        }

                        break;
                    case DownloadManager.STATUS_FAILED:
                        //清除已下载的内容
                        try {
                            // Drops the download and its partial data from DownloadManager, and
                            // forgets the id so isValidDownloadId rejects it from now on.
                            downloadManager.remove(downloadId);
                            downloadIdSet.remove(downloadId);

                            File cfile = new File(localFilename);
                            String cfileName = cfile.getName();
                            String cfailed = context.getString(R.string.attachment_download_failed);
                            String ctext = String.format(cfailed, cfileName);
                            Toast.makeText(context, ctext, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            MLog.e(e.getLocalizedMessage());
                        }
                        break;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (c != null)
                c.close();
        }

    }

    /**
     * Returns the text after the last dot, or an empty string for null, empty, dotless or
     * dot-ended names: /sdcard/Download/a.tar.gz gives gz, and a. gives an empty string.
     */
    private String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }


    /**
     * Pulls the file name from a Content-Disposition value; a null or empty value, or one not
     * starting with attachment; exactly, yields UnKnownFile.
     */
    private String getRemoteFileName(String header) {
        String fileName = "UnKnownFile";
        if (TextUtils.isEmpty(header) || !header.startsWith("attachment;")) {
            return fileName;
        }
        // Quoted form: for attachment; filename="report.pdf" the name runs from just after =" to
        // the next quote, giving report.pdf; with no closing quote it runs to the end.
        String value = "=\"";
        int start = header.indexOf(value);
        int end;
        if (start >= 0) {
            start += value.length();
            end = header.indexOf('"', start);
        } else {
            // unquoted: filename=name.ext, up to the next parameter
            start = header.indexOf('=');
            if (start < 0) {
                return fileName;
            }
            start++;
            // For attachment; filename=a/b.txt; size=3 this cuts at the ; and yields a/b.txt.
            end = header.indexOf(';', start);
        }
        fileName = header.substring(start, end >= 0 ? end : header.length()).trim();
        // Keeps only what follows the last / or \, so a/b.txt becomes b.txt and no directory part
        // reaches setDestinationInExternalPublicDir.
        fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            return "UnKnownFile";
        }
        try {
            if (fileName.startsWith("=?UTF8?B?") && fileName.endsWith("?=")) {
                String fileNameBase64 = fileName.substring(fileName.indexOf("=?UTF8?B?") + "=?UTF8?B?".length(), fileName.lastIndexOf("?="));
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return fileName;
    }
}
