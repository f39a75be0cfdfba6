/*
 * Launch screen that picks a cached splash ad, shows it for a short countdown and then sends the
 * user onward. afterViews reads ad time windows from the "ad_pref" preferences and checks the
 * current window before the next one. It passes the chosen HTML page, image or default background
 * to refreshAd, which also decides whether the countdown is shown. countdown then runs an RxJava
 * timer, and either its completion or a tap on the skip text calls goTo. goTo chooses between the
 * guide page, login and the main screen, asking for runtime permissions first when needed. Tapping
 * an ad opens WebActivity, and its result resumes the same goTo path.
 */
package com.branoro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 启动界面
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Request code for the ad page; onActivityResult matches it to continue navigation after the
     * user returns from the ad.
     */
    public static final int ACTIVITY_REQUEST_WEBACTIVITY = 101;

    /**
     * Countdown length in seconds; with 2 the label shows 2, 1, 0 and the timer finishes about two
     * seconds after starting.
     */
    public static final int COUNT_DOWN_TIME    = 2;

    /**
     * Media kinds passed to refreshAd: DEFAULT shows the bundled background, IMAGE loads a cached
     * file through Glide, H5 loads a cached index.html into a WebView.
     */
    public static final int SPLASH_MEDIA_TYPE_DEFAULT  =   0;
    public static final int SPLASH_MEDIA_TYPE_IMAGE    =   1;
    public static final int SPLASH_MEDIA_TYPE_H5       =   2;

    @BindView(R.id.ad_layout)
    FrameLayout ad_layout;

    @BindView(R.id.ad_iv)
    ImageView ad_iv;

    @BindView(R.id.loading_bg)
    ImageView loading_bg;

    @BindView(R.id.splash_connect)
    TextView splash_connect;

    @BindView(R.id.skip_tips)
    TextView skipTips;

    @BindView(R.id.splash_copy_right)
    TextView splash_copy_right;

    @BindView(R.id.splash_logo)
    ImageView splash_logo;

    /**
     * 广告和版权信息
     */
    @BindView(R.id.splash_info)
    RelativeLayout splash_info;

    /**
     * Click target of the current ad, read from preferences only when a cached image or H5 ad is
     * chosen; while it stays null or empty, ad taps do nothing.
     */
    private String link = null;

    /**
     * Created only by initWebView for H5 ads, so it stays null otherwise and onDestroy checks for
     * that.
     */
    private WebView wb_ad;

    /**
     * Countdown subscription; disposed on skip and in onDestroy so the timer cannot call goTo
     * afterwards.
     */
    private Disposable disposable;

    /**
     * The "ad_pref" store holds start and expiry times in epoch milliseconds and the link, for
     * both the current and the next ad.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout is inflated with the reset configuration rather
        // than the device's font scale.
        keepFontSize();

        setContentView(R.layout.mc_activity_splash);

        ButterKnife.bind(this);

        //logo
        splash_logo.setBackgroundResource(DiffBean.getInstance().getSplashLogo());

        //app名称
        splash_connect.setText(DiffBean.getInstance().getSplashName());

        splash_copy_right.setText(getString(R.string.splash_copyright));

        //是否显示启动广告页
        boolean access_splash_ad_full = getResources().getBoolean(R.bool.access_splash_ad_full);
        splash_info.setVisibility(access_splash_ad_full ? View.GONE : View.VISIBLE);

        //初始化启动广告
        afterViews();
    }

    /**
     * 恢复最初定义的字体大小
     */
    private void keepFontSize() {
        Resources res = getResources();
        // A fresh Configuration after setToDefaults has a fontScale of 1, so pushing it into the
        // resources cancels any larger or smaller system font size for this activity's text.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * True when the skip text should show and the timer should tick. refreshAd forces it on for
     * image and H5 ads and otherwise keeps the configured flag. countdown reads it, so it must be
     * settled before countdown runs.
     */
    private boolean showCountdown = false;

    private void afterViews() {
        //没有广告图，显示固定倒计时
        showCountdown = UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.access_show_count_down);
        // Both start hidden; refreshAd or the Glide callback reveals ad_iv, and countdown sets the
        // skip text's visibility.
        skipTips.setVisibility(View.GONE);
        ad_iv.setVisibility(View.GONE);
        ad_iv.setOnClickListener(adClickListener);
        mSharedPreferences = SplashActivity.this.getSharedPreferences("ad_pref", Context.MODE_PRIVATE);

        // Missing keys default to a MAX_VALUE start and a MIN_VALUE end, which makes the strict
        // window test below false, so an ad with no saved window is never shown.
        long tempStartTime = mSharedPreferences.getLong("current_start_time", Long.MAX_VALUE);
        long tempEndTime = mSharedPreferences.getLong("current_expired_time", Long.MIN_VALUE);
        long currentTime = System.currentTimeMillis();
        // Example: start 1000, end 5000 and now 3000 uses the current ad, while now 6000 falls
        // through to the next-ad window; a time equal to either bound counts as outside.
        if (tempStartTime < currentTime && currentTime < tempEndTime) {
            File currentFileImage = getCacheFile("current_splash_ad_pic_cache");
            File currentFileH5 = getCacheFile("current_splash_ad_h5_cache");
            if (currentFileH5.exists()) {
                link = mSharedPreferences.getString("current_ad_link", null);
                refreshAd("file://" + currentFileH5.getAbsolutePath() + "/index.html", SPLASH_MEDIA_TYPE_H5, currentFileH5.lastModified());
            } else if (currentFileImage.exists()) {
                link = mSharedPreferences.getString("current_ad_link", null);
                // lastModified goes into Glide's cache signature so a newer file at the same path
                // is loaded again.
                refreshAd(currentFileImage.getAbsolutePath(), SPLASH_MEDIA_TYPE_IMAGE, currentFileImage.lastModified());
            } else {
                refreshAd(null, SPLASH_MEDIA_TYPE_DEFAULT, 0L);
            }
        } else {
            // Fallback when the current ad is outside its window: the same H5-then-image choice is
            // made from the next ad's cache and link.
            long tempStartNextTime = mSharedPreferences.getLong("next_start_time", Long.MAX_VALUE);
            long tempEndNextTime = mSharedPreferences.getLong("next_expired_time", Long.MIN_VALUE);
            if (tempStartNextTime < currentTime && currentTime < tempEndNextTime) {
                File cacheFileImage = getCacheFile("next_splash_ad_pic_cache");
                File cacheFileH5 = getCacheFile("next_splash_ad_h5_cache");
                if (cacheFileH5.exists()) {
                    link = mSharedPreferences.getString("next_ad_link", null);
                    refreshAd("file://" + cacheFileH5.getAbsolutePath() + "/index.html", SPLASH_MEDIA_TYPE_H5, cacheFileH5.lastModified());
                } else if (cacheFileImage.exists()) {
                    link = mSharedPreferences.getString("next_ad_link", null);
                    refreshAd(cacheFileImage.getAbsolutePath(), SPLASH_MEDIA_TYPE_IMAGE, cacheFileImage.lastModified());
                } else {
                    refreshAd(null, SPLASH_MEDIA_TYPE_DEFAULT, 0L);
                }
            } else {
                // Neither window is active, so the bundled background is shown and link stays
                // null.
                refreshAd(null, SPLASH_MEDIA_TYPE_DEFAULT, 0L);
            }
        }

        // Called after refreshAd so the showCountdown value forced for image and H5 ads is already
        // in place.
        countdown(COUNT_DOWN_TIME);
    }


    @Override
    protected void onDestroy() {
        if(wb_ad != null) {
            // The WebView is detached from the layout before destroy(), and the field is cleared
            // so it is not used again.
            ad_layout.removeView(wb_ad);
            wb_ad.removeAllViews();
            wb_ad.destroy();
            wb_ad = null;
        }

        if(disposable != null) {
            // Stops the timer so its completion cannot run goTo after this activity is gone.
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * 刷新广告，显示倒计时
     * @param mediaUrl
     * @param type
     * @param lastModified
     */
    private void refreshAd(String mediaUrl, int type, long lastModified) {
        // Only H5 and image ads force the countdown on; the default background keeps whatever
        // access_show_count_down gave.
        switch (type) {
            case SplashActivity.SPLASH_MEDIA_TYPE_DEFAULT:
                ad_iv.setImageResource(R.drawable.mc_splash_bg);
                ad_iv.setVisibility(View.VISIBLE);
                break;
            case SplashActivity.SPLASH_MEDIA_TYPE_H5:
                showCountdown = true;
                loadWeb(mediaUrl);
                break;
            case SplashActivity.SPLASH_MEDIA_TYPE_IMAGE:
                showCountdown = true;
                loadImage(mediaUrl, lastModified);
                break;
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // The WebView is built in code and fills ad_layout. Index 1 places it after the layout's
        // first child in drawing order, so at least one child must already be present or addView
        // throws.
        wb_ad = new WebView(this);
        FrameLayout.LayoutParams mWebViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ad_layout.addView(wb_ad, 1, mWebViewLayoutParams);

        wb_ad.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An ad tap is counted on ACTION_DOWN, and returning false leaves the event to
                    // the WebView so the page still gets its touches.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        adClickListener.onClick(v);
                    }
                    return false;
                }
            });
   }

    /**
     * 加载H5网页广告
     * @param url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWeb(String url) {
        initWebView();
        WebSettings mWebSettings = wb_ad.getSettings();
        // JavaScript is enabled before loadUrl so the cached page's scripts run on the first load.
        mWebSettings.setJavaScriptEnabled(true);
        wb_ad.loadUrl(url);
    }

    /**
     * 加载图片广告
     * @param mediaUrl
     * @param lastModified
     */
    private void loadImage(String mediaUrl, long lastModified) {
         // The signature joins the file path with its modification time, so the same path with
         // time 12345 and then 12346 gives two cache keys and a replaced file is not served from
         // Glide's old entry. fitCenter scales the image to fit without cropping, and dontAnimate
         // skips the fade.
         Glide.with(this)
                .load(mediaUrl)
                .signature(new StringSignature(mediaUrl + String.valueOf(lastModified)))
                .fitCenter()
                .dontAnimate()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> transition) {
                        // A null result falls back to the bundled background; a loaded image also
                        // makes ad_iv visible, since afterViews hid it.
                        if (resource == null) {
                            ad_iv.setImageResource(R.drawable.mc_splash_bg);
                        } else {
                            ad_iv.setVisibility(View.VISIBLE);
                            ad_iv.setImageDrawable(resource);
                        }
                    }
                });
    }

    /**
     * 倒计时
     * @param second 倒计时秒数
     */
    private void countdown(final int second){
        loading_bg.setVisibility(View.GONE);
        // The skip text is only shown when showCountdown is true, but its click handler is always
        // set.
        skipTips.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
        skipTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disposing first matters: doOnTerminate does not run on dispose, so the timer
                // will not call goTo a second time after this direct call.
                if (disposable != null) {
                    disposable.dispose();
                }
                goTo();
            }
        });
        // interval emits 0, 1, 2 one second apart, starting at once. take(second + 1) keeps three
        // ticks for second 2, and these map to 2, 1, 0 for the label. With showCountdown false,
        // take(0) completes with no tick, so goTo follows straight away.
        disposable = Flowable.interval(0,1, TimeUnit.SECONDS)
                .take(showCountdown ? second + 1 : 0)
                .map(new Function<Long, Integer>() {//转收的时候 java.util.concurrent.TimeUnit#SECONDS 转换为int 类型的参数
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        //倒序
                        return second - aLong.intValue();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // If the user opened the ad page, the current activity is WebActivity, so
                        // navigation is left to onActivityResult instead of leaving from behind
                        // it.
                        if (inSplashPage()) {
                            goTo();
                        }
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer time) throws Exception {
                        // Runs on the main thread because of observeOn above, as it updates a
                        // view.
                        skipTips.setText(getString(R.string.mc_skip_tips_format,time));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void goTo() {
        boolean access_show_guide_page = UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.access_show_guide_page);
        int preVersionCode = ConfigBean.getInstance().getInt("sys_version_code");
        // The guide page shows once per upgrade. For example, a stored code of 40 and a build of
        // 41 make isUpgrade true, and storing 41 below makes the next launch skip it.
        boolean isUpgrade = preVersionCode < URL.APP_BUILD;
        //是否显示引导页
        if (access_show_guide_page && isUpgrade) {
            ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
            ConfigBean.getInstance().config("sys_after_install", true);
            GuidePageActivity.intent(this).setFrom("splash").start();
            // finish and return so the rest of goTo does not also start login or the main screen.
            SplashActivity.this.finish();
            return;
        }

        // Without a stored user id and password the user goes to login, skipping the permission
        // check.
        boolean canGotoMain = canGotoMain();
        //首次登录
        if (!canGotoMain) {
            LoginActivity.intent(this).start();
            finish();
            return;
        }

        // When permissions are already held, the restart and the main screen run at once;
        // otherwise the four permissions are requested and the callback decides.
        if (!AppUtil.hasPermission(getBaseContext())) {
            RxPermissionsUtils
                    .request(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            MLog.e("SplashActivity# Permissions granted:%s", granted);

                            // granted is a single Boolean for the whole request. On denial a
                            // non-cancelable dialog offers app settings or exit, and both buttons
                            // finish this activity.
                            if (granted) {
                                LoginBean.getInstance().doRestart();
                                //已有授权，立即初始化，跳转主面板
                                gotoMainActivity();
                            } else {
                                //申请相应权限
                                McDialogFragment mcDialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(SplashActivity.this)
                                        .setTitle(com.branoro.wrap.R.string.mc_permissions_title)
                                        .setMessage(AppUtil.getPermissionsAskMsg())
                                        .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppUtil.startInstalledAppDetailsActivity(SplashActivity.this);
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(com.branoro.wrap.R.string.exit, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create());

                                // Cancelable is turned off on the fragment as well as on the
                                // dialog, so back presses and outside taps cannot dismiss it and
                                // leave the splash screen with no next step.
                                mcDialogFragment.setCancelable(false);
                                mcDialogFragment.showDialog(getSupportFragmentManager());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }else {
            LoginBean.getInstance().doRestart();
            gotoMainActivity();
        }
    }

    private void gotoMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with finish() keeps the splash screen out of the back stack; the
        // "from" extra tells MainActivity where it was launched from.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", MainFromType.SPLASH);
        startActivity(intent);
        finish();
    }

    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no link, as for the default background or a missing saved link, taps are
            // ignored.
            if(!TextUtils.isEmpty(link)) {
                showAdLayout("广告", link);
            }
        }
    };

    public void showAdLayout(String title, String url) {
        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
        // Only the url is sent to WebActivity, under "url"; the result comes back through
        // onActivityResult with ACTIVITY_REQUEST_WEBACTIVITY.
        intent.putExtra("url", url);
        startActivityForResult(intent, ACTIVITY_REQUEST_WEBACTIVITY);
    }

    public Activity getActivity() {
        return this;
    }

    public File getCacheFile(String filename) {
        // Resolves a name such as "current_splash_ad_pic_cache" inside the cache directory given
        // by FileUtil; the file may not exist, so callers check exists().
        return new File(FileUtil.getCachePath(SplashActivity.this), filename);
    }

    /**
     *  历史登录信息存在可以进入主界面
     */
    public boolean canGotoMain() {
        // The last login uid and the saved password must both be non-empty; if either is missing,
        // goTo sends the user to login.
        return !TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid")) &&
                !TextUtils.isEmpty(ConfigBean.getInstance().get("user_password"));
    }

    private boolean inSplashPage(){
        boolean result = true;
        try {
            // Compares the foreground activity's class name, relative to the package, with
            // "SplashActivity". Any exception, such as one from a null current activity, is logged
            // and leaves the default true, so the splash still navigates.
            Activity activity = ConnectApplication.getInstance().getCurrentActivity();
            String activityName = activity.getLocalClassName();
            result = activityName.contains("SplashActivity");
        } catch (Exception e) {
            MLog.e(e);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ACTIVITY_REQUEST_WEBACTIVITY:
                // Returning from the ad page, with any result code, resumes the normal navigation
                // that the timer skipped.
                goTo();
                break;
            default:
                break;
        }
    }
}
