/*
 * Manages subscribed service accounts: it fetches them over REST, mirrors them into the per-user
 * local database and turns stored pushes and their links into screens. Every REST call goes
 * through one lazily built Retrofit client, whose interceptor stamps app key, locale and access
 * token onto each request. Results are handled on IO threads, written through the DAO classes, and
 * announced to the UI as EventBus events. The singleton registers itself with EventBus when it is
 * built, so its @Subscribe handlers receive events only after getInstance has been called once.
 * clearData and doLogout act on the database of the last signed-in user.
 */
package com.branoro.serviceno.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.serviceno.R;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.helper.ServiceDatabaseHelper;
import com.branoro.serviceno.dao.ServiceMessageDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServiceRestClient;
import com.branoro.serviceno.rest.ServiceSearchResult;


import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceBean {
    public static final String MODULE_CONFERENCE = "com.branoro.mission.videoConference";
    // 超链接中标识服务号插件的参数
    private static final String WIDGET_IDENTIFIER_PARAM = "mc_widget_identifier=";
    /**
     * Lazily created by getInstance, which does no locking.
     */
    private static ServiceBean instance;
    /**
     * Maps Locale.toString() values to the locale codes the server expects: "zh_CN" becomes
     * "cn_ZH" and "en" becomes "en_US".
     */
    private static HashMap<String, String> languageCodes = new HashMap<>();

    static {
        languageCodes.put(Locale.SIMPLIFIED_CHINESE.toString(), "cn_ZH");
        languageCodes.put(Locale.ENGLISH.toString(), "en_US");
    }

    private ServiceRestClient snRestClient;
    /**
     * Application interceptor that adds appKey, locale and accessToken query parameters to every
     * request of the REST client. The values are read at request time, so a language change or a
     * new token is picked up without rebuilding the client.
     */
    private Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            String language = CommonApplication.getAppContext().getLanguage();
            // Any app language not in languageCodes falls back to "cn_ZH"; for example "fr" has no
            // entry, the lookup returns null and "cn_ZH" is sent.
            String locale = TextUtils.isEmpty(languageCodes.get(language))?"cn_ZH":languageCodes.get(language);
            String accessToken = CommonApplication.getAppContext().getAccessToken();

            HttpUrl originalHttpUrl = original.url();

            HttpUrl url = originalHttpUrl.newBuilder()
                    .addQueryParameter("appKey", appKey)
                    .addQueryParameter("locale", locale)
                    .addQueryParameter("accessToken", accessToken)
                    .build();

            // Request customization: add query params
            Request request = original.newBuilder()
                    .url(url)
                    .build();

            // The rewritten request replaces the original for the rest of the chain.
            return chain.proceed(request);
        }
    };
    /**
     * Loaded from resources in the constructor and read by the interceptor and by the image-text
     * URL builder.
     */
    private String appKey;
    private String mxpBaseUrl;
    /**
     * Default image-text detail page; onEvent swaps it for a different resource when the server
     * package name matches one specific value.
     */
    private String imgTextDetailUrl;

    /**
     * Reads all three settings before registering with EventBus, so event handlers and the
     * interceptor never see them unset.
     */
    private ServiceBean() {
        appKey = CommonApplication.getAppContext().getResources().getString(R.string.base_appkey);
        mxpBaseUrl = CommonApplication.getAppContext().getResources().getString(R.string.base_mxp);
        imgTextDetailUrl = CommonApplication.getAppContext().getResources().getString(R.string.service_imgtext_detail_url);
        EventBus.getDefault().register(this);
    }

    public static ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }
        return instance;
    }

    /**
     * Releases the database helper on logout so the next user's data is opened through a new
     * helper.
     */
    public static void doLogout() {
        ServiceDatabaseHelper.release();
    }

    /**
     * Builds the client once and caches it; later calls return the same instance.
     */
    public ServiceRestClient getSnRestClient() {
        if (snRestClient == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // The logging interceptor is installed with level NONE, so it logs nothing.
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(interceptor)
                    .addInterceptor(authInterceptor)
                    .build();

            // Dates in JSON bodies are parsed and written in the "yyyy-MM-dd HH:mm:ss" pattern.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            // Retrofit requires the base URL to end in "/", so a missing trailing separator is
            // added: "host/api" becomes "host/api/", while "host/api/" is left as is.
            snRestClient = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(mxpBaseUrl.endsWith(File.separator) ? mxpBaseUrl : mxpBaseUrl + File.separator)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ServiceRestClient.class);
        }

        return snRestClient;
    }

    /**
     * Downloads the full list of subscribed services and replaces the local table with it. A
     * change or failure event is posted so list screens can refresh.
     */
    public void loadService() {
        getSnRestClient().getSubService()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<List<ServiceInfo>>>() {
                    @Override
                    public void onSuccess(final Result<List<ServiceInfo>> result) throws Exception {
                        // Runs on an IO thread because of observeOn(Schedulers.io()).
                        final Dao<ServiceInfo, Integer> dao = new ServiceDao(CommonApplication.getAppContext()).getDao();

                        // The delete and all inserts share one transaction, so a failed insert
                        // rolls the table back rather than leaving it empty or half-filled.
                        TransactionManager.callInTransaction(dao.getConnectionSource(),
                                new Callable<Object>() {
                                    public Void saveAll() throws Exception {
                                        // 清空所有关注的服务号，因全量加载
                                        dao.deleteBuilder().delete();

                                        List<ServiceInfo> infos = result.getData();
                                        int size = infos.size();
                                        for (int i = 0; i < size; i++) {
                                            ServiceInfo info = infos.get(i);
                                            // Letter holds the title as toneless pinyin in upper
                                            // case, with no separator and non-Chinese characters
                                            // kept, e.g. "服务" gives "FUWU". Fetched or added
                                            // services get the same sort key.
                                            info.setLetter(PinyinHelper.convertToPinyinString(info.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                                            dao.create(info);
                                        }

                                        return null;
                                    }

                                    @Override
                                    public Object call() throws Exception {
                                        // callInTransaction invokes call(), which only delegates
                                        // to saveAll.
                                        return saveAll();
                                    }
                                });

                        // post a change event
                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);

                        // post a failed event
                        EventBus.getDefault().post(new SubscribeRefreshFailEvent());
                    }
                });
    }

    /**
     * Subscribes to a service on the server and, on success, stores it locally, shows a toast and
     * posts an ADD event. A null argument returns without a request.
     */
    public void addSubscribe(final ServiceInfo serviceInfo) {
        if (serviceInfo == null) return;

        getSnRestClient().addSubcription(serviceInfo.getSid() + "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        // The row is tagged with the last signed-in user's id.
                        serviceInfo.setUid(CommonApplication.getAppContext().getLastUid());

                        try {
                            // saveIfAbsent keeps a repeated subscribe from adding a second row; a
                            // storage error is only logged, and the toast and event still follow.
                            new ServiceDao(CommonApplication.getAppContext()).saveIfAbsent(serviceInfo);
                        } catch (Exception e) {
                            MLog.e(e);
                        }

                        String message = CommonApplication.getAppContext().getResources().getString(R.string.service_add_success);
                        ToastManager.getInstance(CommonApplication.getAppContext()).showToast(message);

                        EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD));


                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * 请求服务号欢迎语
     *
     * @param sid 服务号ID
     */
    public void welcome(String sid, final ServiceInfo serviceInfo, final String defText) {
        getSnRestClient().welcome(sid)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<String>>() {
                    @Override
                    public void onSuccess(Result<String> result) throws Exception {
                        String text = result.getData();

                        // 没有欢迎语，则使用默认语
                        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                            text = defText;
                        }

                        // When both the server text and defText are empty, nothing is stored or
                        // posted.
                        if (!TextUtils.isEmpty(text)) {
                            ServicePushInfo servicePush = new ServicePushInfo();
                            servicePush.setPushType("text");
                            servicePush.setContent(text);

                            // 1 保存欢迎语到数据库
                            ServiceBean.this.savePush(servicePush, serviceInfo);

                            // 2 聊天界面显示欢迎语
                            EventBus.getDefault().post(new ServiceMessageChangeEvent(servicePush, serviceInfo));
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        if (!TextUtils.isEmpty(defText)) {
                            ServicePushInfo servicePush = new ServicePushInfo();
                            servicePush.setPushType("text");
                            servicePush.setContent(defText);

                            // 1 保存欢迎语到数据库
                            ServiceBean.this.savePush(servicePush, serviceInfo);

                            // 2 聊天界面显示欢迎语
                            EventBus.getDefault().post(new ServiceMessageChangeEvent(servicePush, serviceInfo));
                        }
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        // Returns false, unlike fetchSubscribe, which lets the caller choose.
                        return false;
                    }
                });
    }

    /**
     * Unsubscribes on the server, then removes local traces: the receive mode is set back to
     * normal, stored pushes are deleted and the service row is removed.
     */
    public void delSubscribe(final ServiceInfo serviceInfo) {
        if (serviceInfo == null) return;

        getSnRestClient().delSubcription(serviceInfo.getSid() + "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        try {
                            //发送事件取消接收服务推送
                            EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(serviceInfo.getSid(), ServiceRecModeChangeRequestEvent.REC_MODE_NORMAL));

                            // Runs before the service row is deleted.
                            clearMessage(serviceInfo);

                            // A SQLException here is only logged; the toast and DELETE event below
                            // still run.
                            new ServiceDao(CommonApplication.getAppContext()).deleteByServiceId(Integer.valueOf(serviceInfo.getSid()));
                        } catch (SQLException e) {
                            MLog.e(e);
                        }

                        String message = CommonApplication.getAppContext().getResources().getString(R.string.service_delete_success);
                        ToastManager.getInstance(CommonApplication.getAppContext()).showToast(message);

                        ServiceSubscribeChangeEvent event = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE);
                        // The DELETE event carries the service id as a string.
                        event.setServiceId(serviceInfo.getSid() + "");
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * Deletes every stored push of the service through ServicePushDao and then posts an empty
     * ServiceMessageChangeEvent. Null input is ignored; any exception is logged and suppresses the
     * event.
     */
    public void clearMessage(ServiceInfo serviceInfo) {
        if (serviceInfo == null)
            return;

        try {
            new ServicePushDao(CommonApplication.getAppContext()).deleteByServiceId(Integer.valueOf(serviceInfo.getSid()));
            EventBus.getDefault().post(new ServiceMessageChangeEvent());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Returns null both when no row matches and when the lookup throws.
     */
    public ServiceInfo fetchSubscribeLocal(Integer serviceId) {
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = new ServiceDao(CommonApplication.getAppContext()).findByServiceId(serviceId);
        } catch (Exception e) {
            MLog.e(e);
        }
        return serviceInfo;
    }

    /**
     * Uses the three-argument overload with error toasts enabled.
     */
    public void fetchSubscribe(Integer serviceId, final GetServiceInfoCallBack callBack) {
        fetchSubscribe(serviceId, callBack, true);
    }

    /**
     * 拉取服务号信息并刷新本地数据库
     *
     * @param serviceId
     * @param callBack
     * @param showErrorToast 请求失败时是否提示
     */
    public void fetchSubscribe(Integer serviceId, final GetServiceInfoCallBack callBack, final boolean showErrorToast) {
        // Both callback paths run on an IO thread, so callers must switch threads before touching
        // views.
        getSnRestClient().getServiceById(serviceId + "")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                    @Override
                    public void onSuccess(Result<ServiceInfo> result) throws Exception {
                        ServiceInfo serviceInfo = null;
                        if (result.getData() != null) {
                            serviceInfo = result.getData();
                            serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());

                            //刷新数据库
                            try {
                                // update only rewrites an existing row with the same id, so a
                                // service that is not stored locally is not inserted here.
                                new ServiceDao(CommonApplication.getAppContext()).getDao().update(serviceInfo);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        if (callBack != null) {
                            // serviceInfo stays null when the server returned no data, while the
                            // raw result is still passed on.
                            callBack.callBack(serviceInfo, result);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Result result = new Result();
                        // A failed request is reported as a synthetic Result with code -100 and
                        // the exception message.
                        result.setCode(-100);
                        result.setMsg(e.getMessage());
                        if (callBack != null) {
                            callBack.callBack(null, result);
                        }
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return showErrorToast;
                    }
                });
    }

    /**
     * 保存服务号消息
     *
     * @param servicePush
     * @param serviceInfo
     */
    public void savePush(ServicePushInfo servicePush, ServiceInfo serviceInfo) {
        savePush(servicePush, serviceInfo, false);
    }

    /**
     * Stores a push and its rich-text items once per pushId. Only a newly stored push posts
     * ServiceSavePushEvent; a push whose id is already stored is skipped without an event.
     * Exceptions are printed, not rethrown.
     */
    public void savePush(ServicePushInfo servicePush, ServiceInfo serviceInfo, boolean send) {
        try {
            // Links the push to its service and records whether it was sent (true) or received
            // (false).
            servicePush.setSubscribe(serviceInfo);
            servicePush.setSend(send);

            //保存服务号消息
            if (new ServicePushDao(CommonApplication.getAppContext()).findByPushId(servicePush.getPushId()) == null) {
                new ServicePushDao(CommonApplication.getAppContext()).getDao().create(servicePush);
                //保存富文本消息
                List<ServiceMessageInfo> msgList = servicePush.getMsgList();
                // The item list is taken off the push while each item row is written with its
                // back-reference to the push, then put back so the caller's object is unchanged.
                servicePush.setMsgList(null);
                if (msgList != null) {
                    for (int i = 0; i < msgList.size(); i++) {
                        ServiceMessageInfo msgInfo = msgList.get(i);
                        msgInfo.setServicePush(servicePush);
                        new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msgInfo);
                    }
                }
                servicePush.setMsgList(msgList);

                //保存至系统消息列表中
                EventBus.getDefault().post(new ServiceSavePushEvent(servicePush
                        , serviceInfo.getSid()
                        , serviceInfo.getTitle()
                        , serviceInfo.getIcon()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a push for a service known only by sid, built as a ServiceInfo holding just that id.
     * Unlike savePush it makes no pushId check and posts no event, so calling it twice for the
     * same push writes it twice.
     */
    public void savePushFromSession(ServicePushInfo servicePush, int sid) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setSid(sid);
        try {
            servicePush.setSubscribe(serviceInfo);
            servicePush.setSend(false);
            new ServicePushDao(CommonApplication.getAppContext()).getDao().create(servicePush);
            //保存富文本消息
            List<ServiceMessageInfo> msgList = servicePush.getMsgList();
            servicePush.setMsgList(null);
            if (msgList != null) {
                for (int i = 0; i < msgList.size(); i++) {
                    ServiceMessageInfo msgInfo = msgList.get(i);
                    msgInfo.setServicePush(servicePush);
                    new ServiceMessageDao(CommonApplication.getAppContext()).getDao().create(msgInfo);
                }
            }
            servicePush.setMsgList(msgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the search outcome as a ServiceSearchResult instead of returning it. A failed request
     * posts an empty result with nothing copied, so subscribers must cope with unset data.
     */
    public void getServiceForName(String name) {

        getSnRestClient().getServiceForName(name)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(new Retry<>())
                .subscribe(new SNRestObserver<Result<List<ServiceInfo>>>() {
                    @Override
                    public void onSuccess(Result<List<ServiceInfo>> result) throws Exception {
                        ServiceSearchResult serviceSearchResult = new ServiceSearchResult();
                        serviceSearchResult.setData(result.getData());
                        serviceSearchResult.setCode(result.getCode());
                        serviceSearchResult.setMsg(result.getMsg());

                        EventBus.getDefault().post(serviceSearchResult);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        ServiceSearchResult serviceSearchResult = new ServiceSearchResult();
                        EventBus.getDefault().post(serviceSearchResult);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    /**
     * Runs on an EventBus background thread. When a push arrives for a service not stored locally,
     * the service details are fetched and inserted so later lookups by sid find it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRecPush(ServiceRecPushEvent event) {
        int sid = event.sid;
        try {
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().where().eq("sid", sid).queryForFirst();
            if (serviceInfo == null) {
                getSnRestClient().getServiceById(sid + "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .compose(new Retry<>())
                        .subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                            @Override
                            public void onSuccess(Result<ServiceInfo> result) throws Exception {
                                // The title is converted to the sort letter only when the server
                                // returned data.
                                ServiceInfo serviceInfo = result.getData();
                                if (serviceInfo != null) {
                                    serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                                }

                                try {
                                    new ServiceDao(CommonApplication.getAppContext()).getDao().create(serviceInfo);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                            }
                        });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听删除服务事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRemoveService(ServiceDisableEvent event) {
        int sid = event.getServiceInfo().getSid();
        try {
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).findByServiceId(Integer.valueOf(sid));
            if (serviceInfo == null) return;
            serviceInfo.setIsBlock(event.getServiceInfo().getIsBlock());
            serviceInfo.setIsDeleted(event.getServiceInfo().getIsDeleted());
            //刷新数据库
            new ServiceDao(CommonApplication.getAppContext()).getDao().update(serviceInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开推送消息对应的链接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceOpenContentEvent event) {
        ServiceMessageInfo pushContent = event.getInfo();
        ServiceInfo serviceInfo = event.getServiceInfo();

        if (pushContent != null && pushContent.getOpenType() != 1 && pushContent.getOpenType() < 4
                // 带有 openType=1 的链接不在此处理
                && (pushContent.getJumpUrl() == null || !pushContent.getJumpUrl().contains("openType=1"))) {
            // 带有插件标识的消息：视频会议或插件
            if (!TextUtils.isEmpty(pushContent.getMc_widget_identifier())) {
                if (TextUtils.equals(pushContent.getMc_widget_identifier(), MODULE_CONFERENCE)) {
                    Intent intent = new Intent();

                    intent.setComponent(new ComponentName(CommonApplication.getAppContext(), "com.branoro.videoconference.activity.VideoConferenceActivity"));
                    // Needed because the activity is started from the application context, not
                    // from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    CommonApplication.getAppContext().startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(pushContent.getExtras())) {
                        // Extras are handed to PluginBean before the plugin page is opened.
                        PluginBean.getInstance(CommonApplication.getAppContext()).setExtrasStr(pushContent.getExtras());
                    }
                    WebHelper.intent(CommonApplication.getAppContext())
                            .from(From.MAIN)
                            .identifier(pushContent.getMc_widget_identifier())
                            .userAgent(UserAgentType.ServiceNo)
                            .start();
                }
                return;
            }

            // Only msgType 1 (image-text) builds its own URL; any other type goes straight to its
            // stored jump URL.
            switch (pushContent.getMsgType()) {
                case 1://图文
                    String jumpImgTextUrl = imgTextDetailUrl;
                    if (CommonApplication.getAppContext().getServerPackageName().equals("com.branoro.mission.exdemo")) {
                        jumpImgTextUrl = CommonApplication.getAppContext().getString(R.string.ex_service_imgtext_detail_url);
                    }
                    try {
                        String accessToken = CommonApplication.getAppContext().getAccessToken();
                        URLParser urlParser = new URLParser(jumpImgTextUrl);
                        // Parameters are written without encoding: token, id, base_appkey, sid and
                        // pushId.
                        urlParser.updateParamsWithOutEncode("token", accessToken);
                        urlParser.updateParamsWithOutEncode("id", pushContent.getMsgId() + "");
                        urlParser.updateParamsWithOutEncode("base_appkey", appKey);
                        if (serviceInfo != null) {
                            // The sid comes from the event's service when one is attached,
                            // otherwise from the item itself.
                            urlParser.updateParamsWithOutEncode("sid", serviceInfo.getSid() + "");
                        } else {
                            urlParser.updateParamsWithOutEncode("sid", pushContent.getSid() + "");
                        }
                        // The pushId of the linked push is preferred when it is set and not 0,
                        // otherwise the item's own pushId is used.
                        if (pushContent.getServicePush() != null && pushContent.getServicePush().getPushId() != 0) {
                            urlParser.updateParamsWithOutEncode("pushId", pushContent.getServicePush().getPushId() + "");
                        }else{
                            urlParser.updateParamsWithOutEncode("pushId", pushContent.getPushId() + "");
                        }
                        jumpImgTextUrl = urlParser.toStringWithOutEncode();
                        // 日志中隐藏访问令牌
                        MLog.i("图文URL:" + (TextUtils.isEmpty(accessToken) ? jumpImgTextUrl : jumpImgTextUrl.replace(accessToken, "***")));
                        // The built URL overwrites the item's jump URL, which the check below then
                        // opens.
                        pushContent.setJumpUrl(jumpImgTextUrl);
                    } catch (MalformedURLException e) {
                        // If the base URL cannot be parsed, the jump URL stays as it was.
                        e.printStackTrace();
                    }
                    break;
            }

            if (!TextUtils.isEmpty(pushContent.getJumpUrl())) {
                // 链接
                handleJumpUrl(serviceInfo,
                        serviceInfo != null ? serviceInfo.getTitle() : null,
                        pushContent.getJumpUrl(),
                        pushContent.getShareRange(),
                        pushContent.getSummary(),
                        pushContent.getImgurlS(),
                        pushContent.getTitle());
            }
        }
    }

    /**
     * Opens a link in one of three ways: an empty URL only shows an error toast, a URL containing
     * mc_widget_identifier opens that widget, and any other URL opens in the web view with sharing
     * enabled.
     */
    public void handleJumpUrl(ServiceInfo serviceInfo, String title, String url, int shareRange, String content, String imgurl, String defTitle) {
        if (TextUtils.isEmpty(url)) {
            ToastManager.getInstance(CommonApplication.getAppContext()).showToastRes(R.string.mc_url_cant_be_null);
        } else if (!TextUtils.isEmpty(url) && url.contains(WIDGET_IDENTIFIER_PARAM)) {
            // 服务号超链接中带有参数"mc_widget_identifier"的链接按插件方式打开
            String identifier = url.substring(url.indexOf(WIDGET_IDENTIFIER_PARAM) + WIDGET_IDENTIFIER_PARAM.length());
            // The identifier ends at the next "&" or "#": "x?a=1&mc_widget_identifier=abc&b=2#top"
            // gives "abc&b=2#top", which is cut to "abc".
            identifier = identifier.split("[&#]", 2)[0];
            WebHelper.Builder builder = WebHelper.intent(CommonApplication.getAppContext());
            builder.from(From.MAIN);
            if (identifier != null) {
                builder.identifier(identifier);
            }
            builder.userAgent(UserAgentType.ServiceNo);
            builder.start();
        } else {
            try {
                URLParser urlParser = new URLParser(url);
                // Adds or replaces a username parameter set to the last signed-in user id; if
                // parsing fails the URL is opened unchanged.
                urlParser.updateParams("username", CommonApplication.getAppContext().getLastUid());
                url = urlParser.toStringWithOutEncode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebHelper.Builder builder = WebHelper.intent(CommonApplication.getAppContext())
                    .url(url)
                    .shareFlag(true)
                    .title(title)
                    .from(From.WEB)
                    .imageUrl(imgurl)
                    .content(content)
                    .defTitle(defTitle)
                    .shareRange(shareRange)
                    .userAgent(UserAgentType.ServiceNo);
            if (serviceInfo != null) {
                // The service id is attached only when the caller supplied a service.
                builder.sid(serviceInfo.getSid());
            }
            builder.start();
        }
    }

    // 通过服务号ID从本地数据库获取服务号信息
    public ServiceInfo getServiceNo(Integer serviceID) {
        ServiceInfo info = null;
        try {
            info = new ServiceDao(CommonApplication.getAppContext()).findByServiceId(serviceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    // 获取所有关注的服务号
    public List<ServiceInfo> getAllServiceNoIds() {
        List<ServiceInfo> serviceInfos = null;
        try {
            // Only the id column is selected, so the other fields of the returned objects are not
            // filled. The list is null if the query throws.
            serviceInfos = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().selectColumns("id").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceInfos;
    }

    /**
     * Empties the message, push and menu tables in the last user's database with raw SQL; only
     * these three tables are cleared. Any failure is printed and the remaining statements are
     * skipped.
     */
    public void clearData(){
        try {
            SQLiteDatabase database = ServiceDatabaseHelper.getInstance(CommonApplication.getAppContext(), CommonApplication.getApp().getLastUid()).getWritableDatabase();
            database.execSQL("DELETE FROM ServiceMessageTable;");
            database.execSQL("DELETE FROM ServicePushInfo;");
            database.execSQL("DELETE FROM ServiceMenuTable;");
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Called on an IO thread by fetchSubscribe, with a null service whenever no data is available.
     */
    public interface GetServiceInfoCallBack {
        void callBack(ServiceInfo serviceInfo, Result result);
    }

}
