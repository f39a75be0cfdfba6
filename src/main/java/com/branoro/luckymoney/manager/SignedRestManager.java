/*
 * Builds the Retrofit client for the red-envelope API and signs request parameters. signParams
 * turns a request object into sorted string pairs, and buildHeader joins them with appKey and a
 * server nonce into an uppercase MD5 sign plus a random cnonce. The result is handed to the
 * interceptor installed on every request. The nonce is cached in memory with its fetch time in
 * preferences and refetched after an hour through the same client. The class also holds the
 * code-to-message map that RestErrorHandler reads.
 */
package com.branoro.luckymoney.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.commonui.util.MD5Util;
import com.branoro.luckymoney.PrefKeys;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.bean.NonceResponse;
import com.branoro.luckymoney.bean.SignedRequest;
import com.branoro.luckymoney.rest.LMRxRestClient;
import com.branoro.luckymoney.rest.LMRxRestInterceptor;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignedRestManager{

  private LMRxRestClient restClient;
  private Retrofit retrofit;
  private Context context;
  private String baseUrl;
  private String appKey;
  private String nonce;
  /**
   * 60 * 60 * 1000 = 3,600,000 ms, so a nonce is refetched once it is one hour old.
   */
  int nonceTtl = 60 * 60 * 1000;
  LMRxRestInterceptor interceptor;
  private final SecureRandom secureRandom = new SecureRandom();
  private static SignedRestManager instance;

  /**
   * Base URL and app key come from string resources, so they change without code changes.
   */
  private SignedRestManager(Context context){
    this.context = context;
    baseUrl = context.getString(R.string.base_lm_url);
    appKey = context.getString(R.string.base_appkey);
    interceptor = new LMRxRestInterceptor();
    initMessages();
  }

  HashMap<Integer, String> messageMap;

  /**
   * Maps response codes to the user-facing messages that RestErrorHandler shows. Codes without an
   * entry fall back to its generic server-error text.
   */
  protected void initMessages(){

    messageMap = new HashMap<>();
    messageMap.put(1, "成功");
    messageMap.put(2, "失败");
    messageMap.put(3, "异常");
    messageMap.put(4, "参数错误");

    messageMap.put(10, "手慢了,红包派完了");
    messageMap.put(11, "抢到了");
    messageMap.put(12, "抢过了");
    messageMap.put(13, "手慢了,红包派完了");
    messageMap.put(14, "拆到了");
    messageMap.put(15, "拆过了");
    messageMap.put(16, "抱歉，您没有得奖，请继续努力");
    messageMap.put(17, "手慢了,红包过期了");
    messageMap.put(20, "金额数据不对，最多保留两位小数！");
    messageMap.put(21, "数量不对！");
    messageMap.put(22, "人数太多，钱不够分！");
    messageMap.put(23, "钱太多了！");
    messageMap.put(31, "支付失败");
    messageMap.put(40001, "红包已经抢完，不能继续发此红包！");
  }

  public HashMap<Integer, String> getMessages(){
    return messageMap;
  }

  /**
   * Holds the application context, so the singleton never pins an activity.
   */
  public static SignedRestManager getInstance(Context context){
    if (instance == null){
      instance = new SignedRestManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * The client is built once on first use and then reused for every call, including the nonce
   * request.
   */
  public LMRxRestClient getRestClient(){
    if (restClient == null){
      retrofit = createRetrofit(context);
      restClient = retrofit.create(LMRxRestClient.class);
    }
    return restClient;
  }

  private Retrofit createRetrofit(Context context){
    if (retrofit == null){
      HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
      // Full request and response bodies are logged only when the app is built debuggable;
      // otherwise logging is off.
      httpLoggingInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
      SSLSocketFactory sslSocketFactory = null;
      X509TrustManager x509TrustManager = null;
      // Uses the platform's default trust store. If building it fails, the exception is logged and
      // OkHttp keeps its own default socket factory.
      try{
        // Platform default trust store
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        TrustManager[] trustManagers = new TrustManager[]{x509TrustManager};
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, trustManagers, new SecureRandom());
        sslSocketFactory = sslContext.getSocketFactory();
      }catch (Exception e){
        Log.d("MLog", e.getMessage());
      }
      OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
      builder.readTimeout(30, TimeUnit.SECONDS)
              .connectTimeout(30, TimeUnit.SECONDS)
              .addNetworkInterceptor(interceptor)
              .addNetworkInterceptor(httpLoggingInterceptor);
      // The HTTP/1.1-only protocol list is applied only together with the custom socket factory.
      if (sslSocketFactory != null){
        builder
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
      }
      OkHttpClient okHttpClient = builder.build();
      retrofit = new Retrofit.Builder()
              .client(okHttpClient)
              .baseUrl(baseUrl)
              .addConverterFactory(GsonConverterFactory.create())
              .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
              .build();
    }

    return retrofit;
  }

  private SharedPreferences getPrefs(Context context){
    return context.getSharedPreferences(PrefKeys.PREF_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The sign string lists non-empty params in TreeMap key order, then appKey and nonce. For
   * example, {amount="1", memo=""} becomes "amount=1&appKey=K&nonce=N" before hashing.
   */
  private SignedRequest buildHeader(final TreeMap<String, String> params){

    SignedRequest header = new SignedRequest();
    String nonce = fetchNonce();
    String appKey = this.appKey;
    StringBuilder sb = new StringBuilder();
    // TreeMap iterates keys by String.compareTo, so the order is stable for a given set of keys,
    // with uppercase letters before lowercase ones.
    for (Map.Entry<String, String> entry : params.entrySet()){
      String key = entry.getKey();
      String value = entry.getValue();
      if (!TextUtils.isEmpty(value)){
        sb.append(key).append("=").append(value).append("&");
      }
    }
    sb.append("appKey=").append(appKey).append("&").append("nonce=").append(nonce);
    header.setAppKey(appKey);
    header.setNonce(nonce);
    String sign = MD5Util.getMd5(sb.toString()).toUpperCase();
    header.setSign(sign);
    // cnonce is the MD5 of the current time and a random long, so two requests in the same
    // millisecond still differ.
    String cnonce = MD5Util.getMd5(new Date().getTime() + "-" + secureRandom.nextLong());
    header.setCnonce(cnonce);

    return header;
  }

  /**
   * Refetches when no nonce is held in memory, which includes every fresh process, or when the
   * stored fetch time is at least nonceTtl old.
   */
  private String fetchNonce(){
    long lastUpdateTs = getPrefs(context).getLong(PrefKeys.PREF_LAST_UPDATE_NONCE, 0);
    if (TextUtils.isEmpty(nonce) ||
            (System.currentTimeMillis() - lastUpdateTs) >= nonceTtl){
      //Refresh nonce
      try{
        NonceResponse response = requestNonce();
        // On a null body, neither the nonce nor the timestamp changes, so the next call tries
        // again.
        if (null != response){
          nonce = response.getData();
          getPrefs(context).edit()
                  .putLong(PrefKeys.PREF_LAST_UPDATE_NONCE, System.currentTimeMillis())
                  .apply();
        }
      }catch (IOException e){
        e.printStackTrace();
      }
    }
    // If no nonce was ever obtained, an empty string is signed in its place.
    return nonce == null ? "" : nonce;
  }

  /**
   * Call.execute blocks, so any signParams call that triggers a refresh must run off the main
   * thread, or Android rejects the network access.
   */
  public NonceResponse requestNonce() throws IOException{
    Call<NonceResponse> nonceCall = getRestClient().getNonce();
    return nonceCall.execute().body();
  }

  /**
   * Gson omits null fields and reads numbers and booleans back as strings. Nested objects or
   * arrays cannot be read as String values, so params should be a flat object.
   */
  public TreeMap<String, String> signParams(Object params){
    Gson gson = new Gson();
    String json = gson.toJson(params);
    TreeMap<String, String> tm = gson.fromJson(json, new TypeToken<TreeMap<String, String>>() {
    }.getType());
    SignedRequest signedRequest = buildHeader(tm);
    // The signed header goes to the shared interceptor, so signing must come right before the
    // request it belongs to.
    interceptor.setLMHeaderInfo(signedRequest);
    // Returns a new TreeMap with the same sorted entries that were signed.
    TreeMap<String, String> treeMap = new TreeMap<>();
    for (Map.Entry<String, String> entry : tm.entrySet()){
      treeMap.put(entry.getKey(), entry.getValue());
    }
    return treeMap;
  }
}
