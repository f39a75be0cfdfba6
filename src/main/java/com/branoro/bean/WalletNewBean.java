/*
 * Builds signed requests for the wallet service and hands the results to a web wallet screen. A
 * singleton is created once and registers itself on the default EventBus. An LmJumpEvent runs
 * fetchTokenAndLogin on a background thread: it gets an RSA sign for the MD5 of the sorted
 * parameters, trades it for a token, and posts a WalletEvent carrying a signed auth POST. A
 * WalletPayLuckyMoneyEvent runs payLuckyMoney, which builds an MD5-signed GET URL on a worker
 * thread and starts WebHelper with it on the main thread. getInstance must first be called with a
 * context, because every other method reads the context and URLs it stores.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.WalletEvent;

import com.branoro.luckymoney.event.LmJumpEvent;
import com.branoro.rest.WalletNewClient;
import com.branoro.type.PayChannelType;
import com.branoro.utils.ChatUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WalletNewBean {
    private static final String LOG_TAG = WalletNewBean.class.getSimpleName();

    private Context context;
    private String wssUrl;
    private String walletUrl;
    private String walletPartner;
    private String mxWalletUrl;
    /**
     * Set to LM just before the lucky money page starts. Other code reads it through
     * getPayChannel.
     */
    private PayChannelType payChannel;

    private static WalletNewBean instance;

    /**
     * Only the first call builds the instance, and later calls ignore their context. Resource
     * names are looked up at runtime, so a missing string throws inside the try, is logged, and
     * the instance is returned with only the fields assigned before the failure.
     */
    public static WalletNewBean getInstance(Context applicationContext) {
        try {
            if (instance == null) {
                instance = new WalletNewBean();

                Resources resources = applicationContext.getResources();
                String packageName = applicationContext.getPackageName();

                instance.wssUrl = applicationContext.getString(resources.getIdentifier("base_new_wallet_wss", "string", packageName));
                instance.walletUrl = applicationContext.getString(resources.getIdentifier("base_new_wallet", "string", packageName));
                instance.walletPartner = applicationContext.getString(resources.getIdentifier("base_new_wallet_partner", "string", packageName));
                instance.mxWalletUrl = applicationContext.getString(resources.getIdentifier("base_new_mxwallet", "string", packageName));
                instance.context = applicationContext;
            }
        } catch (Exception ex) {
            MLog.e(ex.getMessage());
        }
        return instance;
    }

    private WalletNewBean() {
        EventBus.getDefault().register(this);
    }

    /**
     * Chooses the base URL in getRestClient. MAP is used for RSA signing and WALLET for the token
     * call.
     */
    public enum RequestMode {MAP, WALLET, TEST, MXWALLET}

    /**
     * Builds a new OkHttp client and Retrofit proxy on every call. Full body logging and the
     * Stetho network interceptor are on only when the app is debuggable.
     */
    public WalletNewClient getRestClient(RequestMode requestMode) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS);
        if (debuggable) {
            clientBuilder.addNetworkInterceptor(new StethoInterceptor());
        }
        OkHttpClient client = clientBuilder
                .addInterceptor(interceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Request newRequest = original.newBuilder()
                                .addHeader("Content-Type", "application/json")
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();

        String baseUrl = null;
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit's baseUrl throws IllegalArgumentException for a string that is not a valid HTTP
        // URL. The resource behind each mode must therefore hold a full URL ending in '/'.
        switch (requestMode) {
            case MAP:
                baseUrl = wssUrl;
                break;
            case WALLET:
                baseUrl = walletUrl;
                break;
            case TEST:
                baseUrl = "";
                break;
            case MXWALLET:
                baseUrl = mxWalletUrl;
                break;
        }
        Retrofit retrofit = builder.client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(WalletNewClient.class);
    }

    /**
     * Uses blocking execute() calls, so it must run off the main thread, as the BACKGROUND
     * subscriber ensures. It has three steps: RSA-sign the MD5 of the token request, fetch a
     * token, then build a second RSA-signed auth request. The finally block posts exactly one
     * WalletEvent, holding either h5WalletInfo or an error message.
     */
    public void fetchTokenAndLogin() {
        WalletEvent event = new WalletEvent();
        try {
            // 获取token
            String reqSeqNumber = ChatUtil.getRandomSource();
            // Fourteen digits from year to second in the device's default time zone. The same
            // sequence number and time are reused in the auth request below.
            String tokenTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Holds the same non-empty pairs as params, plus the sign. It is sent as the token
            // call's parameters.
            final Map<String, String> signParams = new HashMap<>();

            // TreeMap iterates keys in ascending order, so the signed string has a fixed order
            // whatever order the puts happen in.
            TreeMap<String, String> params = buildBaseParams("wallet_auth_token");
            params.put("req_seq_number", reqSeqNumber);
            params.put("token_time", tokenTime);

            // 首次使用RSA签名
            StringBuilder builder = new StringBuilder();
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Null or empty values are left out of both the signed string and signParams. For
                // example, a null mac drops the "mac=" pair entirely.
                if (!TextUtils.isEmpty(value)) {
                    builder.append(key).append("=").append(value).append("&");
                    signParams.put(key, value);
                }
            }
            // Drops the trailing '&', so {a=1, b=2} becomes "a=1&b=2". The service value is never
            // empty, so the builder is never empty here.
            String signSource = builder.substring(0, builder.length() - 1);
            String md5 = md5Hex(signSource);
            // The MD5 hex of the unencoded string goes to the MAP endpoint, and a non-empty msg in
            // the reply is used as the RSA signature.
            retrofit2.Response<WalletNewClient.RSAResult> result = getRestClient(RequestMode.MAP).getRSAData(md5).execute();
            if (result != null && result.isSuccessful() && result.body() != null) {    // 签名成功
                WalletNewClient.RSAResult rsaResult = result.body();
                if (!TextUtils.isEmpty(rsaResult.getMsg())) {
                    // 继续获取token
                    params.put("sign", rsaResult.getMsg());
                    signParams.put("sign", rsaResult.getMsg());
                    retrofit2.Response<WalletNewClient.TokenResult> tokenResponse = getRestClient(RequestMode.WALLET).getToken(signParams).execute();
                    if (tokenResponse != null && tokenResponse.isSuccessful() && tokenResponse.body() != null) {
                        WalletNewClient.TokenResult resp = tokenResponse.body();
                        if (!TextUtils.isEmpty(resp.getToken())) {
                            // Builds a fresh parameter set for the auth service, carrying over the
                            // sequence number, time and new token. buildSignedParams RSA-signs it
                            // through MAP and returns a URL-encoded form body.
                            params = buildBaseParams("wallet_auth_req");
                            params.put("req_seq_number", reqSeqNumber);
                            params.put("token_time", tokenTime);
                            params.put("token", resp.getToken());
                            params.put("language", "ZH");
                            H5WalletInfo walletInfo = new H5WalletInfo();
                            walletInfo.setMethod("post");       // 设置POST请求
                            String autoLoginParams = buildSignedParams(params, RequestMode.MAP, true);
                            walletInfo.setUrl(walletUrl + "auth/req.htm");
                            walletInfo.setParams(autoLoginParams);
                            event.h5WalletInfo = walletInfo;
                        } else {
                            // The server's code and message are joined as "[code]msg" for display.
                            event.error = String.format("[%s]%s", resp.getResult_code(), resp.getResult_msg());
                        }
                    } else {
                        event.error = "连接钱包服务器失败";
                    }
                } else {
                    event.error = "获取RSA签名失败";
                }
            } else {
                event.error = "获取钱包签名失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
            event.error = "连接钱包服务器失败";
        } finally {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Builds two strings from the non-empty pairs in key order: a raw one whose MD5 is the signing
     * input, and a URL-encoded one that is returned. For {a="x y"} the raw string is "a=x y" and
     * the encoded one is "a=x+y". With needSign, the MD5 is RSA-signed through requestMode;
     * otherwise the MD5 itself is the sign. Either way the sign is appended, encoded, as the last
     * pair.
     */
    private String buildSignedParams(TreeMap<String, String> params, RequestMode requestMode, boolean needSign) throws IOException {
        StringBuilder builder = new StringBuilder();
        StringBuilder encodedBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append(key).append("=").append(value).append("&");
                encodedBuilder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
            }
        }
        String sourceStr = builder.substring(0, builder.length() - 1);
        String md5 = md5Hex(sourceStr);
        sourceStr = encodedBuilder.substring(0, encodedBuilder.length() - 1);
        MLog.d(LOG_TAG, String.format("md5:%s", md5));

        if (needSign) {   // 需要签名
            retrofit2.Response<WalletNewClient.RSAResult> result = getRestClient(requestMode).getRSAData(md5).execute();
            if (result != null && result.isSuccessful() && result.body() != null) {    // 签名成功
                WalletNewClient.RSAResult rsaResult = result.body();
                // This also writes sign into the caller's map. A map reused for another call would
                // then include sign in its next signing input.
                params.put("sign", rsaResult.getMsg());
                sourceStr += "&sign=" + URLEncoder.encode(rsaResult.getMsg(), "UTF-8");
            } else {
                // Failure here propagates, so the caller sees no result rather than an unsigned
                // string.
                throw new IOException("RSA sign request failed");
            }
        } else {    // 无需RSA签名，使用普通md5加密
            sourceStr += "&sign=" + URLEncoder.encode(md5, "UTF-8");
        }
        return sourceStr;
    }

    /**
     * Holds the fields shared by both auth services. The device lookups run again on every call,
     * and a null result is dropped later by the empty-value check.
     */
    private TreeMap<String, String> buildBaseParams(String method) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("service", method);
        params.put("version", "2.0.0.0");
        params.put("partner", walletPartner);
        params.put("charset", "UTF-8");
        params.put("sign_type", "MD5_RSA_TW");
        params.put("ip", getIpAddress2());
        params.put("imei", getImei());
        params.put("mac", getMacAddress2());
        params.put("login_name", CommonApplication.getAppContext().getLastUid());
        return params;
    }

    public String getPayEcardUrl() {
        return walletUrl + "mxCard/mxCardPay.htm";
    }

    /**
     * Adds accessToken and randomStr to the caller's map, which is mutated. Signing uses needSign
     * false, so it only hashes and makes no network call. Work runs on a new thread and the result
     * is delivered on the main thread. Errors are only logged, and no event is posted.
     */
    public void payLuckyMoney(final TreeMap<String, String> params) {
        try {
            Flowable.fromCallable(new Callable<H5WalletInfo>() {
                @Override
                public H5WalletInfo call() throws Exception {
                    params.put("accessToken", CommonApplication.getAppContext().getAccessToken());
                    params.put("randomStr", ChatUtil.getRandomSource());
                    H5WalletInfo walletInfo = new H5WalletInfo();
                    walletInfo.setMethod("get");
                    String sourceStr = buildSignedParams(params, RequestMode.MAP, false);
                    // The branch depends on H5WalletInfo.isGetRequest for the method set above. A
                    // GET puts the encoded query on the URL; otherwise the query becomes the body.
                    if (walletInfo.isGetRequest()) {
                        walletInfo.setUrl(walletUrl + "hongbao/payPwd.htm?" + sourceStr);
                    } else {
                        walletInfo.setUrl(walletUrl + "hongbao/payPwd.htm");
                        walletInfo.setParams(sourceStr);
                    }
                    return walletInfo;
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<H5WalletInfo>() {
                @Override
                public void accept(H5WalletInfo h5WalletInfo) throws Exception {
                    setPayChannel(PayChannelType.LM);
                    WebHelper.intent(context)
                            .h5WalletInfo(h5WalletInfo)
                            .from(From.WEB_WALLET)
                            .start();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    MLog.e(throwable);
                }
            });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 获取设备唯一IMEI码
     */
    private String getImei() {
        // getDeviceId throws SecurityException when the phone-state permission is missing. In that
        // case, or when it returns null, ANDROID_ID is used instead.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (deviceId == null) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }else {
            return deviceId;
        }

    }

    /**
     * 取得MAC地址
     */
    private String getMacAddress2() {
        // Turns WiFi on if it is off, then reads the MAC from the current connection info.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 打开wifi
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }
        WifiInfo info = wm.getConnectionInfo();
        // 获取MAC地址
        return info.getMacAddress();
    }

    /**
     * 获取设备唯一IP
     */
    private String getIpAddress2() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 打开wifi
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }
        WifiInfo info = wm.getConnectionInfo();
        //获得IP地址的int形式
        int i_ip = info.getIpAddress();
        byte[] b_ip = new byte[4];
        //将IP的int形式转成byte[]，低位字节在前
        for (int i = 0; i < 4; i++) {
            int offset = 8 * i;
            b_ip[i] = (byte) (i_ip >> offset & 0xff);
        }
        String s_ip = (int) (b_ip[0] & 0xff) + "." +
                (int) (b_ip[1] & 0xff) + "." +
                (int) (b_ip[2] & 0xff) + "." +
                (int) (b_ip[3] & 0xff);
        return s_ip;
    }


    /**
     * Returns 32 lowercase hex characters of the UTF-8 MD5 digest, or null if hashing fails.
     */
    private String md5Hex(String string) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(string.getBytes("UTF-8"));
            result = toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Pads single-digit values so each byte gives two characters. For example, 0x0A becomes "0a"
     * rather than "a".
     */
    private String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex.toLowerCase());
        }
        return ret.toString();
    }

    // 跳转支付红包
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WalletPayLuckyMoneyEvent event) {
        // Runs on the main thread; payLuckyMoney moves its own work onto a worker thread.
        payLuckyMoney(event.getMap());
    }

    // 钱包自动登录
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final LmJumpEvent event) {
        // BACKGROUND delivery keeps the blocking network calls in fetchTokenAndLogin off the main
        // thread.
        fetchTokenAndLogin();
    }

    public PayChannelType getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannelType payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Replaces the resource partner value, which takes effect from the next buildBaseParams call.
     */
    public void setBaseNewWalletPartner(String partner) {
        this.walletPartner = partner;
    }
}
