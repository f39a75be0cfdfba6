/*
 * Shows the signed-in user's profile tab (avatar, name, gender icon and signature) and sends taps
 * to the mail, vCard, settings, QR code, feedback, wallet and favorites screens. A sticky login
 * event or a refresh event triggers loadPersonalInfo. It fetches extended info on an io thread,
 * writes the head photo and signature to the local table, then calls refreshUserInfo on the UI
 * thread. Mail first needs a cached mail config. Wallet fetches a token in the background, and its
 * screen opens only when a WalletEvent arrives. refreshAccessState shows or hides the wallet and
 * mail entries.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melletix.k9.midea.WelcomeActivity;
import com.branoro.ConnectApplication;
import com.branoro.activity.FeedbackActivity;
import com.branoro.activity.MyFavoritesActivity;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.bean.ContactBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.events.McLoginEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.WalletEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.model.UserHeadInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.utils.CommonUtils;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends McBaseAccessFragment implements View.OnClickListener {
    /**
     * Set in initView from MapSDK.getUid. It keys the avatar loads and the local head-info query.
     */
    private String uid;
    private WalletNewBean walletBean;
    private ContactBean contactBean;
    /**
     * Filled only after a successful ext-info save. Until then refreshUserInfo leaves the
     * signature text as it is.
     */
    private UserHeadInfo userHeadInfo;
    private String appKey;

    @BindView(R.id.nav_head_img)
    ImageView nav_head_img;
    @BindView(R.id.nav_name)
    TextView nav_name;
    @BindView(R.id.nav_sex)
    ImageView nav_sex;
    @BindView(R.id.nav_signature)
    EmojiconTextView nav_signature;
    @BindView(R.id.mc_email_count)
    TextView mc_email_count;
    @BindView(R.id.wallet_layout)
    View wallet_layout;
    @BindView(R.id.fav_layout)
    View fav_layout;
    @BindView(R.id.nav_my_email)
    View nav_my_email;
    @BindView(R.id.scroll_view)
    ScrollView scroll_view;

    public MeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appKey is passed to getPersonalExtInfo, so it has to be read before loadPersonalInfo
        // runs.
        appKey = mContext.getString(com.branoro.wrap.R.string.base_appkey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mc_me, container, false);
        // Binds the annotated fields first, because initView uses them. The click listeners below
        // look the views up again by id.
        ButterKnife.bind(this, view);

        view.findViewById(R.id.fav_layout).setOnClickListener(this);
        view.findViewById(R.id.nav_my_email).setOnClickListener(this);
        view.findViewById(R.id.nav_head_img).setOnClickListener(this);
        // view_personal_info has no bound field. It shares openVCard with the head image.
        view.findViewById(R.id.view_personal_info).setOnClickListener(this);
        view.findViewById(R.id.nav_setting).setOnClickListener(this);
        view.findViewById(R.id.nav_qr_code).setOnClickListener(this);
        view.findViewById(R.id.nav_feedback).setOnClickListener(this);
        view.findViewById(R.id.wallet_layout).setOnClickListener(this);
        initView(view);
        return view;
    }

    /**
     * Loads the avatar for the current uid and keeps the wallet and contact singletons that later
     * requests use. The mail count badge starts hidden, and no code here shows it again.
     */
    public void initView(View view) {
        uid = MapSDK.getUid();
        GlideUtil.createContactHead(mActivity, nav_head_img, uid);
        walletBean = WalletNewBean.getInstance(mContext);
        contactBean = ContactBean.getInstance(mContext);
        mc_email_count.setVisibility(View.GONE);
    }

    /**
     * Each entry is switched both ways, so losing access hides an entry that was shown earlier.
     */
    @Override
    public void refreshAccessState() {
        if (UserAppAccessBean.getInstance().hasWalletAccess()) {
            wallet_layout.setVisibility(View.VISIBLE);
        } else {
            wallet_layout.setVisibility(View.GONE);
        }
        if (UserAppAccessBean.getInstance().hasEmailAccess()) {
            nav_my_email.setVisibility(View.VISIBLE);
        } else {
            nav_my_email.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws the header every time the tab becomes visible, as well as after data loads.
        if (isVisibleToUser) {
            refreshUserInfo();
        }
    }

    /**
     * Declared sticky, so a login event posted before this subscriber registered is still
     * delivered. Success starts the ext-info load, and failure only shows a toast.
     */
    @Subscribe(sticky = true)
    public void onEvent(McLoginEvent event) {
        if (event.isSuccess()) {
            loadPersonalInfo();
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    /**
     * The request and the database write run on an io thread. Only emissions where the save
     * happened pass the filter, and the header then redraws on the main thread. A failed result,
     * an unsuccessful one or one without data maps to false and is dropped, so nothing redraws.
     * Errors are only logged. bindUntilEvent(DESTROY) ends the chain when the fragment is
     * destroyed.
     */
    void loadPersonalInfo() {
        //获取用户头像信息
        contactBean.getRxRestClient()
                .getPersonalExtInfo(appKey, MapSDK.getUid())
                .subscribeOn(Schedulers.io())
                .compose(this.<BaseImResult<EmpExtInfo>>bindUntilEvent(FragmentEvent.DESTROY))
                .map(new Function<BaseImResult<EmpExtInfo>, Boolean>() {
                    @Override
                    public Boolean apply(BaseImResult<EmpExtInfo> result) throws Exception {
                        boolean isSaved = false;
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            UserHeadDao dao = new UserHeadDao();
                            // Reads the existing row for uid and overwrites its head URL and
                            // signature before the update. The field keeps the row so that
                            // refreshUserInfo can show the signature.
                            userHeadInfo = dao.query(uid);
                            userHeadInfo.setHeadUrl(result.getData().getHeadPhoto());
                            userHeadInfo.setSign(result.getData().getSign());
                            dao.update(userHeadInfo);
                            // Refreshing the avatar cache here lets the createContactHead call in
                            // refreshUserInfo show the new photo.
                            GlideUtil.updateContactHeadCache(userHeadInfo);
                            isSaved = true;
                        }
                        return isSaved;
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean isSaved) throws Exception {
                        return isSaved;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        refreshUserInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Posts its work through runOnUIThread, so callers on any thread can use it. The whole body is
     * inside a try that prints any exception, so a call before the views are bound, or after the
     * fragment detaches, is only logged.
     */
    private void refreshUserInfo() {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MapUserInfo mapUserInfo = MapSDK.getCurrentUser();
                    if (mapUserInfo != null) {
                        String name = mapUserInfo.getName();
                        // When the access_show_en_name flag is true and SessionBean finds the
                        // user, the shown name comes from CommonUtils.getShowName with the user's
                        // getCn and getEn values. Otherwise the MapSDK name stays.
                        if (getResources().getBoolean(R.bool.access_show_en_name)) {
                            OrganizationUser user = SessionBean.getInstance().getUser(uid, MIMClient.getAppKey());
                            if (user != null)
                                name = CommonUtils.getShowName(getActivity().getApplicationContext(), user.getCn(), user.getEn());
                        }
                        // An empty or null name clears the field, so an earlier name is not left
                        // showing.
                        if (!TextUtils.isEmpty(name)) {
                            nav_name.setText(name);
                        } else {
                            nav_name.setText("");
                        }
                        //设置性别
                        if (ConnectApplication.getInstance().isLogin()) {
                            String gender = mapUserInfo.getSex();
                            if ("男".equals(gender)) {
                                nav_sex.setImageResource(R.drawable.mc_vcard_sex_male);
                            } else if ("女".equals(gender)) {
                                nav_sex.setImageResource(R.drawable.mc_vcard_sex_female);
                            }
                        }
                        if (userHeadInfo != null) {
                            nav_signature.setText(userHeadInfo.getSign());
                        }
                        GlideUtil.createContactHead(getContext(), nav_head_img, uid);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the text to the UI thread, so a caller on a background thread can update the
     * signature.
     */
    private void updateSignature(final String signature) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                nav_signature.setText(signature);
            }
        });
    }

    /**
     * Subscribes to the application's mail-config source. When loading is true, the spinner shows
     * at subscribe time. doOnTerminate calls hideLoading after either success or error, even when
     * loading was false. When openAfter is true, a received config calls openMail again, which
     * reads the config from the application once more.
     */
    private void fetchMailConfig(final boolean openAfter, final boolean loading) {
        ConnectApplication.getInstance().getMailConfigDisposable()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (loading) {
                            showLoading();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String mailConfig) throws Exception {
                                if (openAfter) {
                                    openMail();
                                }
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
    }

    /**
     * With no cached config, it fetches one with the spinner showing and then comes back here.
     * With a config, it needs the current user and starts the mail activity with that user's
     * email, the stored password after AlgorithmUtil decryption, and the config. Without a current
     * user it shows a toast.
     */
    private void openMail() {
        String mailConfig = ((ConnectApplication) getActivity().getApplication()).getMailConfig();
        if (TextUtils.isEmpty(mailConfig)) {
            fetchMailConfig(true, true);
        } else {
            if (MapSDK.getCurrentUser() != null) {
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
                intent.putExtra("password", AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
                intent.putExtra("mail_config", mailConfig);
                startActivity(intent);
            } else {
                ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
            }
        }
    }

    /**
     * Opens the card for the application's last uid and the IM app key, not the uid field.
     */
    private void openVCard() {
        Intent intent = new Intent(getActivity(), VCardActivity.class);
        intent.putExtra("uid", ConnectApplication.getInstance().getLastUid());
        intent.putExtra("appkey", MIMClient.getAppKey());
        startActivity(intent);
    }

    /**
     * When mail access is granted but no config is cached, it starts a background fetch with no
     * spinner and no mail opening. Settings opens without waiting for that fetch.
     */
    private void openSettings() {
        String mailConfig = ((ConnectApplication) getActivity().getApplication()).getMailConfig();
        if (UserAppAccessBean.getInstance().hasEmailAccess() && TextUtils.isEmpty(mailConfig)) {
            fetchMailConfig(false, false);
        }
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    private void openQrCode() {
        String uid = ConnectApplication.getInstance().getLastUid();
        Intent intent = new Intent(mContext, MyQrCodeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void openFeedback() {
        startActivity(new Intent(mContext, FeedbackActivity.class));
    }

    /**
     * The spinner shown here is hidden in fetchWalletToken's finally block and again in the
     * WalletEvent handler.
     */
    private void openWallet() {
        showLoading();
        fetchWalletToken();
    }

    private void fetchWalletToken() {
        // fetchTokenAndLogin runs off the main thread. Any exception is logged, and the wallet
        // page itself opens only from the WalletEvent handler.
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    walletBean.fetchTokenAndLogin();
                } catch (Exception e) {
                    MLog.e(e);
                } finally {
                    hideLoading();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshExtInfoEvent event) {
        loadPersonalInfo();
    }

    /**
     * A non-empty error shows a toast. Otherwise the web wallet page opens with the event's
     * h5WalletInfo, marked as coming from WEB_WALLET.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletEvent event) {
        hideLoading();
        if (!TextUtils.isEmpty(event.error)) {
            ToastBean.getInstance().showToast(event.error);
        } else {
            WebHelper.intent(mActivity).h5WalletInfo(event.h5WalletInfo).from(From.WEB_WALLET).start();
        }
    }

    /**
     * Dispatches by view id. The head image and the personal-info row both open the vCard, and ids
     * with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_my_email:
                openMail();
                break;
            case R.id.view_personal_info:
            case R.id.nav_head_img:
                openVCard();
                break;
            case R.id.nav_setting:
                openSettings();
                break;
            case R.id.nav_qr_code:
                openQrCode();
                break;
            case R.id.nav_feedback:
                openFeedback();
                break;
            case R.id.wallet_layout:
                openWallet();
                break;
            case R.id.fav_layout:
                MyFavoritesActivity.start(getContext());
                break;
            default:
                break;
        }

    }
}
