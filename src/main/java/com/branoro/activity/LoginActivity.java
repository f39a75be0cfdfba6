/*
 * Runs the login screen: it fills the inputs from launch extras or the last saved username, checks
 * the typed credentials, asks for runtime permissions and then passes the user and password to
 * LoginBean.doLogin. The login result does not come back from that call. It arrives later as a
 * sticky AuthEvent in onEvent, which either opens MainActivity or shows an error dialog.
 * Separately, footer links are drawn from a cached JSON copy and then from the server, and are
 * placed into three layouts by their position. Choosing a language restarts the screen under the
 * new locale. The user, password and code fields are shared by the extras, clickLogin, the captcha
 * request and onEvent.
 */
package com.branoro.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.meicloud.util.TrustAllFileCertsManager;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.connect.R;
import com.branoro.database.McDatabaseHelper;
import com.branoro.filedownloader.http.SslClients;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.KickedReasonUtil;
import com.branoro.widget.ActionSheet;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends McBaseActivity {
    /**
     * onActivityResult checks this request code. Any result carrying it opens MainActivity,
     * whatever the resultCode is.
     */
    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 101;
    /**
     * The three extra keys are written by LoginIntentBuilder and read back by initExtras, so both
     * sides must use the same constants.
     */
    private static final String USER_EXTRA = "user";
    private static final String PASSWORD_EXTRA = "password";
    private static final String CODE_EXTRA = "code";
    @BindView(R.id.tv_gesture_tips)
    TextView tv_gesture_tips;
    @BindView(R.id.layout_safe_first_recognize)
    View layout_safe_first_recognize;
    @BindView(R.id.login_scrollview)
    ScrollView login_scrollview;
    @BindView(R.id.login_logo)
    ImageView login_logo;
    @BindView(R.id.login_username_et)
    public EditText login_username_et;
    @BindView(R.id.login_user_clear)
    ImageButton login_user_clear;
    @BindView(R.id.login_password_et)
    public EditText login_password_et;
    @BindView(R.id.login_pwd_clear)
    ImageButton login_pwd_clear;
    @BindView(R.id.login_pwd_show)
    ImageButton login_pwd_show;
    @BindView(R.id.login_forget_password)
    TextView login_forget_password;
    @BindView(R.id.login_can_not)
    TextView login_can_not;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.code_layout)
    LinearLayout code_layout;
    @BindView(R.id.login_img_code)
    ImageView login_img_code;
    @BindView(R.id.login_code_et)
    EditText login_code_et;
    @BindView(R.id.version)
    TextView version;
    /**
     * Filled in getLoginHref. A LoginHref's position is used as the index here: 0 is the center
     * layout, 1 the left and 2 the right.
     */
    private LinearLayout[] loginHrefLayouts = new LinearLayout[3];
    @BindView(R.id.login_href_center)
    LinearLayout login_href_center;
    @BindView(R.id.login_href_left)
    LinearLayout login_href_left;
    @BindView(R.id.login_href_right)
    LinearLayout login_href_right;
    public ChatUtil chatUtil;
    private TranslateAnimation showFirstChooseRecognizeAnim;
    private TranslateAnimation hideFirstChooseRecognizeAnim;
    /**
     * togglePassword checks whether the field is masked by comparing against this exact instance,
     * so the same object has to be reused when masking again.
     */
    public PasswordTransformationMethod passwordTransformationMethod;
    /**
     * Index of the current language: 0 English, 1 Chinese, 2 Japanese. clickChangeLanguage
     * compares it with the tapped ActionSheet index, so the order of R.array.languages must follow
     * the same mapping.
     */
    public int mLanguage;
    /**
     * Start as the launch extras. clickLogin overwrites them with the typed text. onEvent later
     * uses user to open the database, and clickCodeImg uses it in the captcha URL.
     */
    private String user;
    private String password;
    private String code;
    private String[] languages;
    /**
     * App key that is sent as the appKey query parameter of the captcha request.
     */
    private String base_appkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //沉浸式状态栏
        try {
            // Window.setStatusBarColor exists only from Lollipop on. Any exception here is printed
            // and the screen carries on without the colored bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.login_status_bar_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding has to come before the listener setup below and before afterViews, because both
        // read the @BindView fields.
        ButterKnife.bind(this);
        // Must run before afterViews, since fillLastUserData reads the user and password taken
        // from the extras.
        initExtras();
        chatUtil = new ChatUtil();
        base_appkey = getString(com.branoro.wrap.R.string.base_appkey);
        languages = getResources().getStringArray(R.array.languages);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLogin();
            }
        });
        findViewById(R.id.login_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChangeLanguage();
            }
        });
        login_user_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_username_et.setText("");
            }
        });
        login_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_password_et.setText("");
            }
        });
        login_pwd_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePassword();
            }
        });
        login_img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCodeImg();
            }
        });
        // The three touch listeners return false (see onEditTextTouch), so the EditText still
        // handles the touch for focus and cursor. They only schedule a scroll.
        login_username_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        login_password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        login_code_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        afterViews();

    }

    private void initExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(USER_EXTRA)) {
                user = bundle.getString(USER_EXTRA);
            }
            if (bundle.containsKey(PASSWORD_EXTRA)) {
                password = bundle.getString(PASSWORD_EXTRA);
            }
            if (bundle.containsKey(CODE_EXTRA)) {
                code = bundle.getString(CODE_EXTRA);
            }
        }
    }

    private void afterViews() {
        // Each watcher shows its clear button while the field has text and hides it when the field
        // is empty.
        login_username_et.addTextChangedListener(new ClearButtonTextWatcher(login_username_et, login_user_clear));
        login_password_et.addTextChangedListener(new ClearButtonTextWatcher(login_password_et, login_pwd_clear));
        // On focus, the listener switches to the second icon of the pair and blanks the hint. On
        // blur it restores the first icon and the hint and hides the clear button.
        login_username_et.setOnFocusChangeListener(new FocusIconListener(login_username_et, login_user_clear, new int[]{R.drawable.ic_user, R.drawable.ic_user_input}, DiffBean.getInstance().getLoginUsernameHint()));
        login_password_et.setOnFocusChangeListener(new FocusIconListener(login_password_et, login_pwd_clear, new int[]{R.drawable.ic_pwd_lock, R.drawable.ic_pwd_lock_input}, DiffBean.getInstance().getLoginPasswordHint()));
        // chatUtil is given the activity before calcKeyboardHeight is called on it.
        chatUtil.setActivity(this);
        chatUtil.calcKeyboardHeight();
        // The clear buttons start hidden. fillLastUserData runs after the watchers are attached,
        // so a prefilled username passes through its watcher and makes its clear button visible
        // again.
        login_user_clear.setVisibility(View.INVISIBLE);
        login_pwd_clear.setVisibility(View.INVISIBLE);
        Locale currentLocale = SystemUtil.getCurrentLocale(context);
        // An English locale maps to 0, a Japanese one to 2, every other locale to 1. These indexes
        // are the ones clickChangeLanguage compares against.
        if (currentLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            mLanguage = 0;
        } else if (currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            mLanguage = 2;
        } else {
            mLanguage = 1;
        }
        // Runs after the focus listeners are attached, so the requestFocus inside it already
        // switches the password icon and hint.
        fillLastUserData();
        // The forgot-password link and the captcha row start hidden, and nothing in this screen
        // shows them again.
        login_forget_password.setVisibility(View.GONE);
        code_layout.setVisibility(View.GONE);
        // Masking starts on, and this instance is kept for togglePassword's identity check.
        passwordTransformationMethod = new PasswordTransformationMethod();
        login_password_et.setTransformationMethod(passwordTransformationMethod);
        initFirstChooseRecognizeAnim();
        version.setText(String.format("V%s", "1.0.1"));
        login_logo.setImageResource(DiffBean.getInstance().getLoginLogo());
        login_username_et.setHint(DiffBean.getInstance().getLoginUsernameHint());
        login_password_et.setHint(DiffBean.getInstance().getLoginPasswordHint());
        // Called last, once the bound link layouts exist and can be stored in loginHrefLayouts.
        getLoginHref();
    }

    /**
     * 生成用以访问服务器的 Retrofit 客户端。
     */
    public Retrofit provideRetrofit(Context context) {
        // Logs full request and response bodies only when MapSDK reports debug mode. Otherwise it
        // logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(MapSDK.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder clientBuilder = SslClients.createTrustedClientBuilder(context);
        // OkHttp runs application interceptors such as the logger before network interceptors. The
        // log therefore shows requests before MapRestInterceptor and MamLanguageInterceptor change
        // them.
        clientBuilder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(logging)
                .addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient client = clientBuilder.build();
        // Retrofit requires a base URL that ends in "/", which the trailing slash here provides.
        // Each call to this method builds a new OkHttpClient and a new Retrofit instance.
        String baseUrl = "https://" + getString(R.string.base_im_url) + "/mam-api/";
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The array must be filled before either load completes, because refreshLoginHref indexes into
     * it. The cached links are requested first so something can appear before the server replies.
     */
    private void getLoginHref() {
        loginHrefLayouts[0] = login_href_center;
        loginHrefLayouts[1] = login_href_left;
        loginHrefLayouts[2] = login_href_right;
        loadLoginHrefCache();
        provideRetrofit(this).create(MapRestClient.class)
                .getLoginHref(ConnectApplication.getInstance().getBaseAppKey())
                .filter(new Predicate<Result<List<LoginHref>>>() {
                    @Override
                    public boolean test(@NonNull Result<List<LoginHref>> result) throws Exception {
                        return result.isSuccess();
                    }
                })
                .map(new Function<Result<List<LoginHref>>, List<LoginHref>>() {
                    @Override
                    public List<LoginHref> apply(@NonNull Result<List<LoginHref>> result) throws Exception {
                        // Sorts the server list in place, ascending by seq. For example, seq
                        // values 3, 1, 2 become 1, 2, 3. Within each of the three layouts, links
                        // are added in this order.
                        Collections.sort(result.getData(), new Comparator<LoginHref>() {
                            @Override
                            public int compare(LoginHref o1, LoginHref o2) {
                                return o1.getSeq() - o2.getSeq();
                            }
                        });
                        return result.getData();
                    }
                }).map(new Function<List<LoginHref>, List<LoginHref>>() {
            @Override
            public List<LoginHref> apply(@NonNull List<LoginHref> loginHrefs) throws Exception {
                // Runs on the io scheduler and stores the sorted list as JSON under the same key
                // that loadLoginHrefCache reads, so the next launch starts from this list.
                ConfigBean.getInstance().config("sys_login_href_cache", new Gson().toJson(loginHrefs));
                return loginHrefs;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<LoginHref>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<List<LoginHref>>() {
                               @Override
                               public void accept(List<LoginHref> loginHrefs) throws Exception {
                                   refreshLoginHref(loginHrefs);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network and parse errors are only logged, and the links on
                                // screen are left unchanged.
                                MLog.e(throwable);
                            }
                        });
    }

    /**
     * Clears all three layouts before adding anything, so a second refresh (the cache first, then
     * the server) replaces the links rather than duplicating them. A null list leaves every layout
     * empty.
     */
    private void refreshLoginHref(List<LoginHref> loginHrefs) {
        for (int i = 0; i < loginHrefLayouts.length; i++) {
            loginHrefLayouts[i].removeAllViews();
        }
        if (loginHrefs == null) {
            return;
        }
        for (LoginHref loginHref : loginHrefs) {
            addLoginHref(loginHref);
        }
    }

    /**
     * Inflates one link view with a title and an optional icon. Tapping it passes the link's
     * hrefContent to TrustAllFileCertsManager.open.
     */
    private void addLoginHref(final LoginHref loginHref) {
        View view = View.inflate(this, R.layout.view_login_href, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = (ImageView) view.findViewById(com.branoro.R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.tv_href_name);
        title.setText(loginHref.getHrefName());
        // The icon is loaded with Glide only when an icon URL is present. Otherwise the ImageView
        // is set to GONE so the title is not shifted by an empty slot.
        if (!TextUtils.isEmpty(loginHref.getIcon())) {
            Glide.with(this)
                    .load(loginHref.getIcon())
                    .dontAnimate()
                    .fitCenter()
                    .into(icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrustAllFileCertsManager.open(loginHref.getHrefContent(), LoginActivity.this);
            }
        });
        // getPosition must be 0, 1 or 2. Any other value falls outside the three-element array and
        // throws.
        loginHrefLayouts[loginHref.getPosition()].addView(view);
    }

    /**
     * Reads the saved JSON on the io scheduler and parses it into a list. An empty string, which
     * is also what a missing key returns, is filtered out, so nothing is emitted and the layouts
     * stay untouched.
     */
    private void loadLoginHrefCache() {
        Single.just("sys_login_href_cache")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String key) throws Exception {
                        return ConfigBean.getInstance().get(key, "");
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .map(new Function<String, List<LoginHref>>() {
                    @Override
                    public List<LoginHref> apply(@NonNull String s) throws Exception {
                        // The anonymous TypeToken subclass carries the generic type
                        // List<LoginHref>, so Gson builds LoginHref elements rather than untyped
                        // maps. Bad JSON goes to the error consumer and is only logged.
                        Type type = new TypeToken<List<LoginHref>>() {
                        }.getType();
                        return new Gson().fromJson(s, type);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LoginHref>>() {
                               @Override
                               public void accept(List<LoginHref> loginHrefs) throws Exception {
                                   refreshLoginHref(loginHrefs);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
    }

    private void initFirstChooseRecognizeAnim() {
        // Positions are fractions of the view's own height. Show slides up from one full height
        // below (Y 1 to 0) and hide slides back down (Y 0 to 1), each over 250 ms.
        showFirstChooseRecognizeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF, 0);
        showFirstChooseRecognizeAnim.setDuration(250);
        hideFirstChooseRecognizeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1);
        hideFirstChooseRecognizeAnim.setDuration(250);
    }

    /**
     * A username from the extras wins over the saved one. The password is only ever taken from the
     * extras. When a username is known, focus moves to the password field with the cursor at its
     * end. With no username at all, both fields are cleared.
     */
    private void fillLastUserData() {
        if (TextUtils.isEmpty(user)) {
            user = ConfigBean.getInstance().get("sys_last_login_page_username");
        }
        if (!TextUtils.isEmpty(user)) {
            login_username_et.setText(user);
            if (!TextUtils.isEmpty(password)) {
                login_password_et.setText(password);
            } else {
                login_password_et.setText("");
            }
            login_password_et.requestFocus();
            login_password_et.setSelection(login_password_et.length());
        } else {
            login_username_et.setText("");
            login_password_et.setText("");
        }
    }

    public void clickLogin() {
        // Captures the fields that login and onEvent will use later. The code field is read as
        // well, even though its row stays hidden.
        user = login_username_et.getText().toString();
        password = login_password_et.getText().toString();
        code = login_code_et.getText().toString();
        // The checks run in order and stop at the first failure: empty username, then empty
        // password, then a password shorter than 4 characters. For example, "abc" shows the
        // too-short error and "abcd" passes.
        if (TextUtils.isEmpty(user)) {
            showErrorDialog(getString(R.string.login_username_cannot_be_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showErrorDialog(getString(R.string.login_password_cannot_be_empty));
            return;
        }
        if (password.length() < 4) {
            showErrorDialog(getString(R.string.login_password_short));
            return;
        }
        // The username is saved before permissions are requested, so it is prefilled on the next
        // launch even if permissions are refused or the login fails.
        ConfigBean.getInstance().config("sys_last_login_page_username", user);

        // Asks for storage, phone-state and both location permissions. The subscription is
        // disposed on destroy, so a late answer cannot start a login on a finished screen.
        RxPermissionsUtils.request(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean granted) throws Exception {
                                   // When the value is true, the keyboard is hidden and login
                                   // starts. Otherwise a dialog opens that cannot be dismissed by
                                   // tapping outside or pressing Back. It offers only the app's
                                   // system settings page or cancel, and no login is tried.
                                   if (granted) {
                                       chatUtil.hideKeyboard(LoginActivity.this);
                                       LoginActivity.this.login();
                                   } else {
                                       McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(LoginActivity.this)
                                               .setTitle(com.branoro.wrap.R.string.mc_permissions_title)
                                               .setMessage(AppUtil.getPermissionsAskMsg())
                                               .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {

                                                               AppUtil.startInstalledAppDetailsActivity(LoginActivity.this);
                                                           }
                                                       }
                                               )
                                               .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                                               .setCancelable(false)
                                               .create());
                                       dialogFragment.setCancelable(false);
                                       dialogFragment.showDialog(LoginActivity.this.getSupportFragmentManager());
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
     * Shows the loading state and calls doLogin on the UI thread after a 100 ms delay. Nothing is
     * returned here; onEvent hides the loading state when an AuthEvent arrives.
     */
    private void login() {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
                LoginBean.getInstance().doLogin(user, password);
            }
        }, 100);
    }


    /**
     * Picking the language already in use does nothing. Any other pick stores the index, sets the
     * matching locale and starts a fresh LoginActivity with NEW_TASK and CLEAR_TASK, so the new
     * task is built under the new locale. For example, on a Japanese device mLanguage is 2, and
     * tapping index 0 switches to "en" and restarts.
     */
    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                if (mLanguage != index) {
                    mLanguage = index;
                    switch (mLanguage) {
                        case 0:
                            LocaleHelper.setLocale(LoginActivity.this, "en");
                            break;
                        case 1:
                            LocaleHelper.setLocale(LoginActivity.this, "zh");
                            break;
                        case 2:
                            LocaleHelper.setLocale(LoginActivity.this, "ja");
                            break;
                    }
                    // The restart carries no extras, so the new instance fills in only the saved
                    // username, not the password.
                    LoginActivity.intent(LoginActivity.this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    finish();
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(languages)
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build()
                .show();
    }

    /**
     * Compares by identity with the stored instance. Masked switches to plain text with the
     * visible icon, and plain switches back to masked. Changing the transformation resets the
     * cursor, so it is moved back to the end of the text each time.
     */
    private void togglePassword() {
        if (login_password_et.getTransformationMethod() == passwordTransformationMethod) {
            login_pwd_show.setImageResource(R.drawable.ic_visible);
            login_password_et.setTransformationMethod(null);
            login_password_et.setSelection(login_password_et
                    .getEditableText().length());
        } else {
            login_pwd_show.setImageResource(R.drawable.ic_invisible);
            login_password_et.setTransformationMethod(passwordTransformationMethod);
            login_password_et.setSelection(login_password_et
                    .getEditableText().length());
        }
    }


    /**
     * Reacts only to ACTION_UP on the three input fields. Returning false leaves the event
     * unconsumed, so the field still gains focus and places the cursor.
     */
    private boolean onEditTextTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.login_username_et ||
                        view.getId() == R.id.login_password_et
                        || view.getId() == R.id.login_code_et) {
                    changeScrollView();
                }
                break;
        }
        return false;
    }


    /**
     * Scrolls 500 ms after the touch. Asking for getHeight() as the Y offset goes past the end,
     * and ScrollView clamps it to its maximum, so the view ends up scrolled to the bottom.
     */
    private void changeScrollView() {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                login_scrollview.smoothScrollTo(0, login_scrollview.getHeight());
            }
        }, 500);
    }

    /**
     * Builds a relative captcha URL with the URI-encoded current user and the app key, downloads
     * the image through SystemBean on the io scheduler and sets it on the main thread. A failed
     * download shows a toast, and the previous image stays.
     */
    private void clickCodeImg() {
        Flowable<Drawable> flowable = Flowable.fromCallable(new Callable<Drawable>() {
            @Override
            public Drawable call() throws Exception {
                String url = "/user/captcha?username=" + Uri.encode(user) + "&appKey=" + base_appkey + "&imageWidth=500&imageHeight=200";
                return SystemBean.getInstance().downloadUrl(url);
            }
        });
       // Registered with addDisposable so the download can be disposed together with the
       // activity's other subscriptions.
       addDisposable(flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
                               @Override
                               public void accept(Drawable drawable) throws Exception {
                                   login_img_code.setImageDrawable(drawable);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastBean.getInstance().showToast("刷新验证码失败");
                            }
                        }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes fall through and do nothing here. The flags and "from" extra match
        // those used after a successful login in onEvent.
        if (requestCode == LOGIN_REQUEST_FOR_RECOGNIZE) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", MainFromType.LOGIN);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sticky delivery means an AuthEvent posted before this activity registered is still handed
     * over when it registers. Priority 6 orders it ahead of lower-priority subscribers, and
     * ThreadMode.MAIN makes dialog and activity calls safe here.
     */
    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent event) {
        switch (event.getAuthType()) {
            case LOGIN_SUCCESS:
                hideLoading();
                // The database is opened for the user captured in clickLogin, before MainActivity
                // starts.
                McDatabaseHelper.init(this, user);
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", MainFromType.LOGIN);
                startActivity(intent);
                finish();
                break;

            case LOGIN_FAILED:
                hideLoading();
                application.clearData();
                // Builds "[code] message" from whichever parts are present. Code "401" with
                // message "bad" gives "[401] bad". If both are empty, the dialog shows an empty
                // message.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(event.getFailedCode())) {
                    sb.append("[" + event.getFailedCode() + "] ");
                }
                if (!TextUtils.isEmpty(event.getFailedMsg())) {
                    sb.append(event.getFailedMsg());
                }
                showErrorDialog(sb.toString());
                break;
            case KICKED:
                hideLoading();
                // Uses KickedReasonUtil to turn the kick reason into the dialog text, then clears
                // the application data.
                showErrorDialog(KickedReasonUtil.getReason(event.getKickedReason()));
                application.clearData();
                break;

            case NETWORK_ERROR:
                hideLoading();
                showErrorDialog(getString(R.string.mc_tip_net_unavailable));
                break;
            case CONNECT_FAILED:
                // Only an 11th or later connection failure (more than 10) disconnects and shows an
                // error. Earlier failures do nothing. This branch also leaves the loading state
                // visible.
                if (MIMClient.getConnectFailedTimes() > 10) {
                    MIMClient.disconnect();
                    showErrorDialog(getString(R.string.mc_tip_net_connect_server_error));
                }
                break;
        }
        // Every event type is logged, including any type with no case above.
        MLog.d("Login#onEvent " + event.getAuthType().name());
    }

    /**
     * Both the dialog and its fragment are non-cancelable, so only the OK button closes the
     * message.
     */
    public void showErrorDialog(String text) {
        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(this).setMessage(text)
                .setPositiveButton(com.melletix.k9.R.string.ok, null)
                .setCancelable(false)
                .create());
        dialogFragment.setCancelable(false);
        dialogFragment.showDialog(getSupportFragmentManager());
    }

    /**
     * Swaps the field's left icon and hint on focus changes. iconIds[0] is the idle icon and
     * iconIds[1] the focused one, and hintText is a string resource id restored when focus is
     * lost.
     */
    private class FocusIconListener implements View.OnFocusChangeListener {

        private int[] iconIds;
        private int hintText;
        private EditText editText;
        private ImageButton clearButton;

        public FocusIconListener(EditText editText, ImageButton clearButton, int[] iconId, int hintText) {
            this.editText = editText;
            this.clearButton = clearButton;
            this.iconIds = iconId;
            this.hintText = hintText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus shows the clear button only when there is text. Losing focus always
            // hides it, whatever the text.
            if (hasFocus) {//on focus
                if (editText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(iconIds[1], 0, 0, 0);
                editText.setHint("");
            } else {//lost focus
                clearButton.setVisibility(View.INVISIBLE);
                editText.setCompoundDrawablesWithIntrinsicBounds(iconIds[0], 0, 0, 0);
                editText.setHint(hintText);
            }
        }
    }

    /**
     * Keeps a field's clear button in step with its text: hidden when the text is empty, visible
     * otherwise. Only onTextChanged acts; the other two callbacks are empty.
     */
    private class ClearButtonTextWatcher implements TextWatcher {
        private View view;
        private int viewId;
        private ImageButton clearButton;

        public ClearButtonTextWatcher(View view, ImageButton clearButton) {
            this.view = view;
            viewId = view.getId();
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            if (TextUtils.isEmpty(text)) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * @return login intent builder
     */
    public static LoginIntentBuilder intent(Context context) {
        // Starts a builder around an explicit Intent for LoginActivity tied to the given context.
        return new LoginIntentBuilder(context);
    }

    /**
     * Intent builder for login activity
     */
    public static class LoginIntentBuilder {

        /**
         * Each put call changes this single Intent, and build returns the same object rather than
         * a copy.
         */
        private Intent intent;

        private Context context;

        private LoginIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LoginActivity.class);
        }

        /**
         * user
         *
         * @param user
         */
        public LoginIntentBuilder putUser(String user) {
            // Stored under USER_EXTRA, which initExtras reads back. A username given here takes
            // precedence over the saved last username.
            intent.putExtra(LoginActivity.USER_EXTRA, user);
            return this;
        }

        /**
         * password
         *
         * @param password
         */
        public LoginIntentBuilder putPassword(String password) {
            // Stored under PASSWORD_EXTRA. fillLastUserData puts it in the password field only
            // when a username is also known.
            intent.putExtra(LoginActivity.PASSWORD_EXTRA, password);
            return this;
        }

        /**
         * code
         *
         * @param code
         */
        public LoginIntentBuilder putCode(String code) {
            // Stored under CODE_EXTRA. initExtras reads it into code, and clickLogin overwrites
            // code with the text of the captcha field.
            intent.putExtra(LoginActivity.CODE_EXTRA, code);
            return this;
        }

        public LoginIntentBuilder setFlags(int flags) {
            // Replaces any flags set earlier instead of adding to them.
            intent.setFlags(flags);
            return this;
        }

        /**
         * Starts the login activity.
         */
        public void start() {
            // Starts through the context passed to intent(). clickChangeLanguage adds NEW_TASK to
            // its restart through setFlags.
            context.startActivity(intent);
        }

        /**
         * @return built intent
         */
        public Intent build() {
            return intent;
        }
    }
}
