/*
 * Presents a share sheet for a page described by Intent extras. The extras are read into fields
 * and packed into a ShareInfo, and a shareRange extra decides which rows are visible. Each row's
 * click leads to one action: pick a contact through ContactChooserActivity, save to favorites,
 * copy or open the URL, post a web refresh event, or hand title, text, URL and image to the share
 * SDK for one platform. Outcomes come back through onActivityResult or the UMShareListener
 * callbacks, which set RESULT_OK on success and close the screen without an exit animation via
 * finisOnUI.
 */
package com.branoro.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.DiffBean;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.events.RefreshWebEvent;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own UMShareListener, so each platform share started in handleShare reports back to
 * onResult, onError or onCancel here.
 */
public class ShareActivity extends BaseActivity implements UMShareListener {

    @BindView(R.id.mc_ic_share_meixin)ImageView mc_ic_share_meixin;
    @BindView(R.id.mc_share_to_mc)TextView mc_share_to_mc;
    public static final int RQC = 1009;
    @BindView(R.id.share_connect_layout) View share_connect_layout;
    @BindView(R.id.share_weixin_layout) View share_weixin_layout;
    @BindView(R.id.share_weixin_circle_layout) View share_weixin_circle_layout;
    @BindView(R.id.share_qq_layout) View share_qq_layout;
    @BindView(R.id.share_qzone_layout) View share_qzone_layout;
    @BindView(R.id.share_sns_layout) View share_sns_layout;
    @BindView(R.id.share_refresh)View share_refresh;
    @BindView(com.branoro.R.id.line1)View line1;
    @BindView(R.id.div)View div;
    @BindView(R.id.share_star)View share_star;
    @BindView(R.id.share_copy_url)View share_copy_url;
    @BindView(R.id.share_browse)View share_browse;
    /** 分享Intent的Extra参数  */
    private static final String TITLE_EXTRA         = "title";
    private static final String CONTENT_EXTRA       = "content";
    private static final String PICTURE_EXTRA       = "picture";
    private static final String IMAGE_URL_EXTRA     = "imageUrl";
    private static final String URL_EXTRA           = "url";
    private static final String WIDGET_ID_EXTRA     = "widgetId";
    private static final String WIDGET_EXTRA        = "widgetExtra";
    private static final String SID_EXTRA           = "sid";
    private static final String WX_URL_EXTRA        = "wxUrl";
    private static final String SHARE_PAGE_TITLE_EXTRA = "sharePageTitle";
    private static final String OPEN_TYPE_EXTRA     = "openType";
    private static final String SHARE_RANGE_EXTRA   = "shareRange";

    /**
     * Filled by injectExtras only for keys present in the extras. Absent keys leave null or 0, and
     * a missing shareRange of 0 hides every share row.
     */
    String title;
    String content;
    String imageUrl;
    String url;
    String widgetId;
    String widgetExtra;
    String sid;
    String wxUrl;
    String sharePageTitle;
    int openType;
    int shareRange;
    Bitmap picture;
    /**
     * Built once in afterViews from the extras. The contact, favorites, copy and browse actions
     * read it, while handleShare uses the raw fields instead.
     */
    private ShareInfo shareInfo;
    /**
     * Left inset that centres a 344 dp wide block on the screen; computed in afterViews and
     * applied in refreshShareRange.
     */
    private int leftMargin;

    /**
     * Request code whose result, whatever the result code, simply closes the activity in
     * onActivityResult.
     */
    public static final int SNS_REQUEST = 101;

