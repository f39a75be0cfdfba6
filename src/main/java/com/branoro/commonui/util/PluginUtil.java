/*
 * Process-wide singleton holding state that callers share through it: extras as JSON, user,
 * service, scan and login fields, and one active shake session. Extras are overwritten by
 * whichever of getUrlExtras, createExtra, the three-argument getExtra, setExtras or setExtrasStr
 * ran last, and are read by getExtra and getExtras. shakeStart and shakeStop post to the calling
 * thread's Looper and share a player and detector that releaseShake frees. saveImageToGallery
 * downloads, stores and registers an image on a worker thread, then calls back.
 */
package com.branoro.commonui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.branoro.commonui.R;
import com.branoro.map.sdk.util.ShakeDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUtil {

    /**
     * Used only by getVolume to reach the AudioManager; saveImageToGallery uses its own context
     * parameter.
     */
    private Context context;
    ShakeDetector mShakeDetector;
    /**
     * Time of the last accepted shake. releaseShake does not reset it, so the 1500 ms gap also
     * applies across sessions.
     */
    Long mShakeStart;
    MediaPlayer mShakePlayer;
    private JSONObject mExtras;
    private String mServiceName;
    private String openIdentifier;
    private String mScanExtras;
    private Map<String, String> mUserMap;
    private String uid;
    private String ssoToken;
    private String cn;

    private static PluginUtil pluginUtil;

    private PluginUtil(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for the life of the process; later arguments are
     * ignored.
     */
    public static PluginUtil getInstance(Context context) {
        if (pluginUtil == null) {
            pluginUtil = new PluginUtil(context);
        }
        return pluginUtil;
    }

    /**
     * 将url中的参数解析为extras
     *
     * @param url
     * @return
     */
    public JSONObject getUrlExtras(String url) {
        // For example, "p?a=1&b" gives {"a":"1","b":""}.
        mExtras = new JSONObject(getQueryParam(url));
        return mExtras;
    }

    public JSONObject createExtra(Map<String, String> map) {
        mExtras = new JSONObject(map);
        return mExtras;
    }

    /**
     * 通过URL获取地址栏的参数
     *
     * @param url
     * @return
     */
    private static Map<String, String> getQueryParam(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlparam = truncateUrlPage(url);
        if (TextUtils.isEmpty(strUrlparam)) {
            return mapRequest;
        }
        // Pairs are split on '&' and then on '='. Only the text between the first and second '='
        // is kept, so "a=1=2" maps a to "1". Empty segments such as "&&" are skipped, and a
        // repeated key keeps its last value.
        String[] arrayParamter = strUrlparam.split("[&]");
        for (String strSplit : arrayParamter) {
            String[] arrayParamters = strSplit.split("[=]");
            if (arrayParamters.length > 1) {
                mapRequest.put(arrayParamters[0], arrayParamters[1]);
            } else {
                if (!"".equals(arrayParamters[0])) {
                    mapRequest.put(arrayParamters[0], "");
                }
            }
        }
        return mapRequest;
    }

    private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        strURL = strURL.trim();
        // Returns the text between the first and second '?'. It returns null when there is no '?',
        // when nothing follows it, or when the trimmed string is a lone "?". A "#..." fragment
        // stays attached to the last value.
        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 获取入参字段
     *
     * @param arrays
     * @return
     * @throws JSONException
     */
    public JSONObject getExtra(final Context mContext, JSONArray arrays, Map<String, String> extras) throws JSONException {
        // The given map becomes the stored extras, so later getExtras calls see it too.
        mExtras = new JSONObject(extras);
        return getExtra(mContext, arrays);
    }

    public JSONObject getExtras() {
        return mExtras;
    }

    public JSONObject getExtra(final Context mContext, JSONArray arrays) throws JSONException {
        JSONObject json = new JSONObject();
        String widgetId = "";
        if (arrays != null) {
            // optString returns "" for a missing element. Success needs a non-empty widget id and
            // non-null extras, and a failure still echoes the id, which is "" when arrays is null.
            widgetId = arrays.optString(0);
            if (!TextUtils.isEmpty(widgetId) && mExtras != null) {
                json.put("result", true);
                json.put("msg", "Get extra success");
                json.put("widgetId", widgetId);
                json.put("extra", mExtras);
                return json;
            }
        }
        json.put("result", false);
        json.put("msg", "Get extra failed");
        json.put("widgetId", widgetId);
        return json;
    }

    public void setExtras(JSONObject extras) {
        mExtras = extras;
    }

    public void setExtrasStr(String extrasstr) {
        // An empty string, or text that is not valid JSON, leaves the previous extras in place.
        if (!TextUtils.isEmpty(extrasstr)) {
            try {
                mExtras = new JSONObject(extrasstr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void shakeStart(final Activity activity, final ShakeCallBack callBack) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the main thread. The setup runs later on that same thread.
        Handler handler1 = new Handler();
        handler1.post(new Runnable() {
            @Override
            public void run() {
                // Frees any earlier session first, so at most one player and one detector are
                // held.
                releaseShake();
                // getVolume's 0..1 ratio makes the shake sound follow the music stream's current
                // level.
                final float volume = getVolume();
                final MediaPlayer player = MediaPlayer.create(activity, R.raw.shake_sound_male);
                // Stored so that releaseShake can free it; the listener keeps using its own local
                // copy.
                mShakePlayer = player;
                player.setVolume(volume, volume);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                    }
                });
                mShakeDetector = new ShakeDetector(activity);
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @TargetApi(17)
                    @Override
                    public void OnShake() {
                        try {
                            // Shakes are ignored while the sound from the previous accepted shake
                            // is still playing.
                            if (player != null && player.isPlaying()) {
                                return;
                            }
                            if (activity == null || activity.isFinishing()) {
                                if (player != null) {
                                    player.release();
                                }
                                // A finishing activity ends the session from inside the callback,
                                // so no further shakes are delivered for it.
                                releaseShake();
                                return;
                            }
                            if (mShakeDetector == null) {
                                return;
                            }
                            // 两次摇动间隔至少1500毫秒
                            if (mShakeStart == null || (System.currentTimeMillis() - mShakeStart) >= 1500) {
                                mShakeStart = System.currentTimeMillis();
                                if (player != null) {
                                    player.start();
                                }
                                if (callBack != null) {
                                    callBack.OnShake();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mShakeDetector.start();
            }
        });
    }

    public interface ShakeCallBack {
        void OnShake();
    }

    public void shakeStop() {
        // Posted to the caller's Looper like shakeStart, so when both are called from the same
        // thread, a stop runs after a start that was posted earlier.
        Handler handler1 = new Handler();
        handler1.post(new Runnable() {
            @Override
            public void run() {
                releaseShake();
            }
        });
    }

    final float getVolume() {
        final AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final float currentVolumeIndex = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float maxVolumeIndex = (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Current over maximum music-stream index; for example, 5 of 15 gives about 0.33 for
        // MediaPlayer.setVolume.
        return currentVolumeIndex / maxVolumeIndex;
    }

    final void releaseShake() {
        if (mShakePlayer != null) {
            mShakePlayer.release();
            mShakePlayer = null;
        }
        if (mShakeDetector != null) {
            mShakeDetector.stop();
            // The detector is stopped before it is destroyed. Nulling the field makes an OnShake
            // already in progress return at its mShakeDetector check.
            mShakeDetector.destroy();
            mShakeDetector = null;
        }
    }

    /**
     * 需传递的用户信息
     */
    public Map<String, String> getUserMap() {
        return mUserMap;
    }

    public void setUserMap(Map<String, String> mUserMap) {
        this.mUserMap = mUserMap;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public String getOpenIdentifier() {
        return openIdentifier;
    }

    public void setOpenIdentifier(String identifier) {
        this.openIdentifier = identifier;
    }

    /**
     * 扫一扫需要的额外参数
     */
    public String getScanExtras() {
        return mScanExtras;
    }

    public void setScanExtras(String mScanExtras) {
        this.mScanExtras = mScanExtras;
    }

    public String getScanLoginUrl(String originUrl) {
        try {
            if (!TextUtils.isEmpty(originUrl)) {
                // Appends with '&', so originUrl is expected to already carry a query. For
                // example, "a?x=1" becomes "a?x=1&uid-mip=u1&cn=c&ssoToken=t". The values are not
                // URL-encoded, and an unset field appears as the text "null".
                originUrl = originUrl + "&uid-mip=" + uid + "&cn=" + cn + "&ssoToken=" + ssoToken;
                return originUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty originUrl is returned unchanged.
        return originUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    /**
     * 保存图片到相册
     *
     * @param url
     */
    public void saveImageToGallery(final Context context, final String url, final SaveGalleryCallback callback) {
        // Runs on a new thread because Glide's get() blocks until the image has loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Integer.MIN_VALUE for both sizes is Glide's original-size value, so the
                    // bitmap is not scaled.
                    Bitmap img = Glide.with(context).load(url)
                            .asBitmap()
                            .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                    File appDir = new File(Environment.getExternalStorageDirectory(), "MideaDownload");
                    if (!appDir.exists()) {
                        // mkdir creates only this one level under the external storage root.
                        appDir.mkdir();
                    }
                    // The current time in milliseconds gives each save its own name, unless two
                    // saves fall in the same millisecond.
                    String fileName = "common_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(appDir, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        // Closed in finally so the stream is released even if compress or flush
                        // throws.
                        fos.close();
                    }

                    // 其次把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            file.getAbsolutePath(), fileName, "Download from " + url);

                    // 最后通知图库更新
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on the worker thread after both success and failure, without saying
                    // which one happened.
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            }
        }).start();
    }

    public interface SaveGalleryCallback {
        void onResult();
    }
}
