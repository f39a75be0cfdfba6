/*
 * Exposes native crypto, preference storage, app-version, analytics, login-token and camera-driven
 * capture features to web pages as Cordova actions, all dispatched by action string in execute.
 * Synchronous actions answer their CallbackContext at once. Actions that launch an activity park
 * the context in mCallbackContext and answer later from onActivityResult, matched by request code.
 * Camera actions first go through requestPermissions and launch the capture screen only when
 * permission is granted. Identity and bank-card capture hand their result back through a cache
 * file that onActivityResult reads with readFile and then deletes, while login runs over EventBus
 * through the nested WToken helper.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.web.WebAidlManger;
import com.branoro.web.crypto.util.AesCrypto;
import com.branoro.web.crypto.util.RsaCrypto;
import com.branoro.wrap.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaFinancePlugin extends CordovaPlugin {

    /**
     * Request codes let onActivityResult tell which launched screen is returning; 100 and 110 are
     * named here, while the identity and bank-card flows use the literals 101 and 102.
     */
    private static final int START_LIVEDETECT = 100;
    private static final int OPENPAYPAGE = 110; // 打开支付页面

    /**
     * Holds the context of the latest action that launches an activity, for onActivityResult to
     * answer; each such action overwrites it, so only the most recent caller receives a result.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every crypto branch reads its inputs from the first argument object, where optString
        // yields an empty string for missing fields; any exception is reported as an error with an
        // empty message.
        if (TextUtils.equals(action, "AESEncrypt")) {
            try {
                JSONObject json = args.optJSONObject(0);
                String result = AesCrypto.encrypt(json.optString("key"), json.optString("iv"), json.optString("data"));
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "AESDecrypt")) {
            try {
                JSONObject json = args.optJSONObject(0);
                String result = AesCrypto.decrypt(json.optString("key"), json.optString("iv"), json.optString("data"));
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "RSAEncrypt")) {
            try {
                JSONObject json = args.optJSONObject(0);
                // RSA calls take the key from getRSAPublicKey, so the key follows the running
                // package name rather than anything the page sends.
                String result = RsaCrypto.encrypt(getRSAPublicKey(), json.optString("data"));
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "RSADecrypt")) {
            try {
                JSONObject json = args.optJSONObject(0);
                String result = RsaCrypto.decrypt(getRSAPublicKey(), json.optString("data"));
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getSecurityKeyUrl")) {
            try {
                JSONObject json = args.optJSONObject(0);
                String baseUrl = json.optString("baseUrl");
                String keygroup = json.optString("keygroup");
                String keyversion = json.optString("keyversion");

                // The key group and key version literals are chosen by the same debug test as the
                // RSA key, so all three come from one matching set.
                String asymmkeygroup = isDebugMode() ? "10001" : "100000";
                String asymmkeyversion = isDebugMode() ? "1467264864886" : "1470624475451";
                String publicKey = getRSAPublicKey();
                // The source is sent twice: in clear, and RSA-encrypted as the signature.
                String source = getRandomSource();
                String signature = RsaCrypto.encrypt(publicKey, source);

                StringBuffer url = new StringBuffer();
                url.append(baseUrl)
                        .append("?" + "asymmkeygroup=" + asymmkeygroup)
                        .append("&" + "asymmkeyversion=" + asymmkeyversion)
                        .append("&" + "source=" + source)
                        .append("&" + "signature=" + URLEncoder.encode(signature, "UTF-8"))
                        .append("&" + "keygroup=" + keygroup)
                        .append("&" + "keyversion=" + keyversion)
                ;

                callbackContext.success(url.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "saveJson")) {
            try {
                String name = args.optString(0);
                String json = args.optString(1);
                Context context = cordova.getActivity().getBaseContext();
                // Values live in a private preferences file named after the package, shared by
                // saveJson and getJson; saving under an existing name replaces the old value, and
                // apply writes to disk asynchronously.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sharedPreferences.edit().putString(name, json).apply();
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getJson")) {
            try {
                String name = args.optString(0);
                Context context = cordova.getActivity().getBaseContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // A name never saved yields an empty string rather than an error.
                callbackContext.success(sharedPreferences.getString(name, ""));
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getVersionInfo")) {
            try {
                IApplication application = WebAidlManger.getInterface().getIApplication();
                VersionInfo versionInfo = application.getVersionInfo();
                JSONObject data = new JSONObject();
                data.put("curBuild", application.getAppBuild());
                data.put("curVersion", application.getAppVersion());
                // newVersion and newBuild are added only when an update is reported, so their
                // absence means either no newer version or no version info at all.
                if (versionInfo != null && versionInfo.hasNewVersion()) {
                    data.put("newVersion", versionInfo.getVersion());
                    data.put("newBuild", versionInfo.getBuildNo());
                }
                callbackContext.success(data);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getUpdateAppTask") || TextUtils.equals(action, "updateApp")) {
			try {
				WebAidlManger.getInterface().getIApplication().postUpdateAppEvent();
				callbackContext.success();
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("");
			}
			return true;
		} else if (TextUtils.equals(action, "uploadUserActionData")) {
            try {
                String eventName = args.optString(0);
                // Only RemoteException from the remote analytics call is caught here; the event
                // name is passed through as given.
                WebAidlManger.getInterface().getICountly().h5ExtraAction(eventName);
                callbackContext.success();
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error("report h5action error");
            }
            return true;
        } else if (TextUtils.equals(action, "bioassay")) {
            // Stored before the permission prompt because the detection result arrives later in
            // onActivityResult under START_LIVEDETECT.
            mCallbackContext = callbackContext;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean enabled) {
                    if(enabled){
                        Intent intent = new Intent();
                        // Settings bundle handed to the detection screen under the
                        // comprehensive_set extra, here turning its sound off.
                        Bundle comprehensive_set = new Bundle();
                        comprehensive_set.putBoolean("openSound", false);
                        intent.putExtra("comprehensive_set", comprehensive_set);

                        // The target activity is addressed by class name string, so it must be
                        // declared in the app manifest or the launch fails inside this callback.
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.livedetect.LiveDetectActivity");
                        intent.setComponent(componentName);

                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, START_LIVEDETECT);
                    }else{
                        // On denial nothing is sent to the stored callback; the user only sees a
                        // toast.
                        ToastBean.getInstance().showToast(R.string.permission_camera_failed);
                    }
                }
            });
            return true;
        } else if (TextUtils.equals("openPayPage", action)) {
            mCallbackContext = callbackContext;
            if(args != null && args.length() > 0) {
                JSONObject json = args.optJSONObject(0);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setUrl(json.optString("url"));
                h5WalletInfo.setMethod(json.optString("method"));
                try {
                    String jsonParams = json.optString("params");
                    // Params arrive as a JSON string. Each key with a non-empty value becomes
                    // key=value joined by ampersands, e.g. {"a":"1","b":"","c":"x"} gives a=1&c=x.
                    // Values are not URL-encoded.
                    if(h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(jsonParams)) {
                        StringBuilder sb = new StringBuilder();
                        JSONObject jsonObject = new JSONObject(jsonParams);
                        for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                            String key = (String) iterator.next();
                            if(!TextUtils.isEmpty(key)){
                                String jsonData = jsonObject.optString(key);
                                if(!TextUtils.isEmpty(jsonData)){
                                    sb.append(key).append("=").append(jsonData).append("&");
                                }
                            }
                        }
                        // Drops the trailing ampersand left by the loop.
                        String keyValue = sb.substring(0, sb.length()-1);
                        // The method is compared case-insensitively: POST puts the pairs in the
                        // body through setParams, GET appends them after a question mark to the
                        // url, and any other method leaves them out.
                        if(TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post")){
                            h5WalletInfo.setParams(keyValue);
                        } else if(TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get")){
                            h5WalletInfo.setUrl(h5WalletInfo.getUrl() + "?" +keyValue);
                        }
                    }
                }catch (Exception e){
                    MLog.e(e);
                }finally {
                    // Placed in finally so the wallet page opens even when parameter building
                    // throws, for example on malformed params JSON; it then uses the url as given.
                    Intent intent = WebHelper.intent(cordova.getWebActivity())
                            .from(From.WEB_WALLET)
                            .h5WalletInfo(h5WalletInfo)
                            .title(null)
                            .get();
                    this.cordova.startActivityForResult(this, intent, OPENPAYPAGE);
                }
            }
            return true;
        } else if(TextUtils.equals("discernIDcard", action)){
            mCallbackContext = callbackContext;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean enabled) {
                    if(enabled){
                        Intent intent = new Intent();
                        // Identity capture uses request code 101, and onActivityResult reads its
                        // result from a cache file rather than from the result intent.
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.IdCardActivity");
                        intent.setComponent(componentName);
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 101);
                    }else{
                        ToastBean.getInstance().showToast(R.string.permission_camera_failed);
                    }
                }
            });
            return true;
        } else if(TextUtils.equals("discernBank", action)){
            mCallbackContext = callbackContext;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean enabled) {
                    if(enabled){
                        Intent intent = new Intent();
                        // Bank-card capture uses request code 102 with the same file-based
                        // handoff.
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.BankMainActivity");
                        intent.setComponent(componentName);
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 102);
                    }else{
                        ToastBean.getInstance().showToast(R.string.permission_camera_failed);
                    }
                }
            });
            return  true;
        } else if(TextUtils.equals("userLogin", action)) {
            // The new instance is kept reachable by its EventBus registration and answers the page
            // when a token arrives.
            new WToken(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Bridges one login request to EventBus: constructing it registers, stores the callback and
     * posts a start event, and the first WTokenEvent delivered on the main thread answers the
     * page.
     */
    public static class WToken {
        private CallbackContext callbackContext;

        public WToken(CallbackContext callbackContext) {
            // Registering before posting means a token posted synchronously in response to the
            // start event still reaches this instance.
            EventBus.getDefault().register(this);
            this.callbackContext = callbackContext;
            EventBus.getDefault().post(new WTokenStartEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenEvent wTokenEvent) {
            callbackContext.success(wTokenEvent.getToken());
            // Clearing the context and unregistering makes the first token the only answer; later
            // WTokenEvents no longer reach this instance.
            callbackContext = null;
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenStartEvent wTokenEvent) {}
    }


    /**
     * Returns one of two fixed public-key strings, chosen by isDebugMode.
     */
    private String getRSAPublicKey() {
        if (isDebugMode()) {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCc3gv4N+wMpVNZDsFeAsIrFGrPL6p5HVN+8fHiB+Oq6sVT5czvwPLPTgA2VR7dFBg3ngSmlZrfoz5X9jPnblqJ2pDQEkNjqDpXLP6hpBV4zJg7dgBe4LFE92akbeKOvXaEcE2su+1tddDMxSi97oyjJapZB1st8EYorbjjnNhTWwIDAQAB";
        }
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoQVGC10RGfxeIUiadDzT6+2ueqOGbbSt4pM4VJzfTxuPTFlSI+8EbB5suqIDan73pJ4fDa3gyYCx4VM5VYYKhyGlNbFEeUhPbJVeUHUAN48XF0LaC318GmiEfgIgLeuk/N3fRXCE5o3sxkXEOuhLYH1+ljV/wfvN8JR4rAZHLqwIDAQAB";
    }

    /**
     * Debug mode means the running package name contains .test anywhere in it.
     */
    private boolean isDebugMode() {
        return cordova.getActivity().getPackageName().contains(".test");
    }

    /**
     * Builds the current millisecond count followed by three characters drawn by SecureRandom from
     * 36 lowercase letters and digits, e.g. the count then k3x, giving 46656 possible suffixes
     * within one millisecond.
     */
    private static String getRandomSource() {
        SecureRandom rm = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        sb.append(System.currentTimeMillis());
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 3; i++) {
            int index = rm.nextInt(str.length());
            char c = str.charAt(index);
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Skipped when no callback was stored. On RESULT_OK FinanceEvent.handleResult converts the
        // result intent; any other code sends a JSON error with isSuccess false and errCode 1,
        // serialized to a string.
        if (requestCode == START_LIVEDETECT && mCallbackContext != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mCallbackContext.success(FinanceEvent.handleResult(intent));
                    break;
                default:
                    JSONObject data = new JSONObject();
                    try {
                        data.put("isSuccess", false);
                        data.put("message", "检测失败");
                        data.put("errCode", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallbackContext.error(data.toString());
            }
            // Posts a FinanceEvent through a throwaway subscriber that unregisters itself on
            // receipt, so any other FinanceEvent subscribers receive it after each detection
            // result.
            new LiveDetect();
        } else if (requestCode == OPENPAYPAGE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (intent != null) {
                        String returnUrl = intent.getStringExtra("retrun_url");
                        if (TextUtils.isEmpty(returnUrl)) {
                            mCallbackContext.error("获取失败");
                            return;
                        }
                        mCallbackContext.success(returnUrl);
                    } else {
                        mCallbackContext.error("获取失败");
                    }
                    break;
                default:
                    mCallbackContext.error("获取失败");
            }
        } else if(requestCode == 101){
            try{
                // The capture screen's result is read from this cache file, returned, and then
                // deleted so a later capture cannot pick up a stale result.
                File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                String result = readFile(file);
                mCallbackContext.success(result);
                file.delete();
            }catch (Exception e){
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        } else if(requestCode == 102){
            try{
                File file = new File(URL.CACHE_PATH + File.separator + "EXBankCardInfo");
                String result = readFile(file);
                mCallbackContext.success(result);
                file.delete();
            }catch (Exception e){
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        }
    }

    /**
     * Concatenates every line of the file without separators, e.g. lines ab and cd become abcd;
     * read and close errors are logged and whatever was read so far is returned.
     */
    public String readFile(File file){
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Self-unregistering subscriber: it registers, posts a FinanceEvent, and leaves the bus when
     * that event reaches it on the main thread.
     */
    public static class LiveDetect{
        public LiveDetect(){
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new FinanceEvent());
        }
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent financeEvent) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Callback for requestPermissions; enabled is the single combined grant result.
     */
    interface RequestPermissionsCallback{
        void onResult(Boolean enabled);
    }

    /**
     * Runs the RxPermissions request on the UI thread and delivers the result on the main thread;
     * errors are only logged and the callback is not invoked for them.
     */
    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback cb){
        Activity activity = cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(cordova.getActivity());
                // request emits one Boolean that is true only when every listed permission is
                // granted.
                rxPermissions.request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if(cb != null){
                                    cb.onResult(granted);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }
}
