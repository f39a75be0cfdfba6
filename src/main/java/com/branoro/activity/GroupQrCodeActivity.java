/*
 * Shows a group's QR code together with its name and head image, and lets the user share a picture
 * of the code. onCreate reads the session id, name and head info from the extras and loads the
 * title before afterView fills the views. The QR bitmap is built on an io thread from vcard data
 * that embeds the session id and is shown on the main thread, with the loading indicator up
 * meanwhile. The share menu item opens a dialog whose choice saves the QR view to an image file
 * and sends that file to the chosen target.
 */
package com.branoro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.VCardUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GroupQrCodeActivity extends McBaseActivity {

    /**
     * Public extra keys, so callers can fill the intent this screen reads in onCreate.
     */
    public static final String SID_EXTRA = "sid";

    public static final String NAME_STR_EXTRA = "nameStr";

    public static final String HEAD_INFO_EXTRA = "headInfo";

    String sid;

    String nameStr;

    String headInfo;

    @BindView(com.branoro.wrap.R.id.name)
    TextView name;

    @BindView(com.branoro.connect.R.id.qrcode)
    ImageView qrcode;

    @BindView(com.branoro.R.id.icon)
    ImageView icon;

    @BindView(com.branoro.connect.R.id.group_qr_logo)
    ImageView group_qr_logo;

    /**
     * Title text, read from resources in onCreate before afterView uses it.
     */
    String chatsetting_qr;

    @BindView(com.branoro.connect.R.id.view_qr_code)
    View view_qr_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_group_qrcode);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getString(SID_EXTRA);
            }
            if (extras.containsKey(NAME_STR_EXTRA)) {
                nameStr = extras.getString(NAME_STR_EXTRA);
            }
            if (extras.containsKey(HEAD_INFO_EXTRA)) {
                headInfo = extras.getString(HEAD_INFO_EXTRA);
            }
        }
        chatsetting_qr = getString(com.branoro.connect.R.string.chatsetting_qr);
        afterView();
    }

    /**
     * Fills the views in order: title, name text, group head icon, rounded logo, then starts the
     * QR build with a requested width of 300.
     */
    void afterView() {
        getCustomActionBar().setTitle(chatsetting_qr);
        getCustomActionBar().showBottomLine(true);
        name.setText(nameStr);
        GlideUtil.createGroupHead(this, icon, headInfo);
        loadRoundCornerHead();
        loadData(300);
    }

    void loadData(final int width) {
        // The loading indicator shown here is hidden on both the success and the error path.
        showLoading();
        addDisposable(Flowable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return buildBitmap();
            }

            public Bitmap buildBitmap() throws Exception {
                // The requested width is first adjusted by VCardUtil.completeWidth using the
                // resources, and the result is what the code generator receives.
                int completeWidth = VCardUtil.completeWidth(width, getResources());

                // Only the last vcard field is filled: package name, the marker #groupchat#, then
                // sid, e.g. com.example.app#groupchat#42; a null sid appears as the text null.
                Intent vcardData = VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid);
                return VCardUtil.createVcard2DCode(context, vcardData, completeWidth);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                showBitmap(bitmap);
            }

            public void showBitmap(Bitmap bitmap) throws Exception {
                hideLoading();
                refreshView(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
                hideLoading();
                MLog.e(throwable);
            }
        }));
    }

    private Flowable<Integer> getWidthFlowable() {
        return Flowable.just(VCardUtil.completeWidth(android.R.attr.width, getResources()));
    }

    private Flowable<Intent> getVcardDataFlowable() {
        return Flowable.just(VCardUtil.createVcardData(null, null, null, null, null, null, getPackageName() + "#groupchat#" + sid));
    }

    void refreshView(Bitmap bitmap) {
        // A null bitmap leaves the current image in place.
        if (bitmap != null) {
            qrcode.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item is handled here; every item still reaches the superclass handler.
        if (item.getItemId() == com.branoro.wrap.R.id.action_share) {
            McShareDialogFragment fragment = McShareDialogFragment.newInstance();
            fragment.setOnShareListener(new McShareDialogFragment.OnShareListener() {
                @Override
                public void onShare(final McShareDialogFragment.ShareTarget target) {

                    // The emitted value is the decimal hash code of the session id, passed to
                    // viewSaveToImage with the view: sid ab gives 97*31+98 = 3105. String.valueOf
                    // turns a null sid into the text null first. The chain is subscribed on the
                    // main thread, so the save in map runs where views are meant to be touched.
                    Observable.just(String.valueOf(String.valueOf(sid).hashCode())).subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            handleSubscribe(disposable);
                        }

                        public void handleSubscribe(Disposable disposable) throws Exception {
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<String, String>() {
                        @Override
                        public String apply(String s) throws Exception {
                            return saveImage(s);
                        }

                        public String saveImage(String s) throws Exception {
                            // The returned string is treated as a file path by the steps below.
                            return BitmapUtil.viewSaveToImage(s, view_qr_code);
                        }
                    }).filter(new Predicate<String>() {
                        @Override
                        public boolean test(String s) throws Exception {
                            return isNotEmpty(s);
                        }

                        public boolean isNotEmpty(String s) throws Exception {
                            // Hides the loading indicator as a side effect, then drops empty paths
                            // so no share starts without a file.
                            hideLoading();
                            return !TextUtils.isEmpty(s);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            shareImage(s);
                        }

                        public void shareImage(String s) throws Exception {
                            // Mission opens the contact chooser in a new task with the image path;
                            // the other targets wrap the file in a UMImage and share it through a
                            // ShareAction set to WeChat, QQ, QZone or WeChat moments.
                            switch (target) {
                                case Mission:
                                    ContactChooserActivity.intent(GroupQrCodeActivity.this).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withOption(false).withFrom(OrganizationActionType.SHARE_TO_MEIXIN).withImagePath(s).start();
                                    break;
                                case WeChat:
                                    ShareAction shareAction = new ShareAction(GroupQrCodeActivity.this);
                                    shareAction.withMedia(new UMImage(GroupQrCodeActivity.this, new File(s)));
                                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                                    break;
                                case QQ:
                                    ShareAction shareActionQQ = new ShareAction(GroupQrCodeActivity.this);
                                    shareActionQQ.withMedia(new UMImage(GroupQrCodeActivity.this, new File(s)));
                                    shareActionQQ.setPlatform(SHARE_MEDIA.QQ).share();
                                    break;
                                case QZone:
                                    ShareAction shareActionQZone = new ShareAction(GroupQrCodeActivity.this);
                                    shareActionQZone.withMedia(new UMImage(GroupQrCodeActivity.this, new File(s)));
                                    shareActionQZone.setPlatform(SHARE_MEDIA.QZONE).share();
                                    break;
                                case Moments:
                                    ShareAction shareActionCircle = new ShareAction(GroupQrCodeActivity.this);
                                    shareActionCircle.withMedia(new UMImage(GroupQrCodeActivity.this, new File(s)));
                                    shareActionCircle.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                    break;
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors from the save or share hide the loading indicator and are
                            // logged; nothing is shown to the user.
                            hideLoading();
                            MLog.e(throwable);
                        }
                    });
                }
            });
            // The dialog is shown after its listener is set, so a choice always reaches onShare.
            fragment.showDialog(getSupportFragmentManager());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the logo source: a head info that is empty or starts with a group_head_01 to
     * group_head_06 prefix maps to the built-in drawable of that number, e.g. group_head_03abc
     * gives group_head_03. Anything else keeps def at 0 and is loaded by Glide from the head info
     * string itself.
     */
    void loadRoundCornerHead() {
        int def = 0;

        // isEmpty is checked first, so startsWith is never called on null.
        if (TextUtils.isEmpty(headInfo) || headInfo.startsWith("group_head_01")) {
            def = com.branoro.connect.R.drawable.group_head_01;
        } else if (headInfo.startsWith("group_head_02")) {
            def = com.branoro.connect.R.drawable.group_head_02;
        } else if (headInfo.startsWith("group_head_03")) {
            def = com.branoro.connect.R.drawable.group_head_03;
        } else if (headInfo.startsWith("group_head_04")) {
            def = com.branoro.connect.R.drawable.group_head_04;
        } else if (headInfo.startsWith("group_head_05")) {
            def = com.branoro.connect.R.drawable.group_head_05;
        } else if (headInfo.startsWith("group_head_06")) {
            def = com.branoro.connect.R.drawable.group_head_06;
        }
        // Both branches round the corners by 5 dp converted to pixels with no margin and show the
        // launcher icon while loading.
        if (def == 0) {
            Glide.with(this)
                    .load(headInfo)
                    .placeholder(com.branoro.connect.R.drawable.ic_launcher)
                    .bitmapTransform(new RoundedCornersTransformation(this, ScreenUtil.dip2px(this, 5.0F), 0))
                    .into(group_qr_logo);
        } else {
            Glide.with(this)
                    .load(Integer.valueOf(def))
                    .placeholder(com.branoro.connect.R.drawable.ic_launcher)
                    .bitmapTransform(new RoundedCornersTransformation(this, ScreenUtil.dip2px(this, 5.0F), 0))
                    .into(group_qr_logo);
        }
    }

    /**
     * Inflates the qrcode menu and forces its share item visible, which makes the handler in
     * onOptionsItemSelected reachable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.branoro.connect.R.menu.qrcode, menu);
        MenuItem item = menu.findItem(com.branoro.wrap.R.id.action_share);
        item.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }
}
