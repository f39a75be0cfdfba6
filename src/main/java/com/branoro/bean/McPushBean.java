/*
 * Routes push-account binding to a vendor push SDK and reports each bind or unbind to a backend
 * through Retrofit. A single lazily created instance is set up by calling builder(), then
 * rootUrl(), authorization(), miPshInfo() and context(). build() then chooses HUAWEI or XIAOMI
 * from the device brand and initialises that SDK. bindAccount() and unbindAccount() call the
 * chosen SDK and then send a request through a cached client whose interceptor adds Basic
 * authorization. Because that client is built once, the URL and credentials must be set before the
 * first request.
 */
package com.branoro.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.push.PushBindRequest;
import com.branoro.push.PushBindResult;
import com.branoro.push.PushRestClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class McPushBean implements Serializable {
    private PushType pushType;

    /**
     * Read only when the Retrofit client is first built; later changes have no effect because the
     * client is cached.
     */
    private String mRootUrl;
    private Retrofit retrofit;
    private Context context;

    private String mAuthorization;//认证信息 key:secret，请求时Base64编码
    private PushRestClient pushRestClient;//ok http3 retrofit2 封装client

    /**
     * Created only by builder(); the chained setters write here, so builder() must run before any
     * of them.
     */
    private static McPushBean INSTANCE;

    private String miAppId;
    private String miAppKey;

    private McPushBean() {
        // Stays XIAOMI until build() runs.
        this.pushType = PushType.XIAOMI;
    }

    /**
     * These static shortcuts initialise a vendor SDK directly and leave pushType unchanged; the
     * four-argument form picks Xiaomi when useMi is true and Meizu otherwise.
     */
    public static void init(Context context) {
        HuaweiPushBean.init(context);
    }

    public static void init(Context context, String appId, String appKey, boolean useMi) {
        if (useMi) {
            XiaoMiPushBean.init(context, appId, appKey);
        } else {
            MeiZuPushBean.init(context, appId, appKey);
        }
    }

    //绑定帐号
    public void bindAccount(String username) {
        //调用推送sdk的绑定接口
        switch (pushType) {
            case XIAOMI:
                XiaoMiPushBean.getInstance().bindAccount(username);
                break;
            case HUAWEI:
                HuaweiPushBean.getInstance().bindAccount(username);
                break;
            // Any other type skips the SDK call but still reaches the backend bind below.
            default:
                break;
        }
        //绑定后台系统和推送中心
        bind(username, true);
    }

    //解绑帐号
    public void unbindAccount(String username) {
        //调用推送sdk的解绑接口
        switch (pushType) {
            case XIAOMI:
                XiaoMiPushBean.getInstance().unbindAccount(username);
                break;
            case HUAWEI:
                HuaweiPushBean.getInstance().unbindAccount(username);
                break;
            default:
                break;
        }
        //解绑后台系统和推送中心
        bind(username, false);
    }

    // true 为 绑定
    // false 为 解绑
    private void bind(String username, boolean bind) {
        // Model code sent to the backend: mi, hw, or empty for any other type.
        String model = "";
        switch (pushType) {
            case XIAOMI:
                model = "mi";
                break;
            case HUAWEI:
                model = "hw";
                break;
            default:
                break;
        }
        //每次绑定推送信息
        PushBindRequest request = new PushBindRequest();
        PushBindRequest.Android android = new PushBindRequest.Android();
        // Only the token differs between bind and unbind: the username when binding, an empty
        // string when unbinding, with the alias the same in both.
        android.setToken(bind ? username : "");
        android.setModel(model);
        request.setAlias(username);
        request.setAndroid(android);

        // The request runs on the io scheduler and the result is handled on the main thread, where
        // the error handler shows its toast.
        getRestClient().bind(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PushBindResult>() {
                    @Override
                    public void accept(@NonNull PushBindResult result) throws Exception {
                        if (result != null) {
                            // Status 0 counts as success; any other status logs the server's
                            // message.
                            if (result.getStatus() == 0) {
                                Log.d("PUSH", "绑定推送成功");
                            } else {
                                Log.d("PUSH", result.getMsg());
                            }
                        } else {
                            Log.d("PUSH", "绑定推送失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Exception {
                        Log.d("MLog", e.getMessage());
                        // Uses the context set through context().
                        Toast.makeText(context, "绑定推送异常", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Like the other chained setters, this writes to INSTANCE rather than to this and returns
     * INSTANCE, so builder() must be called first.
     */
    public McPushBean rootUrl(String url) {
        INSTANCE.mRootUrl = url;
        return INSTANCE;
    }

    public McPushBean authorization(String key, String secret) {
        // Stored as key:secret and Base64-encoded on each request; for example, key a and secret b
        // become a:b and the header Basic YTpi.
        INSTANCE.mAuthorization = key + ":" + secret;
        return INSTANCE;
    }

    public McPushBean miPshInfo(String appId, String appKey) {
        INSTANCE.miAppId = appId;
        INSTANCE.miAppKey = appKey;
        return INSTANCE;
    }

    public static McPushBean builder() {
        if (INSTANCE == null) {
            INSTANCE = new McPushBean();
        }
        return INSTANCE;
    }

    public McPushBean context(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    /**
     * Creates the Retrofit service on first use and reuses it afterwards.
     */
    public PushRestClient getRestClient() {
        if (pushRestClient == null) {
            pushRestClient = provideRetrofit().create(PushRestClient.class);
        }
        return pushRestClient;
    }

    public void build() {
        // An exact, case-sensitive match on the brand string; every other brand, Meizu included,
        // takes the Xiaomi path.
        if (TextUtils.equals(Build.BRAND, "HUAWEI")) {
            pushType = PushType.HUAWEI;
            HuaweiPushBean.init(context);
        } else {
            pushType = PushType.XIAOMI;
            XiaoMiPushBean.init(context, miAppId, miAppKey);
        }
    }

    public void bindRequest(String mobile) {
        // Runs build() on every call, so the vendor SDK is initialised again before each bind.
        build();
        bindAccount(mobile);
    }

    private Retrofit provideRetrofit() {
        if (retrofit == null) {
            X509TrustManager trustManager = null;
            SSLSocketFactory sslSocketFactory = null;
            try {
                // 使用系统默认的证书校验
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

                TrustManager[] trustManagers = {trustManager};
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                Log.d("MLog", e.getMessage());
            }

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();//构造Builder
            okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                    .connectTimeout(30, TimeUnit.SECONDS)//设置链接超时时间
                    .addInterceptor(new Interceptor() {//添加拦截器
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The header is built from mAuthorization on each request, so
                            // authorization() must be called before the first one.
                            request = request.newBuilder()
                                    .addHeader("Authorization", "Basic " + Base64.encodeToString(mAuthorization.getBytes(), Base64.NO_WRAP))
                                    .addHeader("Content-Type", "application/json")
                                    .build();
                            return chain.proceed(request);
                        }
                    });
            // HTTP/1.1 is forced only when the custom socket factory was built.
            if (sslSocketFactory != null) {
                okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1)); //连接升级  http2->http
            }
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(mRootUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private enum PushType {XIAOMI, HUAWEI, MEIZU}
}
