/*
 * Turns clicks on web links, email addresses and phone numbers into actions for the activity it
 * was created with. The clicks arrive as EventBus events delivered on the main thread, so register
 * and unregister must be called in pairs around the time the activity should react. Each handler
 * first checks window focus, so when several activities are registered only the focused one acts
 * on a click.
 */
package com.branoro.bean;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.midea.WelcomeActivity;
import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.DisposableKeeper;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkBean {

    private FragmentActivity activity;

    private LinkBean(FragmentActivity activity) {
        this.activity = activity;
    }

    public static LinkBean newInstance(@NonNull FragmentActivity activity) {
        return new LinkBean(activity);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MideaLinkMovementMethod.OnWebLinkClickEvent event) {
        if (activity.hasWindowFocus()) {
            // Opens the clicked URL in the in-app web screen, marked as coming from a web link.
            WebHelper.intent(activity).url(event.getUrl()).from(From.WEB).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnEmailClickEvent event) {
        // Email clicks need the activity to be a DisposableKeeper so the subscription lives and
        // dies with it; other activities ignore them. Nothing opens until the application's mail
        // configuration stream emits.
        if (activity.hasWindowFocus() && activity instanceof DisposableKeeper) {
            ((DisposableKeeper) activity).addDisposable(
                    ((ConnectApplication) activity.getApplicationContext())
                            .getMailConfigDisposable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String mailConfig) throws Exception {
                                    // Opens the compose screen addressed to the clicked email,
                                    // sending as the current user's email. If starting it throws,
                                    // the welcome screen is opened with the user's email, the
                                    // stored password after decryptString and the same config. A
                                    // second failure is only logged.
                                    try {
                                        String email = event.getEmail();

                                        Intent intent = new Intent(activity, MessageCompose.class);
                                        intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
                                        intent.putExtra("recipients", new String[]{email});
                                        intent.putExtra("mail_config", mailConfig);
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        try {
                                            Intent intent = new Intent(activity, WelcomeActivity.class);
                                            intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
                                            intent.putExtra("password", AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
                                            intent.putExtra("mail_config", mailConfig);
                                            activity.startActivity(intent);
                                        } catch (Exception e1) {
                                            MLog.e(e1);
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // An error from the mail configuration stream is logged and no
                                    // screen opens.
                                    MLog.e(throwable);
                                }
                            }));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MideaLinkMovementMethod.OnPhoneClickEvent event) {
        if (activity.hasWindowFocus()) {
            // Offers the four actions named by these string resources for the clicked number.
            SystemBean.getInstance().showCall(activity, event.getPhone(), null, new int[]{
                    R.string.number_action_local_call,
                    R.string.number_action_meixin_call,
                    R.string.number_action_sms,
                    R.string.number_action_copy_number
            });
        }
    }
}
