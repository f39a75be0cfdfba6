/*
 * Shows the vCard QR code for the user whose uid arrives in the launching intent, and lets the
 * user share that screen. onCreate binds the views and reads the extra. afterViews then finds the
 * user in the organization database, falling back to the logged-in account's profile, and closes
 * the screen if neither source has one. updateViews fills in the name, position and avatars, and
 * loadData renders the code off the main thread. The share menu item saves the view_qr_code view
 * as an image and hands the returned path to the chosen target.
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

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.VCardUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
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

public class MyQrCodeActivity extends McBaseActivity {

    /**
     * Title text, read from resources in onCreate before afterViews sets it on the action bar.
     */
    String chatsetting_qr;
    @BindView(com.branoro.R.id.icon)
    ImageView icon;
    @BindView(com.branoro.wrap.R.id.name)
    TextView name;
    @BindView(R.id.position)
    TextView position;
    @BindView(R.id.qrcode)
    ImageView qrcode;

    /**
     * User id from the "uid" intent extra. It keys the directory lookup, both avatar loads, the
     * chat link in the QR payload and the string passed to viewSaveToImage when sharing.
     */
    String uid;
    /**
     * This whole view is saved as an image when sharing, so the shared picture is this container
     * rather than the qrcode image alone.
     */
    @BindView(R.id.view_qr_code)
    View view_qr_code;
    /**
     * Set once in afterViews. Later methods read it without a null check, which holds because the
     * screen finishes when the lookup returns null.
     */
    private OrganizationUser organizationUser;

    @BindView(R.id.my_qr_logo)
    ImageView my_qr_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        // Binding must come before afterViews, because updateViews writes into the bound views.
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        chatsetting_qr = getString(R.string.chatsetting_qr);
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(chatsetting_qr);
        // 根据UID获取组织架构信息
        organizationUser = getUser(uid);
        if (organizationUser != null) {
            updateViews();
        } else {
            // With no user there is nothing to render, so the screen shows a toast and closes
            // instead of drawing empty fields.
            ToastBean.getInstance().showToast("OrganizationUser is null!");
            finish();
        }
    }

    /**
     * Looks the uid up in the local organization table, scoped to the IM app key. Only when that
     * misses and the uid equals the last logged-in uid does it build a user from MapSDK's current
     * profile. It returns null when both come up empty, for example for an unknown uid of another
     * person.
     */
    private OrganizationUser getUser(String uid) {
        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, MIMClient.getAppKey());
        if (user == null && TextUtils.equals(uid, CommonApplication.getApp().getLastUid())) {
            // 如果UID是自己，使用当前登录用户的信息
            MapUserInfo info = MapSDK.getCurrentUser();
            if (info != null) {
                user = new OrganizationUser();
                user.setCn(info.getName());
                user.setDepartmentname(info.getFullDeptName());
                user.setPositionname(info.getPositionName());
                // The profile has a single phone number, so it fills both the office and the
                // mobile field and goes into the vCard twice.
                user.setTelephonenumber(info.getMobile());
                user.setMobile(info.getMobile());
                user.setMail(info.getEmail());
            }
        }

        return user;
    }

    void updateViews() {
        name.setText(organizationUser.getCn());
        position.setText(organizationUser.getPositionname());
        // The same contact avatar is loaded into the header icon and into my_qr_logo.
        GlideUtil.createContactHead(this, icon, uid);
        GlideUtil.createContactHead(this, my_qr_logo, uid);
        // 300 is the base size handed to VCardUtil.completeWidth, which derives the actual bitmap
        // size with the app resources.
        loadData(300);
    }

    /**
     * 加载二维码
     */
    void loadData(final int qrSize) {
        // Either consumer below hides the loading indicator once the bitmap work ends. Disposal at
        // DESTROY skips both, so a result that arrives late never touches a destroyed activity's
        // views.
        showLoading();

        // The callable runs on the io scheduler and only reads organizationUser, which is not
        // reassigned after afterViews.
        Flowable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                String realName = organizationUser.getCn();
                String deptName = organizationUser.getDepartmentname();
                String PositionName = organizationUser.getPositionname();
                String officeNumber = organizationUser.getTelephonenumber();
                String mobileNumber = organizationUser.getMobile();
                String email = organizationUser.getMail();
                int qrCodeSize = VCardUtil.completeWidth(qrSize, getResources());
                // The last argument embeds a chat link: package name, then "#chat#", then the uid.
                // Package "com.example" with uid "u42" gives "com.example#chat#u42".
                Intent data = VCardUtil.createVcardData(realName, deptName, PositionName, officeNumber, mobileNumber,
                        email, getPackageName() + "#chat#" + uid /* 我的二维码为自己的UID */);
                Bitmap bitmap = VCardUtil.createVcard2DCode(context, data, qrCodeSize);
                return bitmap;
            }
        }).compose(this.<Bitmap>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        hideLoading();
                        refreshView(bitmap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the qrcode view stays blank and the error is only logged.
                        hideLoading();
                        MLog.e(throwable);
                    }
                });
    }

    void refreshView(Bitmap bitmap) {
        if (bitmap != null) {
            qrcode.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the share item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.qrcode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Only the share item is handled here; every other id goes to the superclass.
        if (itemId == com.branoro.wrap.R.id.action_share) {
            // The dialog reports the chosen target through onShare, and nothing is saved until a
            // target is picked.
            McShareDialogFragment fragment = McShareDialogFragment.newInstance();
            fragment.setOnShareListener(new McShareDialogFragment.OnShareListener() {
                @Override
                public void onShare(McShareDialogFragment.ShareTarget target) {
                    // The string form of uid.hashCode() becomes the first argument to
                    // viewSaveToImage. Subscribing on the main thread keeps that snapshot of a
                    // live view on the UI thread.
                    Observable.just(String.valueOf(uid.hashCode()))
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                }
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .map(new Function<String, String>() {
                                @Override
                                public String apply(String s) throws Exception {
                                    // Renders view_qr_code to an image and returns a path, which
                                    // every share branch wraps in a File.
                                    String filePath = BitmapUtil.viewSaveToImage(s, view_qr_code);
                                    return filePath;
                                }
                            }).filter(new Predicate<String>() {
                        @Override
                        public boolean test(String s) throws Exception {
                            // An empty path ends the chain here, so no share starts and no message
                            // is shown.
                            hideLoading();
                            return !TextUtils.isEmpty(s);
                        }
                    })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String filePath) throws Exception {
                                    // QQ, QZone, WeChat and Moments differ only in the SHARE_MEDIA
                                    // platform given to the same image share. Mission hands the
                                    // path to the contact chooser instead.
                                    switch (target) {
                                        case QQ: {

                                            ShareAction shareAction = new ShareAction(MyQrCodeActivity.this);
                                            shareAction.withMedia(new UMImage(MyQrCodeActivity.this, new File(filePath)));
                                            shareAction.setPlatform(SHARE_MEDIA.QQ).share();
                                            break;
                                        }
                                        case QZone: {
                                            ShareAction shareAction = new ShareAction(MyQrCodeActivity.this);
                                            shareAction.withMedia(new UMImage(MyQrCodeActivity.this, new File(filePath)));
                                            shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
                                            break;
                                        }

                                        case WeChat: {
                                            ShareAction shareAction = new ShareAction(MyQrCodeActivity.this);
                                            shareAction.withMedia(new UMImage(MyQrCodeActivity.this, new File(filePath)));
                                            shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                                            break;
                                        }
                                        case Moments: {
                                            ShareAction shareAction = new ShareAction(MyQrCodeActivity.this);
                                            shareAction.withMedia(new UMImage(MyQrCodeActivity.this, new File(filePath)));
                                            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                                            break;
                                        }
                                        case Mission: {
                                            // Opens the contact chooser in single-selection mode
                                            // with the SHARE_TO_MEIXIN action and the saved image
                                            // path.
                                            ContactChooserActivity.intent(MyQrCodeActivity.this)
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setSingle(true)
                                                    .setActionType(OrganizationActionType.SHARE_TO_MEIXIN)
                                                    .setQrCodeFilePath(filePath)
                                                    .start();

                                            break;
                                        }
                                        default:break;
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    hideLoading();
                                    MLog.e(throwable);
                                }
                            });
                }
            });
            fragment.showDialog(getSupportFragmentManager());
            // Returning true marks the share item as consumed.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