    /**
     * Order matters here. Extras must be read before afterViews builds ShareInfo from them, and
     * ButterKnife must bind before listeners are attached and before refreshShareRange touches the
     * bound views without null checks.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noActionBar = true;
        injectExtras();
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        setViewOnClickListener();
        mc_ic_share_meixin.setImageResource(DiffBean.getInstance().getShareAppIcon());
        mc_share_to_mc.setText(DiffBean.getInstance().getShareAppText());
        afterViews();
    }



    /**
     * Copies each known extra into its field only when the key exists, so an absent key keeps the
     * field's default; a missing extras Bundle leaves every field at its default.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(TITLE_EXTRA)) {
                title = bundle.getString(TITLE_EXTRA);
            }
            if (bundle.containsKey(CONTENT_EXTRA)) {
                content = bundle.getString(CONTENT_EXTRA);
            }
            if (bundle.containsKey(IMAGE_URL_EXTRA)) {
                imageUrl = bundle.getString(IMAGE_URL_EXTRA);
            }
            if (bundle.containsKey(URL_EXTRA)) {
                url = bundle.getString(URL_EXTRA);
            }
            if (bundle.containsKey(WIDGET_ID_EXTRA)) {
                widgetId = bundle.getString(WIDGET_ID_EXTRA);
            }
            if (bundle.containsKey(WIDGET_EXTRA)) {
                widgetExtra = bundle.getString(WIDGET_EXTRA);
            }
            if (bundle.containsKey(SID_EXTRA)) {
                sid = bundle.getString(SID_EXTRA);
            }
            if (bundle.containsKey(WX_URL_EXTRA)) {
                wxUrl = bundle.getString(WX_URL_EXTRA);
            }
            if (bundle.containsKey(SHARE_PAGE_TITLE_EXTRA)) {
                sharePageTitle = bundle.getString(SHARE_PAGE_TITLE_EXTRA);
            }
            if (bundle.containsKey(OPEN_TYPE_EXTRA)) {
                openType = bundle.getInt(OPEN_TYPE_EXTRA);
            }
            if (bundle.containsKey(SHARE_RANGE_EXTRA)) {
                shareRange = bundle.getInt(SHARE_RANGE_EXTRA);
            }
            if (bundle.containsKey(PICTURE_EXTRA)) {
                picture = bundle.getParcelable(PICTURE_EXTRA);
            }
        }
    }

    /**
     * Wires each row to its handler. The cancel view and the outer share_layout are looked up
     * directly and both close the screen, so a tap on the background dismisses the sheet; bound
     * views are null-checked before use.
     */
    private void setViewOnClickListener() {
        View view = findViewById(R.id.share_cancel);
        if(view != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickCancel();
                }
            });
        }
        view = findViewById(R.id.share_layout);
        if(view != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickCancel();
                }
            });
        }
        if(share_connect_layout != null){
            share_connect_layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareConnect();
                }
            });
        }
        if(share_star != null){
            share_star.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareStar();
                }
            });
        }
        if(share_copy_url != null){
            share_copy_url.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickCopyUrl();
                }
            });
        }
        if(share_weixin_layout != null){
            share_weixin_layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareWeixin();
                }
            });
        }
        if(share_weixin_circle_layout != null){
            share_weixin_circle_layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareWeiixnCircle();
                }
            });
        }
        if(share_qq_layout != null){
            share_qq_layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareQQ();
                }
            });
        }
        if(share_qzone_layout != null){
            share_qzone_layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareQZone();
                }
            });
        }
        if(share_sns_layout != null){
            share_sns_layout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    clickShareSns();
                }
            });
        }
        if(share_browse != null){
            share_browse.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    browse();
                }
            });
        }
        if(share_refresh != null){
            share_refresh.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    refresh();
                }
            });
        }
    }


    private void afterViews() {
        // Example: on a 1080 px wide display where 344 dp converts to 1032 px, leftMargin is (1080
        // - 1032) / 2 = 24 px.
        leftMargin = (ScreenUtil.getDisplayWidth(this) - ScreenUtil.dip2px(ShareActivity.this, 344.0F))/2;
        String openTypeStr;
        // Maps the numeric openType to the string ShareInfo carries: 2 gives openLocal, 1 gives
        // openH5, and any other value gives openUrl, including 0 when the extra is absent.
        switch(openType){
            case 2:
                openTypeStr = "openLocal";
                break;
            case 1:
                openTypeStr = "openH5";
                break;
            default:
                openTypeStr = "openUrl";
                break;
        };
        shareInfo = new ShareInfo(title, content, openTypeStr, null, null, url, imageUrl, "1", sid);
        shareInfo.setSharePageTitle(sharePageTitle);
        shareInfo.setWidgetId(widgetId);
        shareInfo.setWidgetExtra(widgetExtra);
        // shareRange is stored as text, e.g. 2 becomes "2", and the same int then drives row
        // visibility.
        shareInfo.setShareRange(String.valueOf(shareRange));
        refreshShareRange(shareRange);
    }

    /**
     * Range 2 shows every row except share_sns_layout; range 1 shows only the contact and
     * favorites rows plus the two separators; any other value hides them all. Every branch sets
     * all rows, so the result does not depend on earlier visibility.
     */
    private void refreshShareRange(int range){
        if(range == 2){
            share_connect_layout.setVisibility(View.VISIBLE);
            share_sns_layout.setVisibility(View.GONE);
            share_weixin_layout.setVisibility(View.VISIBLE);
            share_weixin_circle_layout.setVisibility(View.VISIBLE);
            share_qq_layout.setVisibility(View.VISIBLE);
            share_qzone_layout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.VISIBLE);
            share_browse.setVisibility(View.VISIBLE);
            share_copy_url.setVisibility(View.VISIBLE);
            share_star.setVisibility(View.VISIBLE);
        } else if(range == 1){
            share_connect_layout.setVisibility(View.VISIBLE);
            share_sns_layout.setVisibility(View.GONE);
            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
            div.setVisibility(View.VISIBLE);
            share_browse.setVisibility(View.GONE);
            share_copy_url.setVisibility(View.GONE);
            share_star.setVisibility(View.VISIBLE);
        } else{
            share_connect_layout.setVisibility(View.GONE);
            share_sns_layout.setVisibility(View.GONE);
            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            div.setVisibility(View.GONE);
            share_browse.setVisibility(View.GONE);
            share_copy_url.setVisibility(View.GONE);
            share_star.setVisibility(View.GONE);
        }

        // Runs after the range branch, so an empty QQ or weixin app id hides those platform rows
        // even when range 2 turned them on.
        if(TextUtils.isEmpty(this.getString(R.string.qq_appid))){
            share_qq_layout.setVisibility(View.GONE);
            share_qzone_layout.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(this.getString(R.string.weixin_appid))){
            share_weixin_layout.setVisibility(View.GONE);
            share_weixin_circle_layout.setVisibility(View.GONE);
        }
        // The casts assume both views sit in a LinearLayout; both get the same leftMargin so they
        // line up with the centred block.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)share_connect_layout.getLayoutParams();
        params.leftMargin = leftMargin;
        share_connect_layout.setLayoutParams(params);
        params = (LinearLayout.LayoutParams)share_refresh.getLayoutParams();
        params.leftMargin = leftMargin;
        share_refresh.setLayoutParams(params);
    }

    void clickCancel(){
        finisOnUI();
    }

    /**
     * Skips the default back handling so back also closes without animation.
     */
    @Override public void onBackPressed() {
        finisOnUI();
    }

    /**
     * runOnUiThread posts the finish when called off the UI thread and runs it at once otherwise,
     * so callbacks on any thread can close the screen; overridePendingTransition(0, 0) removes the
     * exit animation.
     */
    void finisOnUI(){
        runOnUiThread(new Runnable() {
            @Override public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    /**
     * The chooser does the sending; its outcome returns to onActivityResult under
     * ContactChooserActivity.REQUEST_CODE.
     */
    void clickShareConnect(){
        Intent intent = ContactChooserActivity.intent(this)
                .setSingle(true)
                .setShare(shareInfo)
                .setActionType(OrganizationActionType.SHARE)
                .build();
        startActivityForResult(intent, ContactChooserActivity.REQUEST_CODE);
    }

    void clickShareStar(){
        // Stores the ShareInfo built in afterViews and closes the sheet without setting a result.
        MyFavoritesBean.add(ShareActivity.this, shareInfo);
        finisOnUI();
    }

    void clickCopyUrl(){
        // Any exception shows the failure toast and keeps the sheet open so the user can try
        // another action; only a successful copy closes it.
        try{
            ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", shareInfo.getUrl()));
            ToastBean.getInstance().showToast(R.string.mc_copy_success);
            finisOnUI();
        } catch(Exception e){
            e.printStackTrace();
            ToastBean.getInstance().showToast(R.string.mc_copy_fail);
        }
    }

    void clickShareWeixin(){
         handleShare(SHARE_MEDIA.WEIXIN);
    }

    void clickShareWeiixnCircle(){
        handleShare(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    void clickShareQQ(){
        handleShare(SHARE_MEDIA.QQ);
    }

    void clickShareQZone(){
        handleShare(SHARE_MEDIA.QZONE);
    }

    void clickShareSns(){
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW, then closes the sheet.
     */
    void browse(){
        Uri uri = Uri.parse(shareInfo.getUrl());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
        finisOnUI();
    }


    /**
     * Posts RefreshWebEvent on the default EventBus for subscribers elsewhere to act on, then
     * closes the sheet.
     */
    void refresh(){
        EventBus.getDefault().post(new RefreshWebEvent());
        finisOnUI();
    }

    /**
     * Uses the raw fields rather than shareInfo. The target URL and image are attached only when
     * non-empty, so a share with neither carries just title and text; the outcome arrives at this
     * activity's listener callbacks.
     */
    void handleShare(SHARE_MEDIA type){
        ShareAction action = new ShareAction(this);
        action.setPlatform(type);
        action.setCallback(this);
        action.withTitle(title);
        action.withText(content);

        if (!TextUtils.isEmpty(url)) {
            action.withTargetUrl(url);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            UMImage image = new UMImage(this, imageUrl);
            action.withMedia(image);
        }
        action.share();
    }

    /**
     * Platform share finished: set RESULT_OK for the caller, then close.
     */
    @Override public void onResult(SHARE_MEDIA share_media) {
        shareSuccess();
        finisOnUI();
    }



    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // The platform enum's string form is prefixed to the failure message; the screen closes
        // with no result set.
        ToastBean.getInstance().showToast(share_media + getString(R.string.share_failed));
        finisOnUI();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        // Closes without a result, so the caller sees the default RESULT_CANCELED.
        finisOnUI();
    }




    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contact share: RESULT_OK marks success and closes; RESULT_FAIL only shows a toast and
        // leaves the sheet open for another try; RESULT_CANCELED closes; other codes do nothing.
        if (requestCode == ContactChooserActivity.REQUEST_CODE) {
            if(resultCode == RESULT_OK){
                shareSuccess();
                finisOnUI();
            } else if(resultCode == ContactChooserActivity.RESULT_FAIL){
                ToastBean.getInstance().showToast(R.string.share_failed);
            } else if( resultCode == RESULT_CANCELED){
                finisOnUI();
            }
        } else if (requestCode == SNS_REQUEST) {
            finisOnUI();
        } else {
            // Any other request code goes to UMShareAPI so the SDK can process results of platform
            // screens it launched.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void doNoThing(View v){
    }

    /**
     * Only sets the result; callers close the screen separately.
     */
    private void shareSuccess() {
        setResult(RESULT_OK);
    }

}
