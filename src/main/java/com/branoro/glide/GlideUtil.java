/*
 * Loads group and contact avatars, plus a few shared placeholder drawables, into image views.
 * Group heads come either from bundled drawables chosen by a name prefix or from a URL shown
 * cropped to a circle. Contact heads are resolved off the main thread from an in-memory map, then
 * the local database, then the caller's own record. A missing URL is first fetched over REST, and
 * Glide then draws the result on the main thread. The pending subscription is kept on the view
 * under disposable_tag, so a newer load or the view detaching cancels it. Static drawables are
 * cached by a negative location id.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.bean.ContactBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.model.UserHeadInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.wrap.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GlideUtil {

    public static final int DRAWABLE_DEFAULT_LOCATION_ID = -1;
    public static final int DRAWABLE_IMAGE_LOADING = -2;
    public static final int DRAWABLE_IMAGE_FAILED = -3;

    /**
     * Filled lazily by getCacheDrawable, so each id resolves its resource once and every later
     * caller gets the same Drawable instance.
     */
    private static final Map<Integer, Drawable> targetDrawableCache = new HashMap<>();

    private static final String URL_REGEX =
            "((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,(?{?)?}?@?_?*?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";

    /**
     * Compiled once and reused. find() accepts any URL-like run anywhere in the text: an optional
     * scheme, a word and at least one dotted part. For example "a.b/c.png" matches, while "abc"
     * does not because it has no dot.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

    public static void createGroupHead(Context context, ImageView imageView, String source) {
        int groupId = 0;
        if (TextUtils.isEmpty(source) || source.startsWith("group_head_01")) {
            groupId = context.getResources().getIdentifier("group_head_01", "drawable", context
                    .getPackageName());
        } else if (source.startsWith("group_head_02")) {
            groupId = context.getResources().getIdentifier("group_head_02", "drawable", context
                    .getPackageName());
        } else if (source.startsWith("group_head_03")) {
            groupId = context.getResources().getIdentifier("group_head_03", "drawable", context
                    .getPackageName());
        } else if (source.startsWith("group_head_04")) {
            groupId = context.getResources().getIdentifier("group_head_04", "drawable", context
                    .getPackageName());
        } else if (source.startsWith("group_head_05")) {
            groupId = context.getResources().getIdentifier("group_head_05", "drawable", context
                    .getPackageName());
        } else if (source.startsWith("group_head_06")) {
            groupId = context.getResources().getIdentifier("group_head_06", "drawable", context
                    .getPackageName());
        } else {
            // Only this branch leaves groupId at 0, so the load at the end is skipped and Glide
            // gets either the URL or the fallback resource here.
            Matcher matcher = URL_PATTERN.matcher(source);
            // Fallback used both when the URL fails to load and when the text is not a URL at all.
            int resId = context.getResources().getIdentifier("group_head_01", "drawable", context
                    .getPackageName());
            if (matcher.find()) {
                //是有效的url
                try {
                    // circle-cropped url image, with the default group drawable as fallback
                    Glide.with(imageView.getContext())
                            .load(source)
                            .placeholder(resId)
                            .error(resId)
                            .bitmapTransform(new CropCircleTransformation(context))
                            .dontAnimate()
                            .into(imageView);
                }catch (Exception e){
                    // A failure to start the request is only logged, and the view keeps whatever
                    // it showed before.
                    MLog.e(e);
                }
            } else {
                Glide.with(imageView.getContext())
                        .load(Integer.valueOf(resId))
                        .into(imageView);
            }
        }
        // getIdentifier returns 0 when no drawable has that name, so a missing resource leaves the
        // view unchanged instead of loading id 0.
        if(groupId != 0) {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(groupId))
                    .into(imageView);
        }

    }

    /**
     * An empty uid shows default_head directly. Otherwise the cached head record, or a bare one
     * built from the uid, goes through loadContactHead.
     */
    public static void createContactHead(Context context, ImageView imageView, @NonNull String uid) {
        if (!TextUtils.isEmpty(uid)) {
            loadContactHead(context, imageView, GlideUtil.getContactHeadCache(uid));
        } else {
            Glide.with(imageView.getContext())
                    .load(Integer.valueOf(R.drawable.default_head))
                    .into(imageView);
        }
    }

    /**
     * Messages marked as PC messages get a fixed device icon instead of an avatar: the phone icon
     * when this side sent the message, the computer icon otherwise.
     */
    public static void createContactHead(Context context, final ImageView imageView, final IMMessage message) {
        if (message.isPcMessage()) {
            // Any avatar load still pending on this reused view is disposed and its Glide request
            // cleared first; otherwise a late result would overwrite the icon.
            Object obj = imageView.getTag(R.id.disposable_tag);
            if (obj != null) {
                ((Disposable) obj).dispose();
            }
            Glide.clear(imageView);
            imageView.setImageResource(message.isSender() ? R.drawable.mc_ic_my_phone : R.drawable.ic_my_computer);
        } else {
            loadContactHead(context, imageView, getContactHeadCache(message.getFId()));
        }
    }


    /**
     * Read by main-thread callers and written from the io-thread chain, hence a concurrent map.
     * Keyed by uid and filled on every resolved load and by updateContactHeadCache.
     */
    private static final Map<String, UserHeadInfo> userHeadCache = new ConcurrentHashMap<>();

    /**
     * Sets default_head only when the view is empty, so a reused view keeps its previous image
     * until the new one arrives. It then cancels any earlier load, resolves the head URL off the
     * main thread and draws it circle-cropped.
     */
    public static void loadContactHead(final Context context, final ImageView imageView, final UserHeadInfo headInfo) {
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(R.drawable.default_head);
        }
        // A tag already present means the detach listener was added earlier, so only the old load
        // is disposed. With no tag, the view gets one listener that disposes the load, clears the
        // tag and removes itself, so the next load adds a fresh listener.
        Object obj = imageView.getTag(R.id.disposable_tag);
        if (obj != null) {
            ((Disposable) obj).dispose();
        } else {
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Object tag = v.getTag(R.id.disposable_tag);
                    if (tag != null && tag instanceof Disposable) {
                        ((Disposable) tag).dispose();
                        v.setTag(R.id.disposable_tag, null);
                    }
                    v.removeOnAttachStateChangeListener(this);
                }
            });
        }

        Flowable<UserHeadInfo> userHeadCacheFlowable = Flowable.create(new FlowableOnSubscribe<UserHeadInfo>() {
            @Override
            public void subscribe(FlowableEmitter<UserHeadInfo> emitter) throws Exception {
                // Memory stage: emits nothing on a miss, so concat moves on to the database.
                UserHeadInfo userHeadInfo = userHeadCache.get(headInfo.getUid());
                if (userHeadInfo != null) {
                    emitter.onNext(userHeadInfo);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        Flowable<UserHeadInfo> userHeadDaoFLowable = Flowable.create(new FlowableOnSubscribe<UserHeadInfo>() {
            @Override
            public void subscribe(FlowableEmitter<UserHeadInfo> emitter) throws Exception {
                UserHeadInfo userHeadInfo = new UserHeadDao().query(headInfo.getUid());
                if (userHeadInfo != null) {
                    emitter.onNext(userHeadInfo);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        Flowable<UserHeadInfo> remoteFlowable = Flowable.create(new FlowableOnSubscribe<UserHeadInfo>() {
            @Override
            public void subscribe(FlowableEmitter<UserHeadInfo> emitter) throws Exception {
                // The last stage always emits the caller's record, so firstElement gets a value
                // even when both lookups miss.
                emitter.onNext(headInfo);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST);

        // concat subscribes to the stages in order, and firstElement stops at the first emission,
        // so the database is only queried on a memory miss. Example: a uid resolved earlier is
        // answered from userHeadCache without touching the DAO or the network.
        Disposable disposable = Flowable.concat(
                userHeadCacheFlowable,
                userHeadDaoFLowable,
                remoteFlowable)
                .firstElement()
                .map(new Function<UserHeadInfo, String>() {
                    @Override
                    public String apply(UserHeadInfo userHeadInfo) throws Exception {
                        // A record with no URL triggers a blocking REST call, which is allowed
                        // here because map runs on Schedulers.io. The app key comes from the
                        // organization user when one is found, else from the client's default.
                        if (TextUtils.isEmpty(userHeadInfo.getHeadUrl())) {
                            OrganizationUser user = OrganizationUserDao.getInstance().queryForId(userHeadInfo.getUid(), null);
                            String appkey = user == null ? MIMClient.getAppKey() : user.getAppkey();
                            ContactBean contactBean = ContactBean.getInstance(context);
                            BaseImResult<EmpExtInfo> result = contactBean
                                    .getRxRestClient()
                                    .getPersonalExtInfo2(appkey, userHeadInfo.getUid())
                                    .execute()
                                    .body();
                            // Only a successful result with data fills in and stores the URL. On
                            // failure the record is still cached below with its URL empty.
                            if (result != null && result.isSuccess() && result.getData() != null) {
                                userHeadInfo.setHeadUrl(result.getData().getHeadPhoto());
                                //更新记录
                                new UserHeadDao().update(userHeadInfo);
                                MLog.d("UserHeadUrlLoader#getUrl UserHeadInfo: " + userHeadInfo.toString() + " result: " + result.toString());
                            }
                        }
                        //更新缓存
                        userHeadCache.put(userHeadInfo.getUid(), userHeadInfo);
                        // RxJava 2 rejects a null returned from map, so a still-null URL ends in
                        // the error consumer, which shows default_head.
                        return userHeadInfo.getHeadUrl();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        try {
                            // Runs on the main thread because of observeOn; default_head covers
                            // both the wait and a failed download.
                            Glide.with(imageView.getContext())
                                    .load(url)
                                    .placeholder(R.drawable.default_head)
                                    .error(R.drawable.default_head)
                                    .bitmapTransform(new CropCircleTransformation(imageView.getContext()))
                                    .dontAnimate()
                                    .into(imageView);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //异常
                        imageView.setImageResource(R.drawable.default_head);
                    }
                });
        // Stored so that the next load on this view, or the view detaching, can dispose it.
        imageView.setTag(R.id.disposable_tag, disposable);
    }

    /**
     * Lets other code seed or refresh the memory stage; null records and empty uids are ignored.
     */
    public static void updateContactHeadCache(UserHeadInfo userHeadInfo) {
        if (userHeadInfo != null && !TextUtils.isEmpty(userHeadInfo.getUid())) {
            userHeadCache.put(userHeadInfo.getUid(), userHeadInfo);
        }
    }

    /**
     * Never returns null: a miss yields a fresh record built from the id, which loadContactHead
     * then resolves through the database and the network.
     */
    public static UserHeadInfo getContactHeadCache(String fid) {
        UserHeadInfo userHeadInfo = userHeadCache.get(fid);
        return userHeadInfo == null ? UserHeadInfo.build(fid) : userHeadInfo;
    }

    public static Drawable getTargetDrawable(Integer locationId) {
        return targetDrawableCache.get(locationId);
    }

    public static void updateTargetDrawable(Integer drawableId, Drawable drawable) {
        targetDrawableCache.put(drawableId, drawable);
    }

    /**
     * Acts through the application-level request manager and its child managers; requests paused
     * here stay paused until resume is called.
     */
    public static void pause() {
        Glide.with(CommonApplication.getAppContext()).pauseRequestsRecursive();
    }

    public static void resume() {
        Glide.with(CommonApplication.getAppContext()).resumeRequestsRecursive();
    }

    /**
     * Shown while a chat image downloads; cached under DRAWABLE_IMAGE_LOADING so every caller
     * shares one instance.
     */
    public static Drawable getChatImageLoadingDrawable() {
        return getCacheDrawable(R.drawable.mc_file_downloading, DRAWABLE_IMAGE_LOADING);
    }

    public static Drawable getChatImageFailedDrawable() {
        return getCacheDrawable(R.drawable.mc_file_download_failed, DRAWABLE_IMAGE_FAILED);
    }

    /**
     * The cache is keyed by locationId, not by resDrawable. Once an id is filled, later calls with
     * that id get the same drawable whatever resource they pass.
     */
    public static Drawable getCacheDrawable(int resDrawable, int locationId) {
        Drawable drawable = GlideUtil.getTargetDrawable(locationId);
        if (drawable == null) {
            // Context.getDrawable exists only from API 21; older releases go through Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = CommonApplication.getAppContext().getDrawable(resDrawable);
            } else {
                drawable = CommonApplication.getAppContext().getResources().getDrawable(resDrawable);
            }
            GlideUtil.updateTargetDrawable(locationId, drawable);
        }
        return drawable;
    }
}
