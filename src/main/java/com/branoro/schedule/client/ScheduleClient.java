/*
 * Lazily builds one shared Retrofit service for the schedule backend and sends add and update
 * calendar requests through it as Flowables. The singleton reads the base URL from resources and
 * the app's debuggable flag once. getRestClient builds Retrofit on first use and then returns the
 * same proxy. Each request object becomes a key-sorted string map, which the service methods take
 * as parameters.
 */
package com.branoro.schedule.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.ScheduleRestClientNew;
import com.branoro.schedule.rest.request.AddRequest;
import com.branoro.schedule.rest.request.UpdateRequest;
import com.branoro.schedule.rest.result.BaseResult;

import io.reactivex.Flowable;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScheduleClient {

    private ScheduleRestClientNew restClient;
    private Retrofit retrofit;

    private String baseUrl;

    private final boolean debuggable;

    private static volatile ScheduleClient instance;

    /**
     * Double-checked locking on the volatile field lets at most one instance be created even when
     * threads race on first access.
     */
    public static ScheduleClient getInstance() {
        if (instance == null) {
            synchronized (ScheduleClient.class) {
                if (instance == null) {
                    instance = new ScheduleClient(CommonApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private ScheduleClient(Context context) {
        this.baseUrl = context.getString(R.string.schedule_url);
        // Read from the running package's application flags rather than from build constants.
        this.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public ScheduleRestClientNew getRestClient() {
        if (restClient == null) {
            // The first call builds Retrofit, which rejects a base URL that does not end in a
            // slash.
            this.restClient = createRetrofit().create(ScheduleRestClientNew.class);
        }
        return restClient;
    }

    /**
     * 30秒过期时间
     */
    private Retrofit createRetrofit() {
        if (retrofit == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // In debuggable builds, BODY level logs headers and full request and response bodies,
            // including the accessToken header if present. Other builds log nothing.
            logging.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY
                    : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();
            builder.readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(logging);
            // Limiting protocols to HTTP/1.1 stops OkHttp from negotiating HTTP/2.
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            client = builder.build();

            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }

        return retrofit;
    }

    /**
     * The RxJava2 adapter sends the request only when the returned Flowable is subscribed.
     */
    public Flowable<BaseResult> addCalendar(String userId, String calendar){
        AddRequest request = new AddRequest();
        request.setUserid(userId);
        request.setCalendar(calendar);
        return getRestClient().addUserCalendar(sortParams(toSortedMap(request)));
    }

    public Flowable<BaseResult> updateCalendar(int ucalendarid, String calendar){
        UpdateRequest request = new UpdateRequest();
        request.setUcalendarid(ucalendarid);
        request.setCalendar(calendar);
        return getRestClient().updateUserCalendar(sortParams(toSortedMap(request)));
    }

    /**
     * Copying into a new TreeMap keeps keys in alphabetical order.
     */
    private TreeMap sortParams(TreeMap<String, String> params) {
        TreeMap<String, String> sortParam = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sortParam.put(entry.getKey(), entry.getValue());
        }
        return sortParam;
    }


    /**
     * Gson leaves null fields out by default, so unset fields produce no key, and numbers such as
     * ucalendarid come back as strings.
     */
    private TreeMap<String,String> toSortedMap(Object requestData){
        Gson gson = new Gson();
        //convert java object to JSON format,
        //and returned as JSON formatted string
        String json = gson.toJson(requestData);
        return gson.fromJson(json, new TypeToken<TreeMap<String, String>>(){}.getType());
    }
}
