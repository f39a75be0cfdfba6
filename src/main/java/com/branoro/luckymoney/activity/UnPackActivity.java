/*
 * Opens a red envelope and shows the outcome. On start it signs a rob request on an IO thread and
 * sends it, and `refreshView` maps the response code to one of three cards (unpack, pack, overdue)
 * or jumps to `ShowActivity`. The `rid`, `sendRecordId`, `sid`, `type`, `message` and `sendId`
 * extras read in `onCreate`, together with the current user, feed both requests and the labels.
 * Tapping the sticker sends a split request whose code also goes through `refreshView`, and on
 * code 14 an `LMSplitEvent` is posted on the default EventBus. The rob response subscription is
 * kept in a `CompositeDisposable` that `onDestroy` disposes.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.util.Util;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.BaseResponse;
import com.branoro.luckymoney.model.SplitResponse;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.manager.DialogManager;
import com.branoro.luckymoney.manager.RestErrorHandler;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.rest.request.RobRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SplitRedEnvelopeRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class UnPackActivity extends FragmentActivity {
    private static String TAG = "UnPackActivity";

    @BindView(R.id.unpack_main_layout)
    View unpack_main_layout;
    @BindView(R.id.unpack_layout)
    View unpack_layout;
    @BindView(R.id.overdue_layout)
    View overdue_layout;
    @BindView(R.id.unpack_who)
    ImageView unpack_who;
    @BindView(R.id.unpack_name)
    TextView unpack_name;
    @BindView(R.id.unpack_type)
    ImageView unpack_type;
    @BindView(R.id.unpack_greeting)
    TextView unpack_greeting;

    @BindView(R.id.pack_layout)
    View pack_layout;
    @BindView(R.id.pack_who)
    ImageView pack_who;
    @BindView(R.id.overdue_who)
    ImageView overdue_who;
    @BindView(R.id.pack_name)
    TextView pack_name;
    @BindView(R.id.overdue_name)
    TextView overdue_name;
    @BindView(R.id.pack_message)
    TextView pack_message;

    @BindString(R.string.lm_luckymoney)
    String lm_luckymoney;

    /**
     * Envelope id from the "rid" extra, 0 when the extra is absent. It is sent in both requests
     * and handed on to `ShowActivity`.
     */
    int rid;
    /**
     * Sent only with the rob request; defaults to 0.
     */
    int sendRecordId;
    /**
     * Sender id, used to load the head image and nickname on each card.
     */
    String sendId;
    String message;
    /**
     * `Direct` makes the pack-card codes open `ShowActivity` instead; `Lucky` shows the
     * `unpack_type` image.
     */
    RedEnvelopeType type;
    /**
     * Current user's id, read once at create time and copied into the split event.
     */
    String uid;
    /**
     * Copied into the split event only.
     */
    String sid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_unpack);
        // Must follow `setContentView`, because binding looks the views up in the inflated layout
        // and throws if a required id is missing.
        ButterKnife.bind(this);
        dialogBean = DialogManager.getInstance();
        rid = getIntent().getIntExtra("rid", 0);
        sid = getIntent().getStringExtra("sid");
        sendRecordId = getIntent().getIntExtra("sendRecordId", 0);
        type = (RedEnvelopeType) getIntent().getSerializableExtra("type");
        message = getIntent().getStringExtra("message");
        sendId = getIntent().getStringExtra("sendId");
        application = (CommonApplication) getApplicationContext();
        info = application.getMcUser();
        // `info` has to be non-null here, since its uid is read at once and both requests read it
        // again later.
        uid = info.getUid();
        lmBeanNew = SignedRestManager.getInstance(this);
        lmRestHandlerBean = RestErrorHandler.getInstance(this);

        // Runs last because the rob request reads `info`, `rid` and `sendRecordId`, and its
        // callbacks use the managers set just above.
        afterViews();
    }

    void afterViews() {
        // `setOnClickListener(null)` still marks each card clickable. Taps inside a card are
        // therefore consumed there and do not reach `unpack_main_layout`, whose click closes the
        // screen.
        unpack_layout.setOnClickListener(null);
        pack_layout.setOnClickListener(null);
        overdue_layout.setOnClickListener(null);
        // The rob response code decides which card is shown first.
        handleRobRedEnvelope();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Passing 0, 0 to `overridePendingTransition` after `finish` drops the exit animation; the
     * other close handlers do the same.
     */
    @OnClick(R.id.unpack_close)
    void clickClose1() {
        finish();
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.pack_close)
    void clickClose2() {
        finish();
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.overdue_close)
    void clickClose3() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * A tap on the backdrop around the cards closes the screen.
     */
    @OnClick(R.id.unpack_main_layout)
    void clickClose4() {
        finish();
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.unpack_sticker)
    void clickSticker() {
        handleSplitRedEnvelope();
    }

    /**
     * Passes only `rid` to `ShowActivity` and finishes, so Back does not return here.
     * `refreshView` also calls this for `Direct` envelopes.
     */
    @OnClick(R.id.unpack_read)
    void clickUnPackRead() {
        Intent intent = new Intent(this, ShowActivity.class);
        intent.putExtra("rid", rid);
        startActivity(intent);
        finish();
    }

    /**
     * Same as `clickUnPackRead`. `refreshView` calls it for codes 14 and 15 and for any unlisted
     * code.
     */
    @OnClick(R.id.pack_read)
    void clickPackRead() {
        Intent intent = new Intent(this, ShowActivity.class);
        intent.putExtra("rid", rid);
        startActivity(intent);
        finish();
    }

    CommonApplication application;
    /**
     * Signs request parameters and supplies the REST client used by both requests.
     */
    SignedRestManager lmBeanNew;
    /**
     * Progress dialog, shown when a request starts and dismissed when a result or error arrives.
     */
    DialogManager dialogBean;
    /**
     * Turns a response code into the text shown on the pack card.
     */
    RestErrorHandler lmRestHandlerBean;
    UserInfo info;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Uses a two-stage chain. `signParams` runs on an IO thread and the signed map returns on the
     * main thread; only then is `robRedEnvelope` subscribed, again on IO with results on the main
     * thread. A null response shows the grab-fail toast, any other goes to `refreshView`.
     */
    void handleRobRedEnvelope() {
        dialogBean.showDialog(this);
        final RobRedEnvelopeRequest request = new RobRedEnvelopeRequest();
        // The user's uid is sent as the jid.
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        request.setSendRecordId(String.valueOf(sendRecordId));
        // Sign the request parameters off the main thread, then send them
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return sign();
            }

            public Map<String, String> sign() throws Exception {
                return lmBeanNew.signParams(request);
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> mapObservable) throws Exception {
                        send(mapObservable);
                    }

                    public void send(Map<String, String> params) throws Exception {
                        lmBeanNew.getRestClient().robRedEnvelope(params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Keeps the request's disposable so `onDestroy` can cancel
                                        // it once the activity is gone.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(BaseResponse baseResponse) {
                                        handleResult(baseResponse);
                                    }

                                    public void handleResult(BaseResponse result) {
                                        dialogBean.dismissDialog();
                                        if (result != null) {
                                            refreshView(result.getCode());
                                        } else {
                                            Toast.makeText(UnPackActivity.this, getString(R.string.lm_grab_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dialogBean.dismissDialog();
                                        // `String.valueOf` turns a null message into "null",
                                        // because `Log.e` rejects a null message.
                                        Log.e("MLog", String.valueOf(e.getMessage()));
                                        Toast.makeText(UnPackActivity.this, getString(R.string.lm_grab_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Reached only if signing fails. It dismisses the dialog and shows no
                        // toast.
                        dialogBean.dismissDialog();
                    }
                });
    }

    /**
     * Uses the same sign-then-send chain as the rob request, but without `sendRecordId` and
     * calling `splitRedEnvelope`. A result goes to `refreshView`, and a null result closes the
     * screen.
     */
    void handleSplitRedEnvelope() {
        dialogBean.showDialog(this);
        final SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        // Sign the request parameters off the main thread, then send them
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return sign();
            }

            public Map<String, String> sign() throws Exception {
                return lmBeanNew.signParams(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> mapObservable) throws Exception {
                        send(mapObservable);
                    }

                    public void send(Map<String, String> params) throws Exception {
                        lmBeanNew.getRestClient().splitRedEnvelope(params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SplitResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(SplitResponse splitResponse) {
                                        handleResult(splitResponse);
                                    }

                                    public void handleResult(SplitResponse result) {
                                        dialogBean.dismissDialog();
                                        if (result != null) {
                                            refreshView(result.getCode());
                                            // For code 14, `refreshView` has already started
                                            // `ShowActivity` and finished. The event is still
                                            // posted after that.
                                            if (result.getCode() == 14) {
                                                sendChat(result.getData());
                                            }
                                        } else {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dialogBean.dismissDialog();
                                        Log.e("MLog", String.valueOf(e.getMessage()));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dialogBean.dismissDialog();
                    }
                });
    }

    /**
     * Builds an `LMSplitEvent` from the split data and the current user and posts it on the
     * default EventBus. The receiver's name falls back to the raw jid when the application knows
     * no user for it; for example, jid "u2" with no match gives a SendToName of "u2".
     */
    void sendChat(SplitResponse.SplitData splitData) {
        UserInfo user = application.getUserByUid(splitData.getJid());
        LMSplitEvent chatChangeEvent = new LMSplitEvent();
        chatChangeEvent.setSid(sid);
        chatChangeEvent.setUid(uid);
        chatChangeEvent.setRid(String.valueOf(rid));
        chatChangeEvent.setSendToId(splitData.getJid());
        chatChangeEvent.setSendToName(user != null ? user.getCn() : splitData.getJid());
        // The splitter id and name are read again from the application's current user, not from
        // `info`.
        chatChangeEvent.setSplitId(application.getMcUser().getUid());
        chatChangeEvent.setSplitName(application.getMcUser().getCn());
        EventBus.getDefault().post(chatChangeEvent);
    }

    /**
     * Both requests send their response code here, and each case below either switches the visible
     * card or leaves for `ShowActivity`.
     */
    void refreshView(int code) {
        switch (code) {
            // For codes 10, 16, 13 and 40001, a `Direct` envelope goes straight to `ShowActivity`.
            // Any other type gets the pack card with the sender's image, name and the error text
            // for that code.
            case 10:
            case 16:
            case 13:
            case 40001:
                if (type == RedEnvelopeType.Direct) {
                    clickUnPackRead();
                    // This break skips the card changes, since `clickUnPackRead` has already
                    // finished the activity.
                    break;
                }
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.GONE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.VISIBLE);
                application.loadHeadImage(pack_who, sendId, "");
                pack_name.setText(application.getNickName(sendId));
                pack_message.setText(lmRestHandlerBean.getErrorMessage(code));
                break;
            // Codes 14 and 15 open `ShowActivity`, as does any code not listed, through default.
            case 14:
            case 15:
                clickPackRead();
                break;
            // Codes 11 and 12 show the unpack card with "from" plus the nickname, and the greeting
            // from the extras.
            case 11:
            case 12:
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                unpack_layout.setVisibility(View.VISIBLE);
                pack_layout.setVisibility(View.GONE);
                overdue_layout.setVisibility(View.GONE);
                application.loadHeadImage(unpack_who, sendId, "");
                // `lm_come_from` is a format string that takes the sender's nickname.
                unpack_name.setText(String.format(getString(R.string.lm_come_from), application.getNickName(sendId)));
                unpack_type.setVisibility(type == RedEnvelopeType.Lucky ? View.VISIBLE : View.GONE);
                unpack_greeting.setText(message);
                break;
            // Code 17 shows the overdue card with only the sender's image and name.
            case 17:
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.VISIBLE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.GONE);
                application.loadHeadImage(overdue_who, sendId, "");
                overdue_name.setText(String.format(getString(R.string.lm_come_from), application.getNickName(sendId)));
                break;
            default:
                clickPackRead();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the rob response subscription so its callbacks do not touch the views of a
        // destroyed activity.
        disposables.dispose();
        // `glidePause` runs only when `onDestroy` is on the main thread.
        if (Util.isOnMainThread()) {
            application.glidePause();
        }
    }
}
