/*
 * Shows a web page whose address comes from the launching intent, covering it with a loading
 * dialog until it finishes. onCreate binds the WebView, reads the extras, creates the main-thread
 * handler and then starts loading. The page's progress callback ends the dialog at 100 percent.
 * showLoading and hideLoading do their dialog work in runnables posted to that handler, so mDialog
 * is only touched on the main thread, and show and hide requests take effect in the order they
 * were made.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.DialogUtil;
import com.branoro.connect.R;
import com.branoro.widget.SimpleConfirmDialog;

public class WebActivity extends Activity {

  public static final String TITLE_EXTRA = "title";
  public static final String URL_EXTRA = "url";

  @BindView(R.id.web_view)
  WebView web_view;

  private String title;
  private String url;

  private Dialog mDialog;
  protected Handler mainHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    ButterKnife.bind(this);
    injectExtras();
    // Must exist before showLoading on the next line, which posts to it.
    mainHandler = new Handler(Looper.getMainLooper());
    showLoading();
    WebSettings settings = web_view.getSettings();
    settings.setJavaScriptEnabled(true);
    // Returning true always stops the WebView from handling the navigation itself. Only links
    // starting with http, which includes https, are loaded in this same view; any other scheme is
    // dropped.
    web_view.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
          view.loadUrl(url);
        }
        return true;
      }
    });
    web_view.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress can reach 100 more than once. A later hideLoading then does nothing, because
        // mDialog is already null.
        if (newProgress == 100) {
          hideLoading();
        }
      }
    });
    web_view.loadUrl(url);
  }

  private void injectExtras() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey(TITLE_EXTRA)) {
        title = extras.getString(TITLE_EXTRA);
      }
      if (extras.containsKey(URL_EXTRA)) {
        url = extras.getString(URL_EXTRA);
      }
    }
  }

  public void showLoading() {
    showLoading(true);
  }

  public void showLoading(final boolean cancelable) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          // A dialog that is already showing is dismissed and replaced, so each call ends with a
          // fresh dialog. The isFinishing check keeps any dialog off an activity that is closing.
          if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
          }

          if (mDialog == null) {
            mDialog = DialogUtil.showDialog(WebActivity.this);
          }

          if (mDialog != null && !mDialog.isShowing()) {
            if (mDialog instanceof SimpleConfirmDialog) {
              SimpleConfirmDialog simpleDialog = (SimpleConfirmDialog) mDialog;
              // Switch back to the first child (the loading view)
              if (simpleDialog.getViewSwitcher().getDisplayedChild() != 0) {
                simpleDialog.getViewSwitcher().setDisplayedChild(0);
              }
            }
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.show();
          }
        }
      }
    });
  }

  public void hideLoading() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mDialog != null && mDialog.isShowing()) {
          mDialog.dismiss();
          mDialog = null;
        }
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Hides the loading dialog here so it does not stay up while the activity leaves the
    // foreground.
    hideLoading();
  }
}
