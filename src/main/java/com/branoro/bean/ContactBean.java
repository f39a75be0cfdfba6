/*
 * Gives one shared entry point to the local contact store and the contact REST service. Contacts
 * are read and written through ContactDao; SQL errors are logged and turn into null, false or no
 * effect. Two Retrofit clients are built lazily and cached. getRxRestClient uses the URL that init
 * saved from the IM server address, falling back to a string resource, while
 * getPhoneInfoRestClient always uses the resource URL. destroy drops the instance so the next
 * getInstance builds a new one.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.ContactDao;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.model.Contact;
import com.branoro.rest.IMMessageJsonDeserializer;
import com.branoro.rest.McUidInterceptor;
import com.branoro.rest.RxImRestClient;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContactBean {
    /**
     * Preference key for the contact URL built by init.
     */
    private static final String PREF_URL_KEY = "contact_url";
    private static final String PREF_NAME = "contact_pref";

    @SuppressLint("StaticFieldLeak")
    private static ContactBean instance;
    private ContactDao contactDao;
    private RxImRestClient rxRestClient = null;
    private RxImRestClient phoneInfoRestClient = null;

    private ContactBean() {
        contactDao = new ContactDao();
    }

    /**
     * 获取单例
     */
    public static ContactBean getInstance(Context context) {
        // Checked again inside the lock so that only one of two threads racing here creates the
        // instance.
        if (instance == null) {
            synchronized (ContactBean.class) {
                if (instance == null) {
                    instance = new ContactBean();
                }
            }
        }
        return instance;
    }

    /**
     * 根据im服务器地址生成通讯录服务地址
     * @param server 服务器ip及端口
     */
    public static void init(@NonNull ServerInfo.ServerEntity server) {
        SharedPreferences sp = CommonApplication.getAppContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Only a non-empty IP replaces the saved URL; otherwise the last saved value, or the
        // resource default, stays in use.
        if (!TextUtils.isEmpty(server.getIp())) {
            Context ctx = CommonApplication.getAppContext();
            String baseUrl = ctx.getString(ctx.getResources().getIdentifier("base_im_contact_url",
                    "string",
                    ctx.getPackageName()));
            // The resource string is a format pattern filled with the IP and then the port.
            String url = String.format(Locale.getDefault(), baseUrl, server.getIp(), server.getPort());
            sp.edit().putString(PREF_URL_KEY, url).apply();
        }
    }

    public void destroy() {
        // After this the old object has no DAO, so contact calls should go through a fresh
        // getInstance result.
        contactDao = null;
        instance = null;
    }

    /**
     * rx客户端
     */
    public RxImRestClient getRxRestClient() {
        // Built once; a later init call changes the saved URL but not a client that has already
        // been built.
        if (rxRestClient == null) {
            //HTTP拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Request and response bodies are logged only when the map SDK is in debug mode.
            loggingInterceptor.setLevel(MapSDK.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // The Stetho, map and uid interceptors run at network level in this order; logging
            // runs as an application interceptor.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new StethoInterceptor())
                    //地图接口拦截器
                    .addNetworkInterceptor(new MapRestInterceptor())
                    //设置request header
                    .addNetworkInterceptor(new McUidInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .build();

            //Json转换器
            GsonBuilder builder = new GsonBuilder();
            // IMMessage values are read with the custom deserializer; other types use Gson's
            // defaults.
            builder.registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer());
            Gson gson = builder.create();

            Context ctx = CommonApplication.getAppContext();
            String baseUrl = ctx.getString(ctx.getResources().getIdentifier("base_im_contact_url",
                    "string",
                    ctx.getPackageName()));
            // A URL saved by init takes priority over the resource value.
            baseUrl = CommonApplication.getAppContext()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                    .getString(PREF_URL_KEY, baseUrl);
            // Retrofit requires a base URL that ends with a slash, which File.separator is on
            // Android.
            if (!baseUrl.endsWith(File.separator)) {
                baseUrl += File.separator;
            }
            //客户端创建
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            rxRestClient = retrofit.create(RxImRestClient.class);
        }
        return rxRestClient;
    }

    /**
     * 使用默认通讯录服务地址的客户端
     */
    public RxImRestClient getPhoneInfoRestClient() {
        // Same setup as getRxRestClient but without the saved URL, so init has no effect on this
        // client.
        if (phoneInfoRestClient == null) {
            //HTTP拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(MapSDK.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new StethoInterceptor())
                    //地图接口拦截器
                    .addNetworkInterceptor(new MapRestInterceptor())
                    //设置request header
                    .addNetworkInterceptor(new McUidInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .build();

            //Json转换器
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer());
            Gson gson = builder.create();

            Context ctx = CommonApplication.getAppContext();
            String baseUrl = ctx.getString(ctx.getResources().getIdentifier("base_im_contact_url",
                    "string",
                    ctx.getPackageName()));
            if (!baseUrl.endsWith(File.separator)) {
                baseUrl += File.separator;
            }

            //客户端创建
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            phoneInfoRestClient = retrofit.create(RxImRestClient.class);
        }
        return phoneInfoRestClient;
    }

    public void delete() {
        try {
            contactDao.delete();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * A failed insert is logged together with the contact's details and is not rethrown.
     */
    public void updateContact(Contact contact) {
        try {
            contactDao.insert(contact);
        } catch (SQLException e) {
            MLog.e(e);
            if (contact != null) {
                MLog.e("insert error: " + contact.toString());
            }
        }
    }

    public void removeContact(String uid) {
        try {
            contactDao.remove(uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<Contact> getAllContact(String ownUid) {
        List<Contact> contacts = null;
        try {
            contacts = contactDao.getAllContact(ownUid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    public Contact getContactByUid(String uid) {
        Contact contact = null;
        try {
            contact = contactDao.getContactByUid(uid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contact;
    }

    //判断是否通讯录好友
    public boolean isFriend(String uid) {
        // A stored contact row for the uid makes it a friend; a query error reports false.
        boolean isFriend = false;
        try {
            Contact contact = contactDao.getContactByUid(uid);
            if (contact != null) {
                isFriend = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isFriend;
    }
}
