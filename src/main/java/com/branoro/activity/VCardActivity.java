/*
 * Shows a contact card for one organization user, picked by the uid and appkey extras, and lets
 * the viewer call, mail, chat, star, share or save that user into the phone's contacts. onCreate
 * resolves the appkey and calls afterViews, which loads the user from SessionBean and fills the
 * views through updateViews, refreshMySelfUI, refreshDelOrAdd and getHeadInfoData. Network calls
 * run on the io scheduler and touch views only after observeOn(mainThread). When the card belongs
 * to the signed-in user, the head image and signature become editable, and a camera or gallery
 * result goes through crop to uploadHeadPhoto.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.midea.WelcomeActivity;
import com.meicloud.util.AppContextProvider;
import com.branoro.ConnectApplication;
import com.branoro.bean.ContactBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.VcardContactEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.OrganizationUser;
import com.branoro.model.UserHeadInfo;
import com.branoro.rest.result.AttachmentInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.rest.result.PhoneInfo;
import com.branoro.rest.result.VCardExtInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.CommonUtils;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.drawable.ChatBackgroundDrawable;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class VCardActivity extends McBaseActivity implements UMShareListener {

    /**
     * Intent extra keys for the card's user id and organization appkey; onCreate reads the same
     * literal strings.
     */
    public static final String UID_EXTRA = "uid";
    public static final String APPKEY_EXTRA = "appkey";
    @BindView(com.branoro.wrap.R.id.action_more)
    ImageView action_more;
    /**
     * Id of the user this card shows; an empty value makes afterViews finish the activity.
     */
    public String uid;
    /**
     * Appkey of the organization the shown user belongs to; onCreate fills it from the extra, then
     * the stored user, then the current client appkey.
     */
    String appkey;
    /**
     * Shared contact helper, set in afterViews; uploadHeadPhoto uses its REST client for the head
     * photo upload.
     */
    private ContactBean contactBean;
    /**
     * Stays null when SessionBean has no such user in the appkey; click handlers such as
     * clickPhoneCall, addContacts and saveExist read it without a null check, so they assume
     * updateViews has run.
     */
    public OrganizationUser organizationUser;
    /**
     * 添加联系人
     */
    @BindView(R.id.add_or_del)
    View add_or_del;
    @BindView(R.id.tv_add_or_del)
    TextView tv_add_or_del;
    @BindView(R.id.tv_start_chat)
    TextView tv_start_chat;
    @BindView(R.id.account_ll)
    public View account_ll;
    @BindView(R.id.account)
    TextView account;

    @BindView(R.id.mobile)
    public TextView mobile;
    @BindView(R.id.mobile_call)
    ImageView mobile_call;
    @BindView(R.id.view_mobile)
    public View view_mobile;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.phone_call)
    ImageView phone_call;
    @BindView(R.id.view_telephone)
    public View view_telephone;
    @BindView(R.id.employee)
    TextView employee;
    @BindView(R.id.container_employee)
    public View container_employee;
    @BindView(R.id.nav_name)
    public
    TextView nav_name;
    @BindView(R.id.nav_sex)
    ImageView nav_sex;
    @BindView(R.id.department)
    public
    TextView department;
    @BindView(R.id.container_job_position)
    public View container_job_position;
    @BindView(R.id.job_position)
    public
    TextView job_position;
    @BindView(R.id.email)
    public
    TextView email;
    @BindView(R.id.email_iv)
    ImageView email_iv;
    @BindView(R.id.img_right_arrow)
    ImageView img_right_arrow;
    @BindView(R.id.view_email)
    public View view_email;

    /**
     * Indexes into the avatar action sheet's button list; they follow the order of the entries in
     * R.array.operation_icon.
     */
    private static final int Camera = 0;
    private static final int Local = 1;

    @BindView(R.id.nav_head_img)
    ImageView nav_head_img;
    @BindView(R.id.nav_signature)
    TextView nav_signature;
    @BindView(R.id.img_modify_my_head)
    View img_modify_my_head;
    @BindView(R.id.nav_qr_code)
    ImageView nav_qr_code;
    /**
     * Both panels live inside the share dialog content; showMoreDialog reassigns them every time
     * it builds a new dialog.
     */
    private View view_add_contact;
    private View view_share_content;
    @BindView(R.id.phone_no_call)
    ImageView phone_no_call;
    @BindView(R.id.phone_no)
    TextView phone_no;
    @BindView(R.id.view_work_no)
    public View view_work_no;
    @BindView(R.id.work_no)
    TextView work_no;
    @BindView(R.id.work_no_call)
    ImageView work_no_call;
    @BindView(R.id.view_work_address)
    public View view_work_address;
    @BindView(R.id.view_phone_no)
    public View view_phone_no;
    @BindView(R.id.work_address)
    TextView work_address;
    @BindView(R.id.midea_cornet_call)
    ImageView midea_cornet_call;
    @BindView(R.id.ll_vcard_ext)
    View ll_vcard_ext;
    @BindView(R.id.vitae_ll)
    View vitae_ll;
    /**
     * Cached head record for uid; getHeadInfoData writes it on the io thread and the main thread
     * later reads it for the signature and upload result.
     */
    private UserHeadInfo headInfo;
    private UserHeadDao userHeadDao;
    /**
     * Chat session id between the shown uid and the signed-in user's last uid, computed once in
     * afterViews.
     */
    private String sid;
    @BindView(R.id.view_back)
    View view_back;
    @BindView(R.id.start_chat)
    View start_chat;
    @BindView(R.id.ll_1)
    View ll_1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity can read it while it sets up the window.
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard);
        ButterKnife.bind(this);
        // Extras can be absent, in which case uid stays null and afterViews finishes the activity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("uid")) {
                uid = extras.getString("uid");
            }
            if (extras.containsKey("appkey")) {
                appkey = extras.getString("appkey");
            }
        }

        // Without an appkey extra the lookup uses the empty appkey; a found user supplies its own
        // appkey, otherwise the client's current appkey is used so later queries have one.
        if (TextUtils.isEmpty(appkey)) {
            OrganizationUser organizationUser = OrganizationUserDao.getInstance().queryForId(uid, appkey);
            if (null == organizationUser) {
                //appkey为空的时候，organizationUser为空，appkey有可能还是为空
                //那么取当前的appkey
                appkey = MIMClient.getAppKey();
            } else {
                appkey = organizationUser.getAppkey();
            }
        }

        afterViews();
    }

    /**
     * Must run after ButterKnife.bind, because it touches bound views, and after appkey is
     * resolved, because the session lookup and sid depend on it.
     */
    private void afterViews() {
        contactBean = ContactBean.getInstance(this);
        userHeadDao = new UserHeadDao();
        // The sid pairs the card's uid with the last uid of the application; clickSendMessage may
        // later replace it with a cross-org sid.
        sid = MIMClient.getManager(SidManager.class).getChatSid(uid, application.getLastUid());
        // The QR image is hidden here while the arrow image shows the QR drawable, so the QR
        // button itself stays out of view.
        nav_qr_code.setVisibility(View.GONE);
        img_right_arrow.setImageResource(R.drawable.mc_nav_qr_code);
        view_back.setVisibility(View.VISIBLE);
        action_more.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(uid)) {
            finish();
        } else {
            // finish() below only schedules the close, so the rest of this method still runs for a
            // missing user, which is why the else branch disables the chat button.
            organizationUser = SessionBean.getInstance().getUser(uid, appkey);
            if (organizationUser == null) {
                ToastBean.getInstance().showToast(R.string.mc_not_in_org);
                finish();
            }
            if (organizationUser != null) {
                this.updateViews();
                this.refreshMySelfUI();
            } else {
                start_chat.setEnabled(false);
                start_chat.setBackgroundColor(-6579301);
                tv_start_chat.setEnabled(false);
            }

            // These two run whether or not the user was found: the star state comes from
            // ContactBean by uid alone, and the head request uses uid and appkey.
            this.refreshDelOrAdd();
            this.getHeadInfoData();

            // Watermark backgrounds are drawn with the signed-in user's name; each view gets its
            // own drawable instance rather than sharing one.
            if (UserAppAccessBean.getInstance().hasOrgWaterMark()) {
                String username = AppContextProvider.getUsername();
                ChatBackgroundDrawable drawable = new ChatBackgroundDrawable(username, Color.WHITE);
                ll_vcard_ext.setBackground(drawable);
                ChatBackgroundDrawable drawable1 = new ChatBackgroundDrawable(username, Color.WHITE);
                ll_1.setBackground(drawable1);
                ChatBackgroundDrawable drawable2 = new ChatBackgroundDrawable(username, Color.WHITE);
                vitae_ll.setBackground(drawable2);
            }
        }
    }

    /**
     * Long-pressing parent opens a one-item dialog; choosing item 0 copies text to the clipboard
     * and shows a success toast. Returning true consumes the long press so no click fires after
     * it.
     */
    private void setOnlongPress4Copy(View parent, final String text) {
        parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(VCardActivity.this);
                alertBuilder.setItems(new CharSequence[]{getString(R.string.vcard_copy)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case 0:
                                        SystemBean.getInstance().copy(getBaseContext(), text);
                                        ToastBean.getInstance().showToast(R.string.vcard_copy_success);
                                        break;
                                }
                            }
                        });
                alertBuilder.create().show();
                return true;
            }
        });
    }

    /**
     * The card counts as the viewer's own only when both the uid and the appkey match the current
     * client, so the same uid in another organization is treated as someone else.
     */
    private void refreshMySelfUI() {
        String myUid = MapSDK.getUid();
        boolean isMySelf = TextUtils.equals(myUid, uid) && TextUtils.equals(MIMClient.getAppKey(), appkey);
        if (isMySelf) {
            // Own card: chatting and starring yourself are hidden, while the signature and both
            // the head image and its edit badge open their editors.
            start_chat.setVisibility(View.GONE);
            add_or_del.setVisibility(View.GONE);
            nav_signature.setClickable(true);
            nav_signature.setHint(getString(R.string.edit_signature));
            nav_signature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingPersonalizedSignature();
                }
            });

            img_modify_my_head.setVisibility(View.VISIBLE);
            img_modify_my_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingIcon();
                }
            });
            nav_head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingIcon();
                }
            });
        }
    }

    /**
     * Fills each row from organizationUser and hides rows whose value is empty. Requires
     * organizationUser to be non-null, which afterViews checks before calling.
     */
    private void updateViews() {
        account.setText(uid);

        setOnlongPress4Copy(findViewById(R.id.account_ll), uid);

        // The bool resource decides between the combined Chinese/English display name built by
        // CommonUtils and the plain name.
        if (getResources().getBoolean(R.bool.access_show_en_name)) {
            nav_name.setText(CommonUtils.getShowName(getApplicationContext(), organizationUser.getCn(), organizationUser.getEn()));
        } else {
            nav_name.setText(organizationUser.getName());
        }


        final String telephonenumber = organizationUser.getTelephonenumber();
        if (!TextUtils.isEmpty(telephonenumber)) {
            phone.setText(telephonenumber);
            phone_call.setVisibility(View.VISIBLE);

            setOnlongPress4Copy(view_telephone, telephonenumber);
        } else {
            phone_call.setVisibility(View.GONE);
            view_telephone.setVisibility(View.GONE);
        }
        final String mobile = organizationUser.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            this.mobile.setText(mobile);
            mobile_call.setVisibility(View.VISIBLE);

            // Older builds look up the mobile number's region here; builds matching useNewApi get
            // the number and region from getPhoneInfoNew instead.
            if (!useNewApi()) {
                getPhoneInfo(mobile);
            }

            setOnlongPress4Copy(view_mobile, mobile);
        } else {
            mobile_call.setVisibility(View.GONE);
            view_mobile.setVisibility(View.GONE);
        }

        // Runs even when the user has no mobile, because the extended-info response also controls
        // the account and résumé rows.
        if (useNewApi()) {
            getPhoneInfoNew(uid);
        }

        String employeenumber = organizationUser.getEmployeenumber();
        if (!TextUtils.isEmpty(employeenumber)) {
            employee.setText(employeenumber);
            setOnlongPress4Copy(container_employee, employeenumber);
        } else {
            container_employee.setVisibility(View.GONE);
        }


        String sex = organizationUser.getGender();
        // Gender "1" gets the male icon, "2" the female icon; any other value leaves the layout's
        // default image.
        if ("1".equals(sex)) {
            nav_sex.setImageResource(R.drawable.mc_vcard_sex_male);

        } else if ("2".equals(sex)) {
            nav_sex.setImageResource(R.drawable.mc_vcard_sex_female);
        }

        String departmentName;
        // Department name follows the system language: Chinese uses departmentname, other
        // languages use the English field.
        if (SystemUtil.isCnLanguage(CommonApplication.getAppContext())) {
            departmentName = organizationUser.getDepartmentname();
        } else {
            departmentName = organizationUser.getDepartmentnameEn();
        }

        // A vendorName in the user's JSON extras is appended with an underscore, e.g. department
        // "Sales" and vendor "Acme" show "Sales_Acme". Unparsable extras leave vendorName null and
        // the department shown alone.
        String vendorName = null;
        try {
            JSONObject obj = new JSONObject(organizationUser.getExtras());
            vendorName = obj.optString("vendorName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(vendorName)) {
            departmentName = departmentName + "_" + vendorName;
        }

        department.setText(departmentName);

        setOnlongPress4Copy(findViewById(R.id.department_ll), departmentName);

        final String position = organizationUser.getPositionname();
        if (!TextUtils.isEmpty(position)) {
            job_position.setText(position);

            setOnlongPress4Copy(container_job_position, position);
        } else {
            container_job_position.setVisibility(View.GONE);
        }

        final String mail = organizationUser.getMail();
        if (!TextUtils.isEmpty(mail)) {
            email.setText(mail);
            email.setTextIsSelectable(true);

            // The send-mail icon appears only when the access bean grants mail access; the address
            // is still shown and copyable either way.
            if (UserAppAccessBean.getInstance().hasEmailAccess()) {
                email_iv.setVisibility(View.VISIBLE);
            } else {
                email_iv.setVisibility(View.GONE);
            }
            setOnlongPress4Copy(view_email, mail);
        } else {
            email_iv.setVisibility(View.GONE);
            view_email.setVisibility(View.GONE);
        }

        midea_cornet_call.setVisibility(View.GONE);

        //短号的相关显示
        String extras = organizationUser.getContactExtras();
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String phoneNumber = jsonObject.optString("short_phone");
            String job_num = jsonObject.optString("short_tel");
            String address = jsonObject.optString("address");

            // The short phone row is shown only when the local access flag is on and a number
            // exists; with the flag off both the text and its row are hidden.
            if (UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.access_short_phone)) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    view_phone_no.setVisibility(View.VISIBLE);
                    phone_no.setText(phoneNumber);

                    setOnlongPress4Copy(view_phone_no, phoneNumber);
                }
            } else {
                phone_no.setVisibility(View.GONE);
                view_phone_no.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(job_num)) {
                view_work_no.setVisibility(View.VISIBLE);
                work_no.setText(job_num);

                setOnlongPress4Copy(view_work_no, job_num);
            }

            if (!TextUtils.isEmpty(address)) {
                view_work_address.setVisibility(View.VISIBLE);
                work_address.setText(address);

                setOnlongPress4Copy(view_work_address, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回是否使用新接口
     */
    public boolean useNewApi() {
        // True when the package name contains any of three fixed substrings; e.g. a package
        // containing "alpha" uses the extended-info endpoint.
        return getPackageName().contains("alpha") || getPackageName().contains("com.branoro.mission.test") || getPackageName().contains("cndrealty");
    }

    /**
     * Looks up the number's region from its first seven characters, e.g. "13812345678" queries
     * "1381234". Shorter or empty numbers skip the lookup entirely.
     */
    private void getPhoneInfo(String mobile) {
        if (!TextUtils.isEmpty(mobile) && mobile.length() >= 7) {
            view_mobile.setVisibility(View.VISIBLE);
            account_ll.setVisibility(View.VISIBLE);
            ContactBean.getInstance(this).getPhoneInfoRestClient()
                    .getPhoneInfoByNumbers(mobile.substring(0, 7))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseImResult<List<PhoneInfo>>>() {
                        @Override
                        public void accept(BaseImResult<List<PhoneInfo>> result) throws Exception {
                            if (result != null) {
                                if (result.isSuccess()) {
                                    List<PhoneInfo> data = result.getData();
                                    if (data != null && data.size() > 0) {
                                        // Appends the first result's region to the text already
                                        // shown, giving e.g. "13812345678  (city,province)";
                                        // calling this twice would append twice.
                                        VCardActivity.this.mobile.setText(VCardActivity.this.mobile.getText().toString() + "  (" + data.get(0).getCity() + "," + data.get(0).getProvince() + ")");
                                    }
                                } else {
                                    ToastBean.getInstance().showToast(result.getMsg());
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    /**
     * 查询名片扩展信息的访问权限
     */
    private void getPhoneInfoNew(String accessUid) {
        ll_vcard_ext.setVisibility(View.GONE);
        ContactBean.getInstance(this).getPhoneInfoRestClient()
                .checkUserDetailAccess(MIMClient.getUsername(), MIMClient.getAppKey(), accessUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseImResult<VCardExtInfo>>() {
                    @Override
                    public void accept(BaseImResult<VCardExtInfo> result) throws Exception {
                        if (result != null) {
                            if (result.isSuccess()) {
                                VCardExtInfo data = result.getData();
                                // The panel is shown before refreshVCardExtInfo runs, so it is
                                // visible even if that method fails part way and only toasts the
                                // exception.
                                ll_vcard_ext.setVisibility(View.VISIBLE);
                                refreshVCardExtInfo(data);
                            } else {
                                ToastBean.getInstance().showToast(result.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastBean.getInstance().showToast(throwable.getMessage());
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Applies per-field access flags from the server. A flag equal to 1, or the viewer being the
     * card owner (last uid equals the response's access uid), reveals the field. Any exception,
     * including a null field-access block, is caught and toasted.
     */
    private void refreshVCardExtInfo(final VCardExtInfo info) {
        try {
            String myLastUid = ConnectApplication.getInstance().getLastUid();
            if (info.getFieldAccess().getFD_Mobile() == 1 || TextUtils.equals(myLastUid, info.getAccessUid())) {
                view_mobile.setVisibility(View.VISIBLE);
                // The server's phone area, when present, replaces the mobile text with number plus
                // region; if the resulting text is empty the mobile text view is hidden.
                if (info.getPhoneArea() != null)
                    mobile.setText(info.getPhoneArea().getNumber() + "  (" + info.getPhoneArea().getCity() + "," + info.getPhoneArea().getProvince() + ")");

                if (TextUtils.isEmpty(mobile.getText())) mobile.setVisibility(View.GONE);
            }

            // The résumé row needs both a non-empty URL and access (flag 1 or own card).
            if (!TextUtils.isEmpty(info.getVitaeUrl()) && (info.getVitaeAccess() == 1 || TextUtils.equals(myLastUid, info.getAccessUid()))) {
                vitae_ll.setVisibility(View.VISIBLE);
                vitae_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The uid, appkey and employee number are handed to PluginBean as extras
                        // before the résumé page opens in the web helper.
                        JSONObject extras = new JSONObject();
                        try {
                            extras.put("uid", uid);
                            extras.put("appkey", appkey);
                            extras.put("employeenumber", organizationUser.getEmployeenumber());
                            PluginBean.getInstance(VCardActivity.this).setExtras(extras);

                            WebHelper.intent(getActivity())
                                    .from(From.WEB)
                                    .url(info.getVitaeUrl())
                                    .start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            if (info.getFieldAccess().getFD_Account() == 1 || TextUtils.equals(myLastUid, info.getAccessUid())) {
                account_ll.setVisibility(View.VISIBLE);
            } else {
                account_ll.setVisibility(View.GONE);
            }

            // In packages containing "alpha" the account row is always hidden and the account
            // access flag decides the employee-number row instead.
            if (getPackageName().contains("alpha")) {
                account_ll.setVisibility(View.GONE);
                if (info.getFieldAccess().getFD_Account() == 1 || TextUtils.equals(myLastUid, info.getAccessUid())) {
                    container_employee.setVisibility(View.VISIBLE);
                } else {
                    container_employee.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            ToastBean.getInstance().showToast("refreshVCardExtInfo:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Star state is read from ContactBean's local friend list; the compound drawable needs
     * explicit bounds because setCompoundDrawables does not size it.
     */
    private void refreshDelOrAdd() {
        boolean isFriend = ContactBean.getInstance(context).isFriend(uid);
        if (isFriend) {
            tv_add_or_del.setText(R.string.already_add);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.mc_ic_star_check);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tv_add_or_del.setCompoundDrawables(drawable, null, null, null);
        } else {
            tv_add_or_del.setText(R.string.add_contact);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.mc_ic_star_uncheck);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tv_add_or_del.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Fetches the user's extended info on the io thread, writes the head URL and signature into
     * the local head record and refreshes the image cache there. filter drops the false case, so
     * the main-thread step runs only after a successful update.
     */
    private void getHeadInfoData() {
        ContactBean.getInstance(context).getRxRestClient().getPersonalExtInfo(appkey, uid)
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseImResult<EmpExtInfo>, Boolean>() {
                    @Override
                    public Boolean apply(BaseImResult<EmpExtInfo> res) throws Exception {
                        boolean isHeadUpdated = false;
                        if (res != null && res.isSuccess() && res.getData() != null) {
                            // Assumes the DAO already holds a record for uid; a query returning
                            // null throws inside map and ends up in the error consumer.
                            headInfo = userHeadDao.query(uid);
                            headInfo.setHeadUrl(res.getData().getHeadPhoto());
                            headInfo.setSign(res.getData().getSign());
                            userHeadDao.update(headInfo);
                            //更新成功才去缓存

                            GlideUtil.updateContactHeadCache(headInfo);
                            isHeadUpdated = true;
                        }
                        return isHeadUpdated;
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean isHeadUpdated) throws Exception {
                        return isHeadUpdated;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isHeadUpdated) throws Exception {
                        if (headInfo != null) nav_signature.setText(headInfo.getSign());
                        GlideUtil.createContactHead(VCardActivity.this, nav_head_img, uid);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @OnClick(R.id.view_back)
    void clickBack() {
        finish();
    }

    /**
     * 删除或者添加联系人
     */
    @OnClick(R.id.add_or_del)
    void clickAddFriend() {
        boolean isFriend = ContactBean.getInstance(context).isFriend(uid);
        if (!isFriend) {
            requestAdd();
        } else {
            requestDelete();
        }
    }

    /**
     * Re-reads the stored head record, e.g. after a signature edit or head upload, and updates the
     * signature only when one is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshExtInfoEvent event) {
        try {
            headInfo = userHeadDao.query(uid);
            if (headInfo != null && !TextUtils.isEmpty(headInfo.getSign()))
                nav_signature.setText(headInfo.getSign());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stars the shown user under the viewer's base appkey and uid. The loading indicator shows on
     * subscribe and hides on success or error, and bindUntilEvent drops the result if the activity
     * is destroyed first.
     */
    private void requestAdd() {
       ContactBean.getInstance(context).getRxRestClient().addContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), uid, appkey, null)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription disposable) throws Exception {
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(this.<BaseImResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseImResult>() {
                    @Override
                    public void accept(BaseImResult res) throws Exception {
                        // Flag 1 marks this as an add so refreshAddOrDelete picks the add event
                        // and toasts.
                        refreshAddOrDelete(res, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Mirror of requestAdd that removes the star and reports with flag 0.
     */
    private void requestDelete() {
        ContactBean.getInstance(context).getRxRestClient().removeContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), uid, appkey)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(this.<BaseImResult>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseImResult>() {
                    @Override
                    public void accept(BaseImResult res) throws Exception {
                        refreshAddOrDelete(res, 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * flag selects add (1) or remove (0) messages. Success posts a ContactChangeEvent subclass
     * that any subscriber can use to refresh; a failed result shows the server message if any; a
     * null result shows the local failure string.
     */
    private void refreshAddOrDelete(BaseImResult res, int flag) {
        if (res != null && res.isSuccess()) {
            if (flag == 1) {
                EventBus.getDefault().post(new ContactChangeEvent.AddContactEvent());
                ToastBean.getInstance().showToast(R.string.star_contact_success);
            } else {
                EventBus.getDefault().post(new ContactChangeEvent.RemoveContactEvent());
                ToastBean.getInstance().showToast(R.string.remove_star_contact_success);
            }
        } else if (res != null && !res.isSuccess()) {
            if (res.getMsg() != null) ToastBean.getInstance().showToast(res.getMsg());
        } else {
            if (flag == 1)
                ToastBean.getInstance().showToast(R.string.star_contact_fail);
            else
                ToastBean.getInstance().showToast(R.string.remove_star_contact_fail);
        }
    }

    /**
     * For a known user the sid is rebuilt from the stored sid and the two appkeys so
     * cross-organization chats get their own session; otherwise the sid from afterViews is reused
     * and the name is empty.
     */
    @OnClick(R.id.start_chat)
    void clickSendMessage() {
        //当前用户不在该org时，沿用原有的sid
        String tempSid = sid;
        if (organizationUser != null) {
            tempSid = MIMClient.getManager(SidManager.class)
                    .createUniqueSid(sid, MIMClient.getAppKey(), organizationUser.getAppkey());
        }
        ChatActivity.intent(this).sid(tempSid).uid(uid).name(organizationUser != null ? organizationUser.getName() : "").start();
    }

    /**
     * 发邮件
     */
    @OnClick(R.id.email_iv)
    void sendEmail() {
        ((ConnectApplication) this.context.getApplicationContext())
                .getMailConfigDisposable()
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String mailConfig) throws Exception {
                        openComposeWith(mailConfig);
                    }

                    private void openComposeWith(String mailConfig) throws Exception {
                        try {
                            String mailTo = email.getText().toString();
                            // If starting the composer throws, the fallback opens the mail welcome
                            // screen with the current user's email, decrypted password and the
                            // same config; a second failure is only logged.
                            Intent k9Intent = new Intent(VCardActivity.this.context, MessageCompose.class);
                            k9Intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
                            k9Intent.putExtra("recipients", new String[]{mailTo});
                            k9Intent.putExtra("mail_config", mailConfig);
                            k9Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            VCardActivity.this.context.startActivity(k9Intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent(VCardActivity.this.context, WelcomeActivity.class);
                                intent.putExtra("username", MapSDK.getCurrentUser().getEmail());
                                intent.putExtra("password", AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
                                intent.putExtra("mail_config", mailConfig);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                VCardActivity.this.context.startActivity(intent);
                            } catch (Exception e1) {
                                MLog.e(e1);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Both buttons share one handler; the view id decides whether the short phone or the work
     * number text is dialed.
     */
    @OnClick({R.id.phone_no_call, R.id.work_no_call})
    void clickCall(View view) {
        String number;
        if (view.getId() == R.id.phone_no_call) {
            number = phone_no.getText().toString();
        } else {
            number = work_no.getText().toString();
        }

        if (!TextUtils.isEmpty(number)) {
            // The int array lists which actions the call sheet offers, here local call and save
            // number.
            SystemBean.getInstance().showCall(this, number, uid,
                    new int[]{R.string.number_action_local_call, R.string.number_action_save_number});
        } else
            Toast.makeText(this, R.string.tips_tel_number_is_empty, Toast.LENGTH_SHORT).show();
    }

    /**
     * 电话
     */
    @OnClick(R.id.phone_call)
    void clickPhoneCall() {
        String telephonenumber = organizationUser.getTelephonenumber();
        if (!TextUtils.isEmpty(telephonenumber)) {
            SystemBean.getInstance().showCall(this, telephonenumber, uid,
                    new int[]{R.string.number_action_local_call, R.string.number_action_save_number});
        } else
            Toast.makeText(this, R.string.tips_tel_number_is_empty, Toast.LENGTH_SHORT).show();
    }


    /**
     * 手机
     */
    @OnClick(R.id.mobile_call)
    void clickMobileCall() {
        String mobileUrl = organizationUser.getMobile();
        if (!TextUtils.isEmpty(mobileUrl)) {
            // Mobile numbers get the fuller action list, adding network call, special call and SMS
            // to the local-call and save options.
            SystemBean.getInstance().showCall(this, mobileUrl, uid,
                    new int[]{R.string.number_action_network_call, R.string.number_action_special_call, R.string.number_action_local_call, R.string.number_action_sms, R.string.number_action_save_number});
        } else
            Toast.makeText(this, R.string.tips_phone_number_is_empty, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.nav_qr_code)
    void clickQrCode() {
        Intent intent = new Intent(context, MyQrCodeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @OnClick(com.branoro.wrap.R.id.action_more)
    void clickActionMore() {
        showMoreDialog(true);
    }

    /**
     * At most one share sheet is kept; showMoreDialog cancels any previous one and the click
     * listener clears this field after handling a tap.
     */
    private Dialog dialog;

    /**
     * isShareVcard true opens the share panel, false opens the save-to-contacts panel, as
     * VcardContactEvent does. The dialog sits at the bottom of the window at full display width.
     */
    public void showMoreDialog(boolean isShareVcard) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_vcard_share, null);

        ((ImageView) contentView.findViewById(R.id.mc_ic_share_into_meixin))
                .setImageResource(DiffBean.getInstance().getShareAppIcon(R.drawable.mc_ic_share_into_meixin));

        View shareIntoConnect = contentView.findViewById(R.id.share_connect_layout);
        View shareIntoWX = contentView.findViewById(R.id.share_wechat_layout);
        View shareIntoQQ = contentView.findViewById(R.id.share_qq_layout);
        View saveAsTele = contentView.findViewById(R.id.store_telephone_layout);
        View cancel = contentView.findViewById(R.id.view_cancel);
        view_add_contact = contentView.findViewById(R.id.view_add_contact);
        view_share_content = contentView.findViewById(R.id.view_share_content);
        if (isShareVcard) {
            view_share_content.setVisibility(View.VISIBLE);
            view_add_contact.setVisibility(View.GONE);
        } else {
            view_share_content.setVisibility(View.GONE);
            view_add_contact.setVisibility(View.VISIBLE);
        }
        // WeChat and QQ entries are hidden when their app id string resource is empty.
        if (TextUtils.isEmpty(getString(R.string.weixin_appid))) {
            shareIntoWX.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(getString(R.string.qq_appid))) {
            shareIntoQQ.setVisibility(View.GONE);
        }


        TextView add_new_contact_tv = (TextView) contentView.findViewById(R.id.add_new_contact);
        TextView add_to_exist_contact_tv = (TextView) contentView.findViewById(R.id.add_to_exist_contact);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_connect_layout:
                        // The card text is shared in-app only when it is non-empty; the dialog
                        // closes either way.
                        String vcardStr = getShareVcard();
                        if (!TextUtils.isEmpty(vcardStr)) {
                            ContactChooserActivity.intent(VCardActivity.this)
                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .multiChoice(false)
                                    .actionType(OrganizationActionType.SHARE_TO_MEIXIN)
                                    .shareContent(vcardStr)
                                    .start();
                        }
                        dialog.cancel();
                        break;
                    case R.id.share_wechat_layout:
                        handleShare(SHARE_MEDIA.WEIXIN);
                        dialog.cancel();
                        break;
                    case R.id.share_qq_layout:
                        handleShare(SHARE_MEDIA.QQ);
                        dialog.cancel();
                        break;
                    case R.id.add_new_contact:
                        addContacts();
                        dialog.cancel();
                        break;
                    case R.id.add_to_exist_contact:
                        saveExist();
                        dialog.cancel();
                        break;
                    case R.id.view_cancel:
                        dialog.cancel();
                        break;
                }
                // Runs after every tap, including ids not in the switch, so a later showMoreDialog
                // starts fresh.
                dialog = null;
            }
        };
        shareIntoConnect.setOnClickListener(onClickListener);
        shareIntoWX.setOnClickListener(onClickListener);
        shareIntoQQ.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        add_new_contact_tv.setOnClickListener(onClickListener);
        add_to_exist_contact_tv.setOnClickListener(onClickListener);

        // Save-to-phone swaps the dialog to the add-contact panel instead of closing it.
        saveAsTele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_add_contact.setVisibility(View.VISIBLE);
                view_share_content.setVisibility(View.GONE);
            }
        });

        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getDisplayWidth(this);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }


    private void handleShare(SHARE_MEDIA shareMedia) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(shareMedia);
        shareAction.withText(getShareVcard());
        shareAction.share();
    }

    /**
     * Builds the share text as label+value lines for name, email, mobile, title and department,
     * skipping empty ones. e.g. name "Li" and mobile "138" give name-label "Li", a newline, then
     * phone-label "138"; with no name the text begins with a newline.
     */
    private String getShareVcard() {
        StringBuilder vCardContentBuilder = null;
        if (organizationUser != null) {
            vCardContentBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(organizationUser.getCn())) {
                vCardContentBuilder.append(getString(R.string.mc_label_name));
                vCardContentBuilder.append(organizationUser.getCn());
            }

            if (!TextUtils.isEmpty(organizationUser.getMail())) {
                vCardContentBuilder.append("\n");
                vCardContentBuilder.append(getString(R.string.mc_label_email));
                vCardContentBuilder.append(organizationUser.getMail());
            }

            if (!TextUtils.isEmpty(organizationUser.getMobile())) {
                vCardContentBuilder.append("\n");
                vCardContentBuilder.append(getString(R.string.mc_label_phone));
                vCardContentBuilder.append(organizationUser.getMobile());
            }

            if (!TextUtils.isEmpty(organizationUser.getPositionname())) {
                vCardContentBuilder.append("\n");
                vCardContentBuilder.append(getString(R.string.mc_label_title));
                vCardContentBuilder.append(organizationUser.getPositionname());
            }

            if (!TextUtils.isEmpty(organizationUser.getDepartmentname())) {
                vCardContentBuilder.append("\n");
                vCardContentBuilder.append(getString(R.string.mc_label_depart));
                vCardContentBuilder.append(organizationUser.getDepartmentname());
            }
        }
        return vCardContentBuilder.toString();
    }

    /**
     * Opens the system insert-contact screen prefilled with the user's Chinese name, email and
     * mobile; empty values are left out.
     */
    private void addContacts() {

        Intent i = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts"));
        i.setType("vnd.android.cursor.dir/person");

        if (!TextUtils.isEmpty(organizationUser.getCn())) {
            //姓名
            i.putExtra(ContactsContract.Intents.Insert.NAME, organizationUser.getCn());
        }
        if (!TextUtils.isEmpty(organizationUser.getMail())) {
            //邮箱
            i.putExtra(ContactsContract.Intents.Insert.EMAIL, organizationUser.getMail());
        }
        if (!TextUtils.isEmpty(organizationUser.getMobile())) {
            //电话
            i.putExtra(ContactsContract.Intents.Insert.PHONE, organizationUser.getMobile());
        }

        startActivity(i);

    }

    /**
     * 添加至已存在的通信录
     */
    private void saveExist() {
        String mobile = organizationUser.getMobile();

        // Each setType call replaces the previous type, so the intent is sent with the raw_contact
        // item type; the mobile is offered as a work number.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        startActivity(intent);
    }

    /**
     * Keeps the star button in step when a contact change is posted, including the ones
     * refreshAddOrDelete posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeEvent event) {
        refreshDelOrAdd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VcardContactEvent event) {
        this.showMoreDialog(false);
    }

    /**
     * Share results, errors and cancellations produce no UI response.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }


    /**
     * 设置头像
     */
    private void settingIcon() {
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem onItemClick) {
                switch (index) {
                    case Camera:
                        TakePhotoUtil.takePicture(getActivity());
                        break;
                    case Local:
                        TakePhotoUtil.takeGallery(getActivity());
                        break;
                }
            }
        };

        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.operation_icon))
                .setCancelableOnTouchOutside(true).setListener(actionSheetListener).build()
                .show();
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * 设置个性签名
     */
    private void settingPersonalizedSignature() {
        Intent intent = new Intent(context, SignatureActivity.class);
        intent.putExtra("oldSignature", nav_signature.getText().toString());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. The camera result goes straight to cropping,
        // the gallery result is first copied to the temp file, and the crop result's image-path
        // extra is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 拍照返回，开始裁剪
                case 4098:
                    noticeToStartCropImageActivity();
                    break;
                // 相册返回，先复制图片
                case 4097:
                    createIconInLocal(data);
                    break;
                // 裁剪返回，上传头像
                case 4099:
                    uploadHeadPhoto(data.getStringExtra("image-path"));
                    break;
            }
        }
    }

    /**
     * 相册中选取图片并裁剪
     */
    void createIconInLocal(Intent data) {
        addDisposable(Flowable.just(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent o) throws Exception {
                        copyPickedImage(o);
                    }

                    public void copyPickedImage(Intent o) throws Exception {
                        InputStream in = context.getContentResolver().openInputStream(data.getData());
                        try {
                            FileOutputStream out = new FileOutputStream(new File(TakePhotoUtil.USER_TEMP_FILE));
                            try {
                                // The nested finally blocks close the output and then the input
                                // even when the copy throws, and cropping starts only after both
                                // are closed.
                                TakePhotoUtil.copyStream(in, out);
                            } finally {
                                out.close();
                            }
                        } finally {
                            if (null != in) {
                                in.close();
                            }
                        }
                        noticeToStartCropImageActivity();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    /**
     * 通知系统开始裁剪头像
     */
    void noticeToStartCropImageActivity() {
        TakePhotoUtil.startCropImage(getActivity());
    }

    /**
     * Uploads the cropped file as multipart form data with the base appkey and uid. A missing file
     * is filtered out, so nothing is sent and the loading indicator is hidden on completion.
     */
    void uploadHeadPhoto(@NonNull String imagePath) {
        Flowable.just(imagePath)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription disposable) throws Exception {
                        showLoading();
                    }
                })
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String s) throws Exception {
                        return new File(s);
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        return file.exists();
                    }
                })
                .flatMap(new Function<File, Publisher<BaseImResult<AttachmentInfo>>>() {
                    @Override
                    public Publisher<BaseImResult<AttachmentInfo>> apply(File file) throws Exception {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        RequestBody baseAppkey = RequestBody.create(MediaType.parse("multipart/form-data"), MapSDK.getBaseAppKey());
                        RequestBody currentUid = RequestBody.create(MediaType.parse("multipart/form-data"), uid);
                        return contactBean.getRxRestClient().uploadPersonalPhoto(baseAppkey, currentUid, body);
                    }
                })
                .compose(this.<BaseImResult<AttachmentInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseImResult<AttachmentInfo>>() {
                    @Override
                    public void accept(BaseImResult<AttachmentInfo> attachmentInfoBaseImResult) throws Exception {
                        handleUploadHeadPhotoResult(attachmentInfoBaseImResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * On success stores the returned attachment as the head URL, refreshes the image cache and
     * reloads the head view, then posts RefreshExtInfoEvent so subscribers, such as onEvent above,
     * reread the head record.
     */
    private void handleUploadHeadPhotoResult(BaseImResult<AttachmentInfo> res) {
        if (res != null) {
            if (res.isSuccess()) {
                try {
                    if (headInfo == null) headInfo = userHeadDao.query(uid);
                    if (headInfo != null) {
                        headInfo.setHeadUrl(res.getData().getAttachment());
                        userHeadDao.update(headInfo);

                        GlideUtil.updateContactHeadCache(headInfo);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                GlideUtil.createContactHead(this, nav_head_img, uid);
                EventBus.getDefault().post(new RefreshExtInfoEvent());
            } else {
                ToastBean.getInstance().showToast(res.getMsg());
            }
        } else {
            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_upload_head_image_error);
        }
    }

}
