/*
 * Shows the about screen: the app name and installed version, the latest version reported by the
 * server, a rounded logo and links to the service and privacy policy pages. afterViews fills the
 * views and starts checkForUpgrade, whose result is kept in mNewVersionInfo and then passed
 * straight into clickVersionUpdate, so once the check succeeds the user at once sees the update
 * dialog or a latest-version toast. Accepting the update starts a download task and a radial
 * progress dialog held in mProgressDialog. onEvent updates that dialog from
 * RefreshAppUpdateProgressEvent, closes it on failure or completion, and installs the APK on
 * completion. onResume and onPause switch the status bar color between this screen's color and the
 * session title color.
 */
package com.branoro.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.util.SystemUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 关于界面
 */


public class SettingAboutActivity extends McBaseActivity implements View.OnClickListener {
  @BindView(R.id.setting_about_current_version)
  TextView setting_about_current_version;
  @BindView(R.id.chain_qrcode_right_arrow)
  View chain_qrcode_right_arrow;
  @BindView(R.id.setting_about_qrcode_layout)
  View setting_about_qrcode_layout;
  @BindView(R.id.layout_chain_qrcode)
  View layout_chain_qrcode;
  @BindView(R.id.img_chain_qrcode)
  ImageView img_chain_qrcode;
  @BindView(R.id.setting_about_version)
  TextView setting_about_version;
  @BindView(R.id.setting_about_new_version_introduction_layout)
  LinearLayout setting_about_new_version_introduction_layout;
  @BindView(R.id.setting_about_feedback_layout)
  LinearLayout setting_about_feedback_layout;
  @BindView(R.id.about_logo)
  ImageView about_logo;
  @BindView(R.id.setting_about_version_ll)
  View setting_about_version_ll;
  @BindView(R.id.setting_about_new_version_introduction)
  View setting_about_new_version_introduction;
  @BindView(com.branoro.R.id.actionbar_back)
  View actionbar_back;

  @BindView(R.id.nav_policies)
  View nav_policies;

