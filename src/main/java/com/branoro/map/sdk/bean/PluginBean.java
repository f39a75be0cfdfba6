/*
 * Keeps per-process state for plugins and for a shake feature. One lazily created instance holds
 * the latest extras object; getUrlExtras, createExtra, setExtras, setExtrasStr and the
 * three-argument getExtra all replace it, so the last writer wins, and getExtra reports it back in
 * a result object. shakeStart and shakeStop run on the main thread and share the detector and
 * player fields, and each start releases the previous ones first. It also builds scan-login URLs.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.util.ShakeDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin数据实现
 */

public class PluginBean extends BaseBean {

    /**
     * Null until one of the setters or builders runs; getExtra reports failure while it is null.
     */
    private JSONObject mExtras;

    private VersionInfo mNewVersionInfo;

    private String mScanExtras;

    private static PluginBean instance;

    private String openIdentifier;

    private PluginBean(Context context) {
        this.context = context;
    }

    public static PluginBean getInstance(Context context) {
        if (instance == null) {
            instance = new PluginBean(context.getApplicationContext());
            instance.init();
        }
        return instance;
    }

    private void init() {
        afterInject();
    }

    @Override
    protected void afterInject() {
        super.afterInject();
    }

    /**
     * extra在start_url上获取
     */
    public JSONObject getUrlExtras(String url) {
        // Builds the extras from the URL's query string, so start?a=1&b gives {"a":"1","b":""},
        // and a URL with no query gives an empty object.
        mExtras = new JSONObject(getQueryParam(url));
        return mExtras;
    }

    public JSONObject createExtra(Map<String, String> param) {
        mExtras = new JSONObject(param);
        return mExtras;
    }

    /**
     * 解析url参数，返回键值对
     */
    public static Map<String, String> getQueryParam(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        // url must be non-null, because truncateUrlPage trims it before splitting.
        String strUrlParam = truncateUrlPage(url);
        if (TextUtils.isEmpty(strUrlParam)) {
            return mapRequest;
        }

        // Each & piece becomes one entry with key and value kept as written: a=1 maps a to 1, a
        // bare b maps b to an empty string, an empty piece is skipped, a=1=2 keeps only 1, =x maps
        // the empty key to x, and a repeated key keeps its last value.
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            //parse key-value
            String[] arrSplitEqual = strSplit.split("[=]");
            //包含参数值的key-value
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                //可能有字符串参数名称
                if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Returns the text between the first and second ?, so h/p?x=1?y=2 gives x=1; it returns null
     * when there is no ?, when nothing follows it, or when the trimmed URL has at most one
     * character.
     */
    private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        strURL = strURL.trim();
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
     * Replaces the stored extras with param first, so the extra in the answer is exactly param.
     */
    public JSONObject getExtra(Context context, JSONArray mIds, Map<String, String> param) throws JSONException {
        mExtras = new JSONObject(param);
        return getExtra(context, mIds);
    }

    /**
     * MideaPlugin.getExtra接口
     */
    public JSONObject getExtra(Context context, JSONArray mIds) throws JSONException {
        // Succeeds only when mIds has a non-empty first element and extras are stored, returning
        // result true, msg, widgetId and extra; otherwise it returns result false and no extra
        // key, with widgetId empty or the given id.
        JSONObject object = new JSONObject();
        String widgetId = "";
        if (mIds != null) {
            widgetId = mIds.optString(0);

            if (!TextUtils.isEmpty(widgetId) && mExtras != null) {
                object.put("result", true);
                String msg = context.getString(R.string.tips_plugin_get_extra_success);
                object.put("msg", msg);
                object.put("widgetId", widgetId);
                object.put("extra", mExtras);
                return object;
            }
        }

        object.put("result", false);
        String msg = context.getString(R.string.tips_plugin_get_extra_failed);
        object.put("msg", msg);
        object.put("widgetId", widgetId);
        return object;
    }

    /**
     * 设置extra
     */
    public void setExtras(JSONObject extraData) {
        mExtras = extraData;
    }

    /**
     * Empty text is ignored and invalid JSON only prints the error, so in both cases the previous
     * extras stay.
     */
    public void setExtrasStr(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                mExtras = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Time in milliseconds of the last shake acted on; null until the first one. releaseShake does
     * not clear it, so the 1.5 second gap also spans a restart.
     */
    Long mShakeStart;

    ShakeDetector mShakeDetector;

    MediaPlayer mShakePlayer;

    /**
     * Setup runs inline on the main thread or is posted there. It calls shakeStop first, which on
     * the main thread releases any previous player and detector at once, so only one session
     * listens.
     */
    public void shakeStart(final ShakeCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                shakeStop();
                final Context context = MapSDK.getContext();
                float volume = getVolume();
                final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.shake_sound_male);
                mShakePlayer = mediaPlayer;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
                mShakeDetector = new ShakeDetector(context);
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void OnShake() {
                        try {
                            // A shake counts only while the sound is not playing, the detector has
                            // not been released, and at least 1500 ms have passed since the last
                            // counted shake. With shakes at 0, 1000 and 1600 ms, the first and
                            // third count, provided the sound has finished by then.
                            if ((mediaPlayer == null || !mediaPlayer.isPlaying()) && mShakeDetector != null) {
                                if (mShakeStart == null || System.currentTimeMillis() - mShakeStart >= 1500) {
                                    mShakeStart = System.currentTimeMillis();
                                    MLog.d("shake success, play sound, callback");
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                    if (callBack != null) {
                                        callBack.OnShake();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }
                });
                mShakeDetector.start();
            }
        };
        uiThread(runnable, true);
    }

    public void shakeStop() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                releaseShake();
            }
        };
        uiThread(runnable, true);
    }

    /**
     * Current music stream level over its maximum; for example, 5 of 15 gives about 0.33. The
     * float volume keeps the division from truncating to 0.
     */
    final float getVolume() {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int finalLevel = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volume / finalLevel;
    }

    /**
     * Frees both resources and nulls the fields; with the detector null, any later OnShake call
     * does nothing.
     */
    final void releaseShake() {
        if (mShakePlayer != null) {
            mShakePlayer.release();
            mShakePlayer = null;
        }
        if (mShakeDetector != null) {
            mShakeDetector.stop();
            mShakeDetector.destroy();
            mShakeDetector = null;
        }
    }

    public String getOpenIdentifier() {
        return openIdentifier;
    }

    public void setOpenIdentifier(String openIdentifier) {
        this.openIdentifier = openIdentifier;
    }

    public String getScanExtras() {
        return mScanExtras;
    }

    public void setScanExtras(String scanRes) {
        mScanExtras = scanRes;
    }

    public String getScanLoginUrl(String scanRes) {

        try {
            if (!TextUtils.isEmpty(scanRes)) {
                MapUserInfo currentUser = MapSDK.getCurrentUser();
                if (scanRes.contains("?")) {
                    scanRes += "&uid-mip=" + currentUser.getUid() + "&cn=" + currentUser.getName() + "&ssoToken=" + MapSDK.getSsoToken();
                } else {
                    scanRes += "?uid-mip=" + currentUser.getUid() + "&cn=" + currentUser.getName() + "&ssoToken=" + MapSDK.getSsoToken();
                }
            }
        }catch (Exception e){
            MLog.e(e);
        }

        return scanRes;
    }

    public interface ShakeCallBack {
        /**
         * on shake callback
         */
        void OnShake();
    }

    public VersionInfo getNewVersionInfo() {
        return mNewVersionInfo;
    }

    public void setNewVersionInfo(VersionInfo newVersionInfo) {
        mNewVersionInfo = newVersionInfo;
    }
}
