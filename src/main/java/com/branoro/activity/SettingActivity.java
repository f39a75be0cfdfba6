/*
 * Runs the settings screen: onCreate binds the views, fills in the current language, cache size
 * and font size, decides whether the redpack row is shown, and then wires a click handler to each
 * row. A click either opens another activity, or shows a confirm dialog or an action sheet, and
 * the destructive work runs only after the user confirms. Cache and history clearing run on the io
 * scheduler and hand the size left in URL.CACHE_PATH back to the main thread through refreshCache.
 * Language and font choices are stored through LocaleHelper and FontSizeHelper and shown at once,
 * and a language change is also posted on EventBus. Logout posts its events and finishes the
 * screen only from LoginBean's success callback.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.K9;
import com.melletix.k9.midea.WelcomeActivity;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.dao.SessionDao;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.utils.FontSizeHelper;
import com.branoro.widget.ActionSheet;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends McBaseActivity {

    @BindView(com.branoro.connect.R.id.setting_language_value)
    TextView setting_language_value;

    @BindView(com.branoro.connect.R.id.setting_debug_web_ll)
    View setting_debug_web_ll;

    @BindView(com.branoro.connect.R.id.setting_debug_native_ll)
    View setting_debug_native_ll;

    @BindView(com.branoro.connect.R.id.setting_cache_value)
    TextView setting_cache_value;

    @BindView(com.branoro.connect.R.id.setting_font_size_value)
    TextView setting_font_size_value;

    @BindView(com.branoro.connect.R.id.setting_redpack_ll)
    View setting_redpack_ll;

    @BindView(com.branoro.connect.R.id.setting_redpack_cb)
    CheckBox setting_redpack_cb;

    @BindView(com.branoro.connect.R.id.setting_cache_ll)
    View setting_cache_ll;

    @BindView(com.branoro.connect.R.id.setting_account_ll)
    View setting_account_ll;

    @BindView(com.branoro.connect.R.id.setting_nes_msg_ll)
    View setting_nes_msg_ll;

    @BindView(com.branoro.connect.R.id.setting_about_us_ll)
    View setting_about_us_ll;

    @BindView(com.branoro.connect.R.id.setting_clear_ll)
    View setting_clear_ll;

    @BindView(com.branoro.connect.R.id.mail_config_ll)
    View mail_config_ll;

    @BindView(com.branoro.connect.R.id.setting_font_size_ll)
    View setting_font_size_ll;

    @BindView(com.branoro.connect.R.id.setting_language_ll)
    View setting_language_ll;

    @BindView(com.branoro.connect.R.id.setting_logout)
    View setting_logout;

    /**
     * Enum values in declaration order; a font action-sheet row index is used directly as an index
     * into this array, so the sheet titles must be built from this same array.
     */
    FontSizeHelper.FontSize[] fontSizes = FontSizeHelper.FontSize.values();

    /**
     * Screen title, read in onCreate before afterViews sets it on the action bar.
     */
    String settings;

    /**
     * Localised language names shown in the language sheet; clickLanguage treats positions 0, 1
     * and 2 as en, zh and ja.
     */
    String[] languages;

    /**
     * Position in languages of the active locale; clickLanguage compares against it so that
     * picking the current language does nothing.
     */
    int indexLan;

    ModuleDao moduleDao;

    ModuleBean moduleBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_setting);
        // Binding must follow setContentView, because the generated binding looks up views in the
        // inflated layout, and it must precede afterViews and addListener, which use the bound
        // fields.
        ButterKnife.bind(this);
        settings = getString(com.branoro.connect.R.string.settings);
        // Both resources are loaded here because afterViews reads settings and languages.
        languages = getResources().getStringArray(com.branoro.connect.R.array.languages);
        afterViews();
        addListener();
    }

    void afterViews() {
        moduleBean = ModuleBean.getInstance(context);
        moduleDao = ModuleDao.getInstance(context);
        getCustomActionBar().setTitle(settings);
        getCustomActionBar().showBottomLine(true);
        // Only the suffix is checked, so any language string ending in "zh" maps to 1 and one
        // ending in "ja" maps to 2; any other value falls back to 0, which clickLanguage treats as
        // en.
        String language = LocaleHelper.getLanguage(context);
        if (language.endsWith("zh")) {
            indexLan = 1;
        } else if (language.endsWith("ja")) {
            indexLan = 2;
        } else {
            indexLan = 0;
        }
        // If the array is shorter than the index, for example two names while the locale gives 2,
        // the first name is shown instead of an ArrayIndexOutOfBoundsException being thrown.
        setting_language_value.setText(indexLan >= languages.length ? languages[0] : languages[indexLan]);
        handleCache();
        // fontSizeTagRes is a string resource id, so the int overload of setText resolves it to
        // localised text.
        setting_font_size_value.setText(FontSizeHelper.getCurFontSize().fontSizeTagRes);

        // The redpack row is shown only when some non-empty entry of this array equals the
        // application's last uid; an empty array or no match leaves it hidden.
        String[] uids = context.getResources().getStringArray(com.branoro.connect.R.array.auto_unpack);
        boolean showRedpack = false;
        if (uids.length > 0) {
            for (String uid : uids) {
                if (!TextUtils.isEmpty(uid) && uid.equals(application.getLastUid())) {
                    showRedpack = true;
                    break;
                }
            }
        }
        setting_redpack_ll.setVisibility(View.GONE);
        setting_redpack_ll.setVisibility(showRedpack ? View.VISIBLE : View.GONE);
        // The checkbox is restored and tracked only when a last-login uid is stored; otherwise it
        // keeps its layout default and toggling it saves nothing.
        String uid = ConfigBean.getInstance().get("sys_last_login_uid");
        if (!TextUtils.isEmpty(uid)) {
            // The stored state is applied before the listener is attached, so this initial
            // setChecked does not write the value back to the config.
            setting_redpack_cb.setChecked(ConfigBean.getInstance().getBoolean("user_auto_repack"));
            setting_redpack_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each toggle is saved at once under the same key that is read above.
                    ConfigBean.getInstance().config("user_auto_repack", b);
                }
            });
        }
    }

    /**
     * Attaches a click handler to each row; a handler either opens a dialog or sheet, or starts an
     * activity.
     */
    void addListener() {
        // 清除缓存
        setting_cache_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClearCache();
            }
        });

        // 账号与安全
        setting_account_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAccount();
            }
        });

        // 消息通知
        setting_nes_msg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMessage();
            }
        });

        // 关于
        setting_about_us_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAbout();
            }
        });

        // 邮件配置
        if (UserAppAccessBean.getInstance().hasEmailAccess()) {
            mail_config_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMailConfig();
                }
            });
            mail_config_ll.setVisibility(View.VISIBLE);
        } else {
            mail_config_ll.setVisibility(View.GONE);
        }

        // 语言设置
        setting_language_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLanguage();
            }
        });

        // Font size row; it opens an action sheet listing every FontSize value.
        setting_font_size_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFontSize();
            }
        });

        // 退出登录
        setting_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogout();
            }
        });

        // 清空聊天记录
        setting_clear_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClearMessage();
            }
        });
    }

    /**
     * Wraps the AlertDialog in McDialogFragment shown through the fragment manager; only the
     * positive button clears anything, and the null negative listener just dismisses.
     */
    void clickClearCache() {
        McDialogFragment.newInstance(
                new AlertDialog.Builder(this)
                        .setTitle(com.branoro.connect.R.string.mc_setting_cache)
                        .setMessage(com.branoro.connect.R.string.confirm_clear_cache)
                        .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleClearCache();
                            }
                        })
                        .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                        .create()
        ).showDialog(getSupportFragmentManager());
    }

    /**
     * Same confirm pattern as clickClearCache, but confirming runs handleClearMessage, which also
     * wipes sessions and messages.
     */
    void clickClearMessage() {
        McDialogFragment.newInstance(
                new AlertDialog.Builder(this)
                        .setTitle(com.branoro.connect.R.string.mc_setting_clear)
                        .setMessage(com.branoro.connect.R.string.confirm_setting_clear)
                        .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleClearMessage();
                            }
                        })
                        .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                        .create()
        ).showDialog(getSupportFragmentManager());
    }

    void clickFontSize() {
        // Titles follow the order of fontSizes, so the index passed to onOtherButtonClick selects
        // the same enum value that was shown.
        String[] array = new String[fontSizes.length];
        for (int i = 0; i < fontSizes.length; i++) {
            array[i] = getString(fontSizes[i].fontSizeTagRes);
        }
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                // The choice is stored first and the label updated after it; cancelling goes only
                // to the empty onDismiss and changes nothing.
                FontSizeHelper.setCurFontSize(fontSizes[index]);
                MLog.i("SETTING setFontSize:" + fontSizes[index]);
                setting_font_size_value.setText(fontSizes[index].fontSizeTagRes);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }
        };
        // 0xFF666666 is an ARGB colour: fully opaque, equal grey channels.
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(array)
                .setOtherButtonTextColor(0xFF666666)
                .setCancelableOnTouchOutside(true).setListener(listener).build().show();
    }

    void clickAccount() {
        startActivity(new Intent(context, AccountAndSafeActivity.class));
    }

    void clickMessage() {
        startActivity(new Intent(context, SettingMessageActivity.class));
    }

    void clickAbout() {
        startActivity(new Intent(context, SettingAboutActivity.class));
    }

    /**
     * Needs a current user from MapSDK; without one it shows an error toast and starts nothing.
     */
    void clickMailConfig() {
        if (MapSDK.getCurrentUser() != null) {
            String mailConfig = ((ConnectApplication) getApplication()).getMailConfig();

            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
            // The stored password is decrypted with MdCipher before being passed, together with
            // need_configure set to true and the application's mail config, which is null after a
            // logout clears it.
            intent.putExtra("password", AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
            intent.putExtra("need_configure", true);
            intent.putExtra("mail_config", mailConfig);

            startActivity(intent);
        } else {
            ToastBean.getInstance().showToast(com.branoro.connect.R.string.mc_get_user_info_error);
        }
    }

    void clickLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                // Picking the entry that is already active returns with no locale change and no
                // event.
                if (indexLan != index) {
                    indexLan = index;
                    // Index 0, 1 or 2 selects en, zh or ja; for any other index indexLan and the
                    // label still change, but no locale is set.
                    switch (indexLan) {
                        case 0:
                            LocaleHelper.setLocale(SettingActivity.this, "en");
                            break;
                        case 1:
                            LocaleHelper.setLocale(SettingActivity.this, "zh");
                            break;
                        case 2:
                            LocaleHelper.setLocale(SettingActivity.this, "ja");
                            break;
                    }
                    setting_language_value.setText(languages[index]);
                    // Other subscribers learn of the change through this event, so they can reload
                    // their text.
                    EventBus.getDefault().post(new MdEvent.RefreshLanguageEvent());
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(languages)
                .setOtherButtonTextColor(0xFF666666)
                .setCancelableOnTouchOutside(true).setListener(listener).build().show();
    }

    void clickLogout() {
        McDialogFragment.newInstance(
                new AlertDialog.Builder(this)
                        .setTitle(com.branoro.wrap.R.string.sn_dialog_title)
                        .setMessage(com.branoro.wrap.R.string.logout_tips)
                        .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                        .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading indicator stays up until the asynchronous logout
                                // calls onSuccess, where it is hidden.
                                showLoading();
                                LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
                                    @Override
                                    public void onSuccess() {
                                        // On success the logout event, the Countly logout and the
                                        // clearing of the mail config all happen before the
                                        // loading indicator is hidden and the screen finishes.
                                        EventBus.getDefault().post(new LogoutEvent());
                                        Countly.sharedInstance().logout();
                                        ConnectApplication.getInstance().setMailConfig(null);
                                        exitVideoConference();
                                        hideLoading();
                                        finish();
                                    }
                                });
                            }
                        }).create()
        ).showDialog(getSupportFragmentManager());
    }

    private void exitVideoConference() {
    }

    void handleClearCache() {
        // just(1) only starts the chain; because of subscribeOn the map body runs on an io thread,
        // off the main thread.
        Observable.just(1).subscribeOn(Schedulers.io()).map(new Function<Integer, Long>() {
            @Override
            public Long apply(Integer integer) throws Exception {
                FileUtil.deleteFile(URL.CACHE_PATH, false);
                //清除IM文件缓存
                MIMClient.getManager(FileManager.class).clearFileCache();
                K9.clearMail(SettingActivity.this);
                // The size is measured again after deletion rather than assumed to be zero, so the
                // label shows whatever is still in the cache directory.
                return FileUtil.getAllSize(URL.CACHE_PATH);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long cacheSize) throws Exception {
                        refreshCache(cacheSize);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    void handleClearMessage() {
        // Repeats the cache-clearing steps of handleClearCache, then deletes the session table,
        // all IM messages and the ServiceBean data, in that order, on an io thread.
        Observable.just(1).subscribeOn(Schedulers.io()).map(new Function<Integer, Long>() {
            @Override
            public Long apply(Integer integer) throws Exception {
                FileUtil.deleteFile(URL.CACHE_PATH, false);
                //清除IM文件缓存
                MIMClient.getManager(FileManager.class).clearFileCache();
                K9.clearMail(SettingActivity.this);
                SessionDao.getInstance().delete();
                MIMClient.getManager(MessageManager.class).clearAllMessage();
                ServiceBean.getInstance().clearData();
                return FileUtil.getAllSize(URL.CACHE_PATH);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long cacheSize) throws Exception {
                        // These posts, the toast and the label refresh happen only after every io
                        // step has finished; if any step throws, none of them run and the error is
                        // only logged.
                        SessionChangeEvent event = new SessionChangeEvent(null);
                        event.setOnlyMain(true);
                        EventBus.getDefault().post(event);
                        // The unread count is posted as 0 because every message has just been
                        // deleted.
                        EventBus.getDefault().post(new RefreshHomeUnreadEvent(0));
                        ToastBean.getInstance().showToast(com.branoro.connect.R.string.success_setting_clear);
                        refreshCache(cacheSize);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void handleCache() {
        // fromCallable defers the size scan until subscription; subscribeOn moves it onto an io
        // thread.
        Flowable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return FileUtil.getAllSize(URL.CACHE_PATH);
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<Long>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        refreshCache(aLong);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Shared by the initial load and both clear actions; convertFileSize turns the byte count into
     * display text.
     */
    void refreshCache(long cacheSize) {
        setting_cache_value.setText(FileUtil.convertFileSize(cacheSize));
    }

}
