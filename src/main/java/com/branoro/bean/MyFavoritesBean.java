/*
 * Sends chat messages and shared links to a favorites service and deletes favorites in bulk,
 * reporting results with toasts. One REST client is created lazily, kept in a static field and
 * reused by every call. add copies a message's fields into a MyFavoriteInfo inside a request.
 * delete issues one delete call per id and moves failed ids on a shared stack, then hands what is
 * left on the stack to a DelCallback when the stream ends. Both requests run on the io scheduler,
 * go through Retry, are bound to the activity's DESTROY event and deliver results on the main
 * thread.
 */
package com.branoro.bean;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.MD5Util;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.model.ShareInfo;
import com.branoro.rest.RxFavouriteClient;
import com.branoro.rest.request.MyFavoritesAddRequest;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class MyFavoritesBean {

    /**
     * Built once from MapSDK's Retrofit instance by getFavouriteClient and reused afterwards.
     */
    private static RxFavouriteClient favouriteClient;

    public static RxFavouriteClient getFavouriteClient(Context context) {
        if (favouriteClient == null) {
            favouriteClient = MapSDK.provideRetrofit(context).create(RxFavouriteClient.class);
        }
        return favouriteClient;
    }


    public static void add(final BaseActivity activity, ShareInfo info) {
        // The MD5 of the share URL becomes the message id, so the same URL always yields the same
        // mid.
        IMMessage imMessage = ChatBean.getInstance().buildIMMessage(null, null, info, null);
        imMessage.setMid(MD5Util.getMd5(info.getUrl()));
        add(activity, imMessage);
    }

    /**
     * 添加消息到我的收藏
     *
     * @param activity
     * @param message
     */
    public static void add(final BaseActivity activity, IMMessage message) {
        MyFavoritesAddRequest request = new MyFavoritesAddRequest();
        request.setUser_id(message.getFId());
        request.setUser_name(message.getFName());
        request.setMid(message.getMid());
        // The favorite type joins type and subtype with an underscore; for example, type 1 and
        // subtype 3 give "1_3".
        request.setFavorite_type(message.getType() + "_" + message.getSubType());
        SidType sidType = MIMClient.getManager(SidManager.class).getType(message.getSId());
        // A source name is set only for group-chat sessions whose team info is known; other
        // sessions send none.
        if (sidType != null && sidType == SidType.GROUPCHAT) {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(message.getSId());
            if (teamInfo != null) {
                request.setSource_name(teamInfo.getName());
            }
        }
        MyFavoriteInfo content = new MyFavoriteInfo();
        content.setSId(message.getSId());
        content.setScene(message.getScene());
        content.setFId(message.getFId());
        content.setFName(message.getFName());
        content.setToId(message.getToId());
        content.setType(message.getType());
        content.setSubType(message.getSubType());
        content.setBody(message.getBody());
        content.setSetting(message.getSetting());
        content.setPush(message.getPush());
        content.setMid(message.getMid());
        content.setTimestamp(message.getTimestamp());
        content.setRemoteExt(message.getRemoteExt());
        request.setContent(content);
        // The request is sent as the map from request.toFiledMap(), wrapped by Retry and the
        // DESTROY binding before results switch to the main thread.
        getFavouriteClient(activity).myFavoritesAdd(request.toFiledMap())
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .compose(activity.<Result>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result response) throws Exception {
                        MLog.d("MyFavoritesBean:" + response.toString());
                        ToastBean.getInstance().showToast(R.string.mc_chat_add_favorite_success);
                    }

                    // Failures are left unhandled here, with no toast or log.
                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    /**
     * 删除我的收藏
     *
     * @param activity
     * @param list
     */
    public static void delete(final BaseActivity activity, final List<String> list, final DelCallback callback) {
        // Each id is pushed when its delete request is built, and a failing id is moved to the top
        // for onFailed to pop. For example, if ids a and b are sent, b fails and onFailed fires
        // once, the stack goes from [a, b] to [a].
        final Stack<String> stack = new Stack<>();
        Observable.fromIterable(list)
                .flatMap(new Function<String, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(final String s) throws Exception {
                        stack.add(s);
                        return getFavouriteClient(activity).myFavoritesDel(s)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(new Consumer<Result>() {
                                    @Override
                                    public void accept(Result result) throws Exception {
                                        // A reply with a failure code reaches onFailed too.
                                        if (result.getCode() != 1 && result.getCode() != 200) {
                                            // Removing and then pushing moves an id that is
                                            // already on the stack to the top without duplicating
                                            // it.
                                            stack.remove(s);
                                            stack.push(s);
                                        }
                                    }
                                })
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        // Moves the failed id to the top so onFailed pops it.
                                        stack.remove(s);
                                        stack.push(s);
                                    }
                                });
                    }
                })
                .compose(new Retry<Result>())
                .compose(activity.<Result>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Lists of one or zero ids use the single-item message unless a delete
                        // failed. An empty list completes at once and still reaches this point.
                        if (list.size() > 1 || stack.size() < list.size()) {
                            // The format gets the stack size and the list size minus it; for
                            // example, three ids with one popped give 2 and 1.
                            ToastBean.getInstance().showToast(activity.getString(R.string.mc_chat_del_favorite_success, stack.size(), list.size() - stack.size()));
                        } else {
                            ToastBean.getInstance().showToast(activity.getString(R.string.mc_chat_delete_favorite_success));
                        }
                        if (callback != null) {
                            // The callback receives an iterator over the stack itself, which walks
                            // the remaining ids from bottom to top.
                            callback.onResult(stack.iterator());
                        }
                    }
                })
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Each call drops the top id, so the count left for the toast shrinks by
                        // one for every failure reported here.
                        stack.pop();
                    }
                });
    }

    /**
     * Receives the ids still on the stack after delete's stream ends; it is skipped when null.
     */
    public interface DelCallback {
        void onResult(Iterator<String> iterator);
    }
}