  /**
   * Stays null until checkForUpgrade succeeds, and may still be null afterwards;
   * clickVersionUpdate treats null as not yet known.
   */
  private VersionInfo mNewVersionInfo;
  String setting_about;
  MapRestErrorHandler mMapRestErrorHandler;
  /**
   * The download progress dialog, created in the update dialog's OK handler; onEvent checks it for
   * null before using it.
   */
  private Dialog mProgressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    noActionBar = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting_about);
    ButterKnife.bind(this);
    setting_about = getString(R.string.setting_about);
    afterViews();
  }

  void afterViews() {
    mMapRestErrorHandler = MapRestErrorHandler.getInstance(this);
    setting_about_version.setText(URL.APP_VERSION);
    // Blanks the latest-version text until checkForUpgrade fills it.
    setLatestVersion("");
    checkForUpgrade();
    setting_about_new_version_introduction_layout.setVisibility(View.VISIBLE);
    setting_about_qrcode_layout.setVisibility(View.GONE);
    String appName = getString(R.string.connect);
    String appVersion;
    // Uses the versionName of the installed package; the fallback string applies only if the
    // lookup throws NameNotFoundException.
    try {
      appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      appVersion = "1.0.1";
    }
    String about_current_version = getString(R.string.mc_setting_about_current_version, appName, appVersion);
    setting_about_current_version.setText(about_current_version);

    // Runs once, after the first layout gives the container a real size: the listener removes
    // itself, sizes the QR image to 90% of the container's smaller side, then hides the container.
    // For example, 400 x 600 gives a minimum of 400, and 400 * 9 / 10 = 360 for both width and
    // height.
    layout_chain_qrcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        layout_chain_qrcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int width = layout_chain_qrcode.getWidth();
        int height = layout_chain_qrcode.getHeight();
        int minSize = width < height ? width : height;
        minSize = minSize * 9 / 10;
        // The cast requires the image's parent to be a FrameLayout; other layout params would
        // throw ClassCastException.
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) img_chain_qrcode.getLayoutParams();
        params.width = minSize;
        params.height = minSize;
        img_chain_qrcode.setLayoutParams(params);
        layout_chain_qrcode.setVisibility(View.GONE);
      }
    });

    // The logo value from DiffBean goes through Integer.valueOf, so Glide's load(Integer) overload
    // treats it as a resource id; RoundedCornersTransformation gives it corners of radius 30.
    Glide.with(this).load(Integer.valueOf(DiffBean.getInstance().getAboutLogo()))
        .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(this, 30, 0)}).into(about_logo);

    setting_about_version_ll.setOnClickListener(this);
    setting_about_new_version_introduction.setOnClickListener(this);
    actionbar_back.setOnClickListener(this);

    // The two policy rows have no BindView fields, so they are looked up here; onClick opens a
    // WebHelper page for each.
    findViewById(R.id.nav_policies_1).setOnClickListener(this);
    findViewById(R.id.nav_policies_2).setOnClickListener(this);

    refreshAccess();
  }


  /**
   * Shows the policies block only when the me_policies access flag from UserAppAccessBean is true.
   */
  private void refreshAccess() {
    Boolean policies= UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.me_policies);
    if( policies ){
      nav_policies.setVisibility(View.VISIBLE);
    }else{
      nav_policies.setVisibility(View.GONE);
    }
  }

  /**
   * Has three outcomes: no result yet gives a getting-version toast, a result with no newer
   * version gives a latest-version toast, and a newer version opens a dialog with the version and
   * its release note.
   */
  void clickVersionUpdate() {
    if (mNewVersionInfo != null) {
      if (mNewVersionInfo.hasNewVersion()) {
        String tipsStr = getString(R.string.tips_version_update, mNewVersionInfo.getVersion());
        String content = mNewVersionInfo.getReleaseNote();
        new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_tips)
            .setMessage(tipsStr + "\n" + content)
            .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The APK file name is built from the new version and saved under URL.CACHE_PATH;
                // the source URL comes from URL.getDownloadUrl for the version's bundle.
                final String destFileName = "ExampleApp" + mNewVersionInfo.getVersion() + ".apk";
                final com.liulishuo.filedownloader.BaseDownloadTask downloadTask = MapSDK.getUpdateAppTask(URL.getDownloadUrl(mNewVersionInfo.getBundle()),
                    URL.CACHE_PATH, destFileName);
                mProgressDialog = DialogUtil.showRadialProgressDialog(activity, mNewVersionInfo.getVersion());
                // Outside touches never dismiss the dialog, and a forced update cannot be
                // cancelled at all; otherwise cancelling pauses the download task through the
                // listener below.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setCancelable(!mNewVersionInfo.isForceUpdate());

                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    downloadTask.pause();
                  }
                });
                // The dialog is shown before the task starts, because onEvent updates the widget
                // only while the dialog is showing.
                mProgressDialog.show();
                downloadTask.start();
              }
            })
            .setNegativeButton(com.melletix.k9.R.string.cancel, null)
            .show();
      } else {
        ToastBean.getInstance().showToast(R.string.setting_about_is_latest_version);
      }
    } else {
      ToastBean.getInstance().showToast(R.string.setting_about_getting_new_version_tips);
    }
  }

  void clickNewVersion() {
    GuidePageActivity.intent(this).start();
  }


  /**
   * Asks the server for the latest version only when ConfigBean holds a non-empty
   * sys_last_login_uid; otherwise mNewVersionInfo stays null. The request runs on io, is ended at
   * DESTROY and reports on the main thread.
   */
  void checkForUpgrade() {
    if (!TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid")))
      MapSDK.provideMapRestClient(context)
          .checkUpdate()
          .subscribeOn(Schedulers.io())
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new MapObserver<Result<CheckUpdate>>() {
            @Override
            public void onSuccess(Result<CheckUpdate> result) throws Exception {
              // Shows the new version number, or the newest-version text when nothing newer
              // exists, then calls update, which runs clickVersionUpdate as if the version row had
              // been tapped.
              mNewVersionInfo = result.getData().getLatestVersion();
              if (mNewVersionInfo == null || !mNewVersionInfo.hasNewVersion()) {
                setLatestVersion(getString(R.string.mc_hit_newest_version));
              } else {
                setLatestVersion(mNewVersionInfo.getVersion());
              }
              update();
            }

            @Override
            public void onFailed(Throwable e) {
              // Failures are only logged and leave mNewVersionInfo unchanged, so while it is null,
              // taps keep showing the getting-version toast.
              MLog.e(e);
            }
          });
  }

  /**
   * Follows the same path as tapping the version row.
   */
  void update() {
    clickVersionUpdate();
  }

  void setLatestVersion(String version) {
    setting_about_version.setText(version);
  }


  /**
   * Progress comes in one int. Integer.MIN_VALUE means failure and closes the dialog; values up to
   * 100 redraw the radial widget while the dialog is showing; anything above 100 means done, so
   * the dialog closes and the APK at event.getPath() is installed. For example, 45 redraws the
   * widget at 45, and 101 installs.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
    if (event.getProgress() == Integer.MIN_VALUE) {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }
      MLog.d("download fail");
    } else {
      if (event.getProgress() <= 100) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          RadialProgressWidget progressWidget = (RadialProgressWidget) mProgressDialog.findViewById(com.branoro.R.id.radial_view);
          progressWidget.setCurrentValue(event.getProgress());
          progressWidget.postInvalidate();
        }
      } else {
      /* background download progress is done */
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
        MLog.d("download complete");
        MLog.d(event.getPath());
        SystemUtil.installApk(activity, event.getPath());
      }
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    updateStateBar(getResources().getColor(R.color.setting_about_status_bar));
  }

  @Override
  protected void onPause() {
    super.onPause();
    updateStateBar(getResources().getColor(com.branoro.wrap.R.color.session_title_bg));
  }

  /**
   * colorId receives a color value from getColor, not an id. A value of -1 on Android M and later
   * first sets a fullscreen layout with a light status bar; below M it changes nothing. Both
   * branches then, on Lollipop and later, let the window draw the system bars, set the layout
   * flags (fullscreen and hide-navigation only for 0), paint the status bar with colorId and set
   * the navigation bar to 0xff000000. Exceptions are printed and ignored.
   */
  protected void updateStateBar(int colorId) {
    if (colorId == -1) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置系统状态栏处于可见状态
            int option;
            if (colorId == 0)
              option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            else
              option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(colorId);
            //设置底部栏为默认颜色
            window.setNavigationBarColor(0xff000000);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Window window = activity.getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          //设置系统状态栏处于可见状态
          int option;
          if (colorId == 0)
            option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
          else
            option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
          window.getDecorView().setSystemUiVisibility(option);
          window.setStatusBarColor(colorId);
          //设置底部栏为默认颜色
          window.setNavigationBarColor(0xff000000);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Routes the back button, the version row, the new-version introduction and the two policy
    // rows; both policy rows open WebHelper pages with shareRange -100.
    switch (v.getId()) {
      case com.branoro.R.id.actionbar_back:
        finish();
        break;
      case R.id.setting_about_version_ll:
        clickVersionUpdate();
        break;
      case R.id.setting_about_new_version_introduction:
        clickNewVersion();
        break;
      case R.id.nav_policies_1:
        WebHelper.intent(this).from(From.WEB).url( getString(R.string.service_policy_url)).shareRange(-100).start();
        break;
      case R.id.nav_policies_2:
        WebHelper.intent(this).from(From.WEB).url( getString(R.string.privacy_policy_url)).shareRange(-100).start();
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
