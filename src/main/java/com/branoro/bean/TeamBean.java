/*
 * Holds one Retrofit client for the team REST interface, built lazily on first use against the
 * base URL given when the singleton was first created. The OkHttp client beneath it has a
 * 30-second read timeout, Stetho inspection, and body logging in debug mode.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.branoro.commonui.CommonApplication;
import com.branoro.filedownloader.http.SslClients;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.TeamRestClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TeamBean {

    private static TeamBean instance;
    private TeamRestClient restClient;
    private String baseUrl;

    private TeamBean() {

    }

    private TeamBean(String baseUrl) {
        this();
        this.baseUrl = baseUrl;
    }

    /**
     * baseUrl only matters on the first call. Later calls return the existing instance even when
     * they pass a different URL.
     */
    public static TeamBean getInstance(@NonNull String baseUrl) {
        if (instance == null) {
            instance = new TeamBean(baseUrl);
        }
        return instance;
    }


    /**
     * Built once and cached. Retrofit rejects a base URL that is not an HTTP URL or whose path
     * does not end in "/", so such a value throws here on first use.
     */
    public TeamRestClient getRestClient() {
        if (restClient == null){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(MapSDK.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder httpClient = SslClients.createTrustedClientBuilder(CommonApplication.getAppContext())
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(logging);
            restClient = new Retrofit.Builder()
                    .client(httpClient.build())
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(TeamRestClient.class);
        }
        return restClient;
    }
}
