/*
 * Fetches a task count for an app module over HTTP and hands it to a callback. One OkHttpClient is
 * built lazily and kept in a static field for all later requests, and a network interceptor
 * appends the current access token to each request as a query parameter. getTaskCount looks up the
 * module's count URL, prefixes the configured host when the URL is relative, and sends the request
 * asynchronously, so results and errors arrive on an OkHttp worker thread. Request errors are
 * logged and shown as toasts through ToastBean, which moves the toast to the UI thread.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.filedownloader.http.SslClients;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.rest.result.TaskCountResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class TaskCountBean{

    /**
     * Shared by every getTaskCount call; null until initHttpClient runs.
     */
    private static OkHttpClient httpClient=null;

    /**
     * Builds the client only once, and later calls return at once whatever context they pass. Body
     * logging is on only when MapSDK reports debug mode.
     */
    private static void initHttpClient(Context context){
        if (httpClient==null){
            HttpLoggingInterceptor loggingInterceptor=new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(MapSDK.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder clientBuilder = SslClients.createTrustedClientBuilder(context);
            clientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originRequest= chain.request();
                    Request newRequest=originRequest;
                    // The token is read per request, so a token set after the client was built
                    // still applies. With an empty token the request goes out unchanged; otherwise
                    // "/count?x=1" gains an extra accessToken parameter.
                    if(!TextUtils.isEmpty(MapSDK.getAccessToken())){
                        HttpUrl urlRequet=originRequest.url().newBuilder().addQueryParameter("accessToken", MapSDK.getAccessToken()).build();
                        newRequest=originRequest.newBuilder().url(urlRequet).build();
                    }
                    return chain.proceed(newRequest);
                }
            }).addNetworkInterceptor(new StethoInterceptor()).addInterceptor(loggingInterceptor);
            httpClient = clientBuilder.build();
        }
    }

    public interface CallBack{
        void count(String taskCount);
    }

    /**
     * The callback runs on an OkHttp background thread, and only when the parsed response has a
     * data object; on a network failure or a parse error it is not called. Any exception while
     * building the request, such as no module found for appId, is printed and nothing is sent.
     */
    public static void getTaskCount(Context context,String appId ,final CallBack callBack){
        String url="";
        try {
            url = ModuleDao.getInstance(context).queryForIdentifier(appId).getTaskCountUrl();
            // A relative URL such as "/task/count" is prefixed with the base_host string; one
            // starting with "http" is used as is.
            if (!url.startsWith("http")){
                url=context.getString(R.string.base_host)+url;
            }
            initHttpClient(context);

            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MLog.e(e);
                    ToastBean.getInstance().showToast(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try{
                        // A non-JSON body throws inside this try and ends as a logged error toast
                        // instead of a callback.
                        String responseJson=response.body().string();
                        TaskCountResult taskCountResult= new Gson().fromJson(responseJson, TaskCountResult.class);
                        MLog.i(new Gson().toJson(taskCountResult));
                        if (taskCountResult.getData()!=null&&callBack!=null){
                            callBack.count(taskCountResult.getData().getCount());
                        }
                    }catch (Exception e){
                        MLog.e(e);
                        ToastBean.getInstance().showToast(e.getMessage());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
