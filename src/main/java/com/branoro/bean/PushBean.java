/*
 * Registers this device with a push service through a Retrofit client that sends HTTP Basic
 * credentials. The shared instance is configured with rootUrl and authorization, and then
 * bindRequest builds the client on first use and sends the current user id as the alias.
 */
package com.branoro.bean;

import android.util.Base64;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;

import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.PushRestClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushBean {

    private static PushBean sInstance;
    private PushRestClient restClient;
    private String authorization;
    private String baseUrl;

    private PushBean() {
    }

    public static PushBean getInstance() {
        if (sInstance == null) {
            sInstance = new PushBean();
        }
        return sInstance;
    }

    /**
     * Writes to the shared instance and returns it, so calls chain from getInstance(). baseUrl is
     * read only when the client is first built, so it must be set before the first bindRequest.
     */
    public PushBean rootUrl(String baseUrl) {
        sInstance.baseUrl = baseUrl;
        return sInstance;
    }

    public PushBean authorization(String username, String password) {
        // The header interceptor reads the credentials on every request, so a later change takes
        // effect without rebuilding the client.
        sInstance.authorization = username + ":" + password;
        return sInstance;
    }

    /**
     * Builds the client once and caches it, with a 30-second read timeout, a Stetho network
     * interceptor, body logging only when MapSDK reports debug, and a header interceptor.
     */
    private PushRestClient buildRestClient() {
        if (restClient == null) {
            OkHttpClient mOkHttpClient = null;
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(MapSDK.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.readTimeout(30, TimeUnit.SECONDS).addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(logging)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Username u and password p give u:p, encoded as Basic dTpw; NO_WRAP
                            // keeps the header on one line.
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP))
                                    .addHeader("Content-Type", "application/json")
                                    .build();
                            return chain.proceed(request);
                        }
                    });

            mOkHttpClient = okHttpBuilder.build();
            restClient = new Retrofit.Builder()
                    .client(mOkHttpClient)
                    .baseUrl(this.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(PushRestClient.class);
        }
        return restClient;
    }

    public void bindRequest() {

        try {
            PushRestClient.BindRequestEntity.Android android = new PushRestClient.BindRequestEntity.Android();
            android.setToken("");

            PushRestClient.BindRequestEntity entity = new PushRestClient.BindRequestEntity();
            entity.setAlias(CommonApplication.getAppContext().getLastUid());
            entity.setAndroid(android);
            entity.setTags("");

            // execute() blocks the calling thread until the response arrives, so this must not run
            // on the main thread. Any exception thrown here or above is caught and logged, and
            // nothing is returned.
            retrofit2.Response response = buildRestClient().bindRequest(entity).execute();

            // Only a successful response with a body is logged; any other response is dropped
            // without a message.
            if (response != null && response.isSuccessful() && response.body() != null) {
                MLog.d("PushResult: " + ((PushRestClient.Result) response.body()).toString());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
