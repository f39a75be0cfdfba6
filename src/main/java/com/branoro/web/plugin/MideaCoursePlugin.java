/*
 * Opens course content for two Cordova actions, using a DownloadBean for local files and a running
 * flag. coursePlayerOnline plays video or audio in VideoPlayActivity and may swap the given url
 * for a local file path. Other content opens in a web page, using a local SCORM path when one
 * exists. courseDownLoad parses the first argument into a Course and starts DownloadActivity
 * unless the bean is already marked running. Neither action calls the callback, and execute
 * returns true for every action, including unknown ones.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.course.bean2.Course;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.ui.DownloadActivity;
import com.branoro.course.ui.VideoPlayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaCoursePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Activity context = cordova.getActivity();
        DownloadBean b = DownloadBean.getInstance(context);
        switch (action) {
            case "coursePlayerOnline":
                try {
                    JSONObject cf = args.getJSONObject(0);
                    String fileId = cf.optString("fileID");
                    String url = cf.optString("url");
                    String type = cf.optString("type");
                    String filename = cf.optString("filename");
                    // A null or empty type becomes "", and lower-casing lets "Video/MP4" match.
                    type = !TextUtils.isEmpty(type) ? type.toLowerCase() : "";
                    boolean video = type.contains("video") || type.contains("audio");
                    if (video) {
                        // When isDownloading reports the fileID, the bean's file path replaces the
                        // url passed in.
                        url = b.isDownloading(fileId) ? b.getFilePath(fileId) : url;
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra(VideoPlayActivity.EXTRA_URL, url);
                        context.startActivity(intent);
                    } else {

                        // An empty SCORM path falls back to the given url.
                        String scormUrl = b.getScormPath(fileId);
                        WebHelper.intent(context).from(From.WEB)
                                .title(filename)
                                .url(!TextUtils.isEmpty(scormUrl) ? scormUrl : url)
                                .start();

                    }

                } catch (Exception e) {
                    // Any failure, such as a missing first argument, is only logged and the caller
                    // gets no callback.
                    MLog.e(e.getMessage());
                }

                break;
            case "courseDownLoad":
                // Setting the flag first makes later calls do nothing until running is set back to
                // false.
                if (!b.isRunning()) {
                    b.setRunning(true);
                    Course fileInfo = new Gson().fromJson(args.optString(0), Course.class);
                    Intent intent = new Intent(context, DownloadActivity.class);
                    intent.putExtra("courseInfo", fileInfo);
                    context.startActivity(intent);
                }
                break;
        }

        return true;

    }

}
