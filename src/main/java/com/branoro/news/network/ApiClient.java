/*
 * Lazily builds and caches two Retrofit clients, one rooted at the base_url resource and one at
 * news_file_trans_url, and hands out NewsRestClient and NewsFileRestClient proxies created from
 * them. One static ApiClient holds the application context that each builder reads its URL from.
 * Each OkHttp client gets 30-second read and connect timeouts and NewsRestInterceptor followed by
 * a logging interceptor. When TLS setup succeeds, it also gets a socket factory backed by the
 * platform default trust manager and is limited to HTTP/1.1.
 */
package com.branoro.news.network;

import android.content.Context;
import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.news.R;
import com.branoro.news.rest.NewsFileRestClient;
import com.branoro.news.rest.NewsRestClient;
import com.branoro.news.rest.NewsRestInterceptor;

import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

  private Retrofit retrofit;

  private Retrofit fileRetrofit;

  private NewsRestClient newsRestClient;

  private NewsFileRestClient newsFileRestClient;

  private Context context;

  /**
   * Shared instance created on the first getInstance call; later calls return it whatever Context
   * they pass.
   */
  private static ApiClient instance;

  private ApiClient(Context context) {
    this.context = context;
  }

  public static ApiClient getInstance(Context context) {
    if (instance == null) {
      // The application context is stored instead of the caller's, so the long-lived singleton
      // does not keep an Activity or other short-lived context alive.
      instance = new ApiClient(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Creates the proxy once from the main Retrofit, which buildRetrofit itself builds on first use,
   * and returns the cached proxy on later calls.
   */
  public NewsRestClient getNewsRestClient() {
    if (newsRestClient == null) {
      newsRestClient = buildRetrofit(context).create(NewsRestClient.class);
    }
    return newsRestClient;
  }

  public NewsFileRestClient getNewsFileRestClient() {
    if (newsFileRestClient == null) {
      newsFileRestClient = buildFileRetrofit(context).create(NewsFileRestClient.class);
    }
    return newsFileRestClient;
  }

  private Retrofit buildRetrofit(final Context context) {
    if (retrofit == null) {

      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

      SSLSocketFactory sslSocketFactory = null;
      X509TrustManager trustManager = null;
      try {
        TrustManagerFactory trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        // Only the first trust manager from the default factory is used; the X509TrustManager cast
        // is needed because OkHttp's sslSocketFactory overload takes one alongside the factory.
        trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        TrustManager[] trustManagers = new TrustManager[] {
            trustManager
        };
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustManagers, new java.security.SecureRandom());
        sslSocketFactory = sc.getSocketFactory();
      } catch (Exception e) {
        // Any failure in this block leaves sslSocketFactory null, so the builder below keeps
        // OkHttp's own default TLS setup.
        Log.d("MLog", e.getMessage());
      }
      OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
      builder.readTimeout(30, TimeUnit.SECONDS)
          .connectTimeout(30, TimeUnit.SECONDS)
          .addNetworkInterceptor(new NewsRestInterceptor())
          .addNetworkInterceptor(loggingInterceptor);
      // Socket factory and trust manager are set together, and only in that case is the protocol
      // list narrowed to HTTP/1.1; otherwise OkHttp's default protocols apply.
      if (sslSocketFactory != null) {
        builder.sslSocketFactory(sslSocketFactory, trustManager)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1));
      }
      OkHttpClient okHttpClient = builder.build();

      String baseUrl = context.getString(R.string.base_url);

      retrofit = new Retrofit.Builder()
          .client(okHttpClient)
          .baseUrl(baseUrl)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
    }
    return retrofit;
  }

  private Retrofit buildFileRetrofit(final Context context) {
    if (fileRetrofit == null) {

      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

      // Level NONE turns off logging for file traffic, unlike the BODY level used in
      // buildRetrofit.
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

      SSLSocketFactory sslSocketFactory = null;
      X509TrustManager trustManager = null;
      try {
        TrustManagerFactory trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        TrustManager[] trustManagers = new TrustManager[] {
            trustManager
        };
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustManagers, new java.security.SecureRandom());
        sslSocketFactory = sc.getSocketFactory();
      } catch (Exception e) {
        Log.d("MLog", e.getMessage());
      }
      OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
      builder.readTimeout(30, TimeUnit.SECONDS)
          .connectTimeout(30, TimeUnit.SECONDS)
          .addNetworkInterceptor(new NewsRestInterceptor())
          .addNetworkInterceptor(loggingInterceptor);
      if (sslSocketFactory != null) {
        builder.sslSocketFactory(sslSocketFactory, trustManager)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1));
      }
      OkHttpClient okHttpClient = builder.build();

      // Same client setup as buildRetrofit, but rooted at a separate URL resource and cached in
      // fileRetrofit.
      String fileTransUrl = context.getString(R.string.news_file_trans_url);

      fileRetrofit = new Retrofit.Builder()
          .client(okHttpClient)
          .baseUrl(fileTransUrl)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build();
    }
    return fileRetrofit;
  }
}
