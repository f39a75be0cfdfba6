/*
 * Lets the user pick contacts or one chat recipient, then either hands the picks back to the
 * caller or acts on the recipient by forwarding messages, sharing a card or QR image, or sending
 * shared text. Intent extras written by IntentBuilder are read in injectExtras, and afterViews
 * then sets the title, the selected-contacts bar and the first fragment. Hosted
 * McBaseChooserFragment instances call back into addJid, removeJid, refreshSelected and the
 * three-argument setResult while the user browses. Multi-selection lives in jidList and is
 * returned through the ok button via clickOk; a single recipient goes through filter and then a
 * branch picked by actionType. The in-app share finishes only when a MessageSentEvent for it
 * arrives on the main thread.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.adapter.ContactChooseHorizontalAdapter;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.fragment.ContactCreateFragment;
import com.branoro.fragment.McBaseChooserFragment;
import com.branoro.fragment.OrganizationChooserFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.FragmentUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds every piece of chooser state in its own fields, so the fragments read and change the
 * selection through the public getters, addJid, removeJid and refreshSelected rather than keeping
 * their own copy.
 */
public class ContactChooserActivity extends McBaseActivity {
    @BindView(R.id.ok)
    Button ok;
    /**
     * Horizontal strip of the current picks; its adapter is fed jidList, and tapping an item tries
     * to remove that pick.
     */
    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;
    /**
     * Holds the ok button and is shown only when the caller asked for isChoonse; otherwise no
     * multi-selection result can be confirmed from this screen.
     */
    @BindView(R.id.confirm_layout)
    View confirm_layout;


    @BindString(R.string.contact_chooser)
    String chooseTitle;
    @BindString(R.string.mc_share)
    String shareTitle;
    @BindString(R.string.share_qr_code)
    String share_qr_code;

    @BindString(com.branoro.wrap.R.string.add)
    String addTitle;

    @BindString(R.string.contact_forwarding)
    String contact_forwarding;


    /**
     * Read with getSerializable and cast to OrganizationActionType, so the value must be an enum
     * constant of that type or injectExtras throws a ClassCastException.
     */
    public static final String ACTION_TYPE_EXTRA = "actionType"; //跳转动作，如建群组，共享等
    public static final String CANCEL_ABLE_EXTRA = "cancelAble";


    /**
     * With no extra the screen uses the add-member title, and a single pick falls to the default
     * branch of setResult, which returns uid, appkey and cn to the caller.
     */
    OrganizationActionType actionType = OrganizationActionType.ADD_MEMBER; //标记用户进入这个页面后的操作类型，默认为添加人员

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Each setter writes one extra into the same Intent and returns the builder, so calls chain;
     * setting the same key twice keeps the last value.
     */
    public static class IntentBuilder {
        private Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, ContactChooserActivity.class);
        }

        /**
         * Stored as a parcelable list; injectExtras also copes with a plain string list under this
         * key and turns each string into an entry with a null app key.
         */
        public IntentBuilder setJids(ArrayList<UserIdentifierInfo> jids) {
            intent.putExtra(JIDS_EXTRA, jids);
            return this;
        }

        public IntentBuilder setIsChoonse(boolean isChoonse) {
            intent.putExtra(IS_CHOONSE_EXTRA, isChoonse);
            return this;
        }

        public IntentBuilder setFrom(String from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public IntentBuilder setSingle(boolean isSingle) {
            intent.putExtra(IS_SINGLE_EXTRA, isSingle);
            return this;
        }

        public IntentBuilder setCompereSelect(boolean isCompereselect) {
            intent.putExtra(IS_COMPERESELECT_EXTRA, isCompereselect);
            return this;
        }

        public IntentBuilder setShare(ShareInfo share) {
            intent.putExtra(SHARE_EXTRA, share);
            return this;
        }

        public IntentBuilder setActionType(OrganizationActionType actionType) {
            intent.putExtra(ACTION_TYPE_EXTRA, actionType);
            return this;
        }

        /**
         * When true, members passed in through setJids may be removed from the selected bar; when
         * false, tapping them does nothing.
         */
        public IntentBuilder setCancelAble(boolean cancelAble) {
            intent.putExtra(CANCEL_ABLE_EXTRA, cancelAble);
            return this;
        }

        /**
         * Writes the same key as setQrCodeFilePath, so whichever of the two is called last decides
         * the image path.
         */
        public IntentBuilder setQrCodePath(String qrCodePath) {
            intent.putExtra(QR_CODE_PATH_EXTRA, qrCodePath);
            return this;
        }

        public IntentBuilder setVCardStr(String vCardStr) {
            intent.putExtra(V_CARD_STR_EXTRA, vCardStr);
            return this;
        }

        public IntentBuilder setCanChooseOwn(boolean canChooseOwn) {
            intent.putExtra(CAN_CHOOSE_OWN_EXTRA, canChooseOwn);
            return this;
        }

        public IntentBuilder setMessages(ArrayList<IMMessage> messages) {
            intent.putExtra(MESSAGES_EXTRA,messages);
            return this;
        }

        /**
         * Intent.setFlags replaces every flag already set rather than adding to them.
         */
        public IntentBuilder setFlags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public IntentBuilder setQrCodeFilePath(String qrCodePath) {
            intent.putExtra(QR_CODE_PATH_EXTRA, qrCodePath);
            return this;
        }


        // The names the callers use: multiChoice/multiSelect/withOption(false) and singleChoice(true)
        // mean single; forResult/showSelected show the selection and return it on confirm.
        public IntentBuilder flags(int flags) { return setFlags(flags); }
        public IntentBuilder withFlags(int flags) { return setFlags(flags); }
        public IntentBuilder multiChoice(boolean multi) { return setSingle(!multi); }
        public IntentBuilder multiSelect(boolean multi) { return setSingle(!multi); }
        public IntentBuilder withOption(boolean multi) { return setSingle(!multi); }
        public IntentBuilder singleChoice(boolean single) { return setSingle(single); }
        public IntentBuilder actionType(OrganizationActionType type) { return setActionType(type); }
        public IntentBuilder withFrom(OrganizationActionType type) { return setActionType(type); }
        public IntentBuilder shareContent(String vCardStr) { return setVCardStr(vCardStr); }
        public IntentBuilder withImagePath(String path) { return setQrCodePath(path); }
        public IntentBuilder messages(ArrayList<IMMessage> messages) { return setMessages(messages); }
        public IntentBuilder members(ArrayList<UserIdentifierInfo> members) { return setJids(members); }
        public IntentBuilder forResult(boolean choose) { return setIsChoonse(choose); }
        public IntentBuilder showSelected(boolean choose) { return setIsChoonse(choose); }
        public Intent get() { return build(); }

        /**
         * Hands out the builder's own Intent, so any setter called afterwards changes the Intent
         * already returned.
         */
        public Intent build() {
            return intent;
        }

        /**
         * Uses startActivity, so nothing passed to setResult reaches this caller; a caller that
         * needs the picks must take build() and start it for a result itself.
         */
        public void start() {
            context.startActivity(intent);
        }
    }

    ContactChooseHorizontalAdapter adapter;

    /**
     * Only controls whether the confirm bar is visible; single picks through the three-argument
     * setResult work either way.
     */
    boolean isChoonse = false;
    public static final String
            JIDS_EXTRA = "jids",
            IS_CHOONSE_EXTRA = "isChoonse",
            FROM_EXTRA = "from",
            IS_SINGLE_EXTRA = "isSingle",
            IS_COMPERESELECT_EXTRA = "isCompereselect";
    public static final String SHARE_EXTRA = "share";
    public static final String QR_CODE_PATH_EXTRA = "qrCodePath";//二维码图片地址
    public static final String V_CARD_STR_EXTRA = "vCardStr";//名片信息
    public static final String MESSAGES_EXTRA = "messages";//转发信息
    public static final String CAN_CHOOSE_OWN_EXTRA = "canChooseOwn";//能否选择自己，默认false不能

    public static final int REQUEST_CODE = 2;

    String from; //接收跳转目标的标记
    /**
     * Result code set by shareFail; it differs from both RESULT_OK and RESULT_CANCELED, so callers
     * can tell a failed share from a cancel.
     */
    public static final int RESULT_FAIL = 199;
    ShareInfo share;
    boolean isSingle; //是否单选 默认false，多选
    /**
     * Both flags are derived from the from extra in afterViews, not read directly from the intent.
     */
    boolean plugin; //from 参数是否包含plugin字样，是插件模式
    boolean notDel; //from 参数是否包含notdel字样
    boolean cancelAble; //是否可以删减原有人员 默认false
    boolean isCompereselect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before the adapter is used, and extras must be read
        // before afterViews, which branches on actionType, from, jids and the other fields they
        // fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_chooser);
        ButterKnife.bind(this);
        adapter = new ContactChooseHorizontalAdapter(context);
        injectExtras();
        afterViews();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras every field keeps its default: ADD_MEMBER, multi-select, jids null and no
        // share data.
        if (extras == null) return;
        if (extras.containsKey(JIDS_EXTRA)) {
            // jids becomes an empty list as soon as the key exists, even if parsing below fails,
            // so afterViews still treats it as present and configures the adapter.
            jids = new ArrayList<>();
            //这边异常捕获, 直接通过ArrayList<String> 传递信息.
            try {
                // The list is read without a type check; strings sent in place of
                // UserIdentifierInfo objects become entries with a null app key, either through
                // the String test below or, if element access throws, through the fallback in the
                // catch.
                ArrayList<UserIdentifierInfo> le = extras.getParcelableArrayList(JIDS_EXTRA);
                if (le != null && le.size() > 0) {
                    if (String.class.isAssignableFrom(le.get(0).getClass())) {
                        for (int i = 0; i < le.size(); i++) {
                            jids.add(new UserIdentifierInfo(le.get(i).toString(), null));
                        }
                    } else {
                        jids.addAll(le);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Reread as a string list; if this also fails, or the list is null, the exception
                // is logged and jids stays empty.
                try {
                    ArrayList<String> stringList = extras.getStringArrayList(JIDS_EXTRA);
                    for (int i = 0; i < stringList.size(); i++) {
                        jids.add(new UserIdentifierInfo(stringList.get(i), null));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }
        if (extras.containsKey(IS_CHOONSE_EXTRA)) {
            isChoonse = extras.getBoolean(IS_CHOONSE_EXTRA);
        }
        if (extras.containsKey(FROM_EXTRA)) {
            from = extras.getString(FROM_EXTRA);
        }
        if (extras.containsKey(IS_SINGLE_EXTRA)) {
            isSingle = extras.getBoolean(IS_SINGLE_EXTRA);
        }
        if (extras.containsKey(IS_COMPERESELECT_EXTRA)) {
            isCompereselect = extras.getBoolean(IS_COMPERESELECT_EXTRA);
        }
        if (extras.containsKey(SHARE_EXTRA)) {
            share = extras.getParcelable(SHARE_EXTRA);
        }
        if (extras.containsKey(ACTION_TYPE_EXTRA)) {
            actionType = (OrganizationActionType) extras.getSerializable(ACTION_TYPE_EXTRA);
        }
        if (extras.containsKey(CANCEL_ABLE_EXTRA)) {
            cancelAble = extras.getBoolean(CANCEL_ABLE_EXTRA);
        }
        if(extras.containsKey(QR_CODE_PATH_EXTRA)){
            qrCodePath = extras.getString(QR_CODE_PATH_EXTRA);
        }
        if (extras.containsKey(V_CARD_STR_EXTRA)){
            vCardStr = extras.getString(V_CARD_STR_EXTRA);
        }
        if (extras.containsKey(CAN_CHOOSE_OWN_EXTRA)){
            canChooseOwn = extras.getBoolean(CAN_CHOOSE_OWN_EXTRA);
        }

        // Unchecked cast of a serializable list; these are the messages tranMessage forwards when
        // the user confirms a recipient.
        if (extras.containsKey(MESSAGES_EXTRA)) {
            //转发
            messages = (ArrayList<IMMessage>) extras.getSerializable(MESSAGES_EXTRA);
        }

        // finish only schedules closing, so the rest of this method and afterViews still run after
        // the toast.
        if (extras.containsKey(Intent.EXTRA_STREAM)) {
            ToastBean.getInstance().showToast("暂不支持美信外分享多张图片");
            finish();
        }

        // Checked last, so shared text from another app overrides any action type passed in
        // ACTION_TYPE_EXTRA.
        if (extras.containsKey(Intent.EXTRA_TEXT)) {
            //外部分享文本
            actionType = OrganizationActionType.SHARE_FROM_INTENT;
            shareContextTxt = extras.getString(Intent.EXTRA_TEXT);
        }
    }

    private TextView et_comment;
    private PopupWindow pop;
    View mShareView;
    String qrCodePath;
    String vCardStr;
    boolean canChooseOwn;
    ArrayList<IMMessage> messages;
    private String shareContextTxt;
    private String shareFilePath;
    private Uri shareFileUri;

    String actionBarTitle;

    /**
     * Looked up in afterViews and used only to resolve a group's display name for the confirm
     * dialogs.
     */
    GroupChatManager groupChatManager;

    /**
     * Needs share to be non-null, since it reads the image, title and subtitle from it; afterViews
     * calls it only for the SHARE action.
     */
    private void initShareView() {
        mShareView = LayoutInflater.from(this).inflate(R.layout.dialog_share_content, null);
        ImageView iv_share = (ImageView) mShareView.findViewById(R.id.iv_share);
        TextView title = (TextView) mShareView.findViewById(com.branoro.R.id.title);
        TextView subTitle = (TextView) mShareView.findViewById(com.branoro.wrap.R.id.content);
        View btn_cancel = mShareView.findViewById(com.branoro.wrap.R.id.btn_cancel);
        View btn_sure = mShareView.findViewById(com.branoro.wrap.R.id.btn_sure);
        View fl_main = mShareView.findViewById(R.id.fl_main);
        et_comment = (TextView) mShareView.findViewById(R.id.et_comment);//分享留言
        Glide.with(this).load(share.getImageUrl()).dontAnimate().fitCenter().into(iv_share);
        title.setText(share.getTitle());
        subTitle.setText(share.getSubTitle());

        // Tapping the dimmed frame or cancel just closes the popup and leaves the chooser open for
        // another pick.
        fl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePop();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePop();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment text is copied into a field before sending, because sendComment
                // reads it later once the share message is reported sent; the recipient fields
                // were filled by setResult before the popup appeared.
                showLoading();
                comment = et_comment.getText().toString();
                mcShare(share, shareRecId, shareRecAppkey);
            }
        });
    }

    /**
     * The window is created once and reused; a background drawable is set so that touches outside
     * it can dismiss it.
     */
    private void initPop() {
        if (pop == null) {
            pop = new PopupWindow(mShareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
        }
        pop.setFocusable(true);
    }

    /**
     * Shows the reused full-screen share window centred over the ll_main view.
     */
    private void showPop(String recId, String recAppKey, boolean recIsGroup) {
        initPop();
        if (pop != null) {
            pop.showAtLocation((View) findViewById(R.id.ll_main), Gravity.CENTER, 0, 0);
        }
    }


    private void showSharePop(String recId, String recAppKey, boolean recIsGroup) {
        showPop(recId, recAppKey, recIsGroup);
    }

    private void closePop() {
        if (pop != null) {
            pop.dismiss();
        }
    }

    /**
     * Nothing happens if no recipient or share data exists. For a group the group id serves as
     * session id with an empty app key; for a person the session id comes from SidManager using
     * the own uid and the recipient, then made unique with the local and recipient app keys.
     */
    void mcShare(ShareInfo share, String jid, String appKey) {
        if (jid == null || share == null) {
            return;
        }
        share.setSendJid(jid);
        if (shareRecIsGroup) {
            ChatBean.getInstance().chatMessage(jid, jid, share, "");
        } else {
            String sid = MIMClient.getManager(SidManager.class).getChatSid(MapSDK.getUid(), jid);
            sid = MIMClient.getManager(SidManager.class).createUniqueSid(sid, MIMClient.getAppKey(), appKey);
            ChatBean.getInstance().chatMessage(sid, jid, share, appKey);
        }
        showLoading();
    }


    /**
     * Every sent event clears the loading state, but only messages of the chat-share subtype
     * decide the outcome: delivery state 0 goes on to sendComment, 1 and any other value end as a
     * failed share.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentEvent event) {
        hideLoading();
        try {
            IMMessage imMessage = event.getMessage();
            if (imMessage == null) {
                ToastBean.getInstance().showToast("imMessage == null");
            } else if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_SHARE) {
                if (imMessage.getMsgDeliveryState() == 0) {
                    sendComment();//发消息成功
                } else if (imMessage.getMsgDeliveryState() == 1) {
                    shareFail();//失败
                } else {
                    MLog.e("美信分享状态未知 DeliveryState:" + imMessage.getMsgDeliveryState());
                    shareFail();
                }
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * With an empty comment the share ends at once. Otherwise the comment is sent as a text
     * message to the same recipient one second later, using the group id as session id for groups
     * and a null one for a person, and the screen closes with RESULT_OK right after that send is
     * issued.
     */
    private void sendComment() {
        if (TextUtils.isEmpty(comment)) {
            shareSuccess();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    if (shareRecIsGroup) {
                        ChatBean.getInstance().chatMessage(shareRecId, shareRecId, comment, "");
                    } else {
                        ChatBean.getInstance().chatMessage(null, shareRecId, comment, shareRecAppkey);
                    }
                    shareSuccess();                }
            }, 1000);

        }
    }

    /**
     * Recipient and comment of the pending in-app share; setResult fills the recipient fields
     * before the popup is shown, and mcShare and sendComment read them.
     */
    private String comment;
    String shareRecId;
    String shareRecAppkey;
    boolean shareRecIsGroup;


    public boolean isForwarding() {
        return actionType == OrganizationActionType.FORWARDING;
    }

    /**
     * Set to true in plugin mode just before getUserList and passed back as EXTRA_CHOOSE_RESULT by
     * result.
     */
    boolean mResult;

    /**
     * Closes the popup and returns RESULT_FAIL, so the caller learns the share did not go out.
     */
    void shareFail() {
        hideLoadingAndClosePop();
        setResult(RESULT_FAIL);
        finish();
    }

    void shareSuccess() {
        hideLoadingAndClosePop();
        setResult(RESULT_OK);
        finish();

    }


    void hideLoadingAndClosePop() {
        closePop();
    }


    /**
     * Picks the title from actionType; ADD_MEMBER and any other value not listed here get the add
     * title.
     */
    void afterViews() {
        if (actionType == OrganizationActionType.SHARE) {
            actionBarTitle = shareTitle;
            initShareView();
        } else if (actionType == OrganizationActionType.CREATE_SESSION || actionType == OrganizationActionType.SINGLE_CHOOSE) {
            actionBarTitle = chooseTitle;
        } else if (actionType == OrganizationActionType.FORWARDING) {
            actionBarTitle = contact_forwarding;
        } else if (actionType == OrganizationActionType.SHARE_TO_MEIXIN) {
            actionBarTitle = share_qr_code;
        } else if (actionType == OrganizationActionType.SHARE_FROM_INTENT) {
            actionBarTitle = shareTitle;
        } else {
            actionBarTitle = addTitle;
        }

        // keyList must be filled here before any fragment calls addJid, which iterates it to allow
        // picks from other app keys.
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        keyList = UserAppAccessBean.getInstance().getGroupCrossKeyList();

        getCustomActionBar().setTitle(actionBarTitle);
        getCustomActionBar().showBottomLine(true);
        // Back in the action bar first pops fragments pushed by changeFragment and closes the
        // screen only when none are left.
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }

        });

        // Matched as lowercase substrings, so a from value such as contactPlugin_notDel sets both
        // flags.
        if (!TextUtils.isEmpty(from)) {
            plugin = from.toLowerCase().contains("plugin");
            notDel = from.toLowerCase().contains("notdel");
        }

        // Unlike the substring test above, this needs from to be exactly mail, case included.
        if(!TextUtils.isEmpty(from) && TextUtils.equals(from, "mail")){
            canChooseOwn = true;
        }


        // jidList starts as a copy of the passed-in members, so they appear selected, while jids
        // stays untouched for telling original members from new picks.
        jidList = new ArrayList<>();
        if (null != jids) {
            jidList.addAll(jids);
            adapter.setSelectionMode(plugin);
            adapter.setHideSelected(notDel);
            adapter.setExcluded(jids);
            adapter.setShowExcludedDelete(cancelAble);
        }


        adapter.setItems(getJidList());

        confirm_layout.setVisibility(isChoonse ? View.VISIBLE : View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(linearLayoutManager);
        selected.setHasFixedSize(true);
        selected.setAdapter(adapter);
        setEnabled(adapter.getItemCount());
        adapter.setOnItemClickListener(new ContactChooseHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //移除一个已选用户。已有群用户无法移除
                UserIdentifierInfo jid = adapter.getItems().get(position);
                // Original members are protected unless cancelAble is set, except in plugin mode
                // without notdel, where the guard is skipped: plugin true and notDel false gives
                // !(true && true), which is false, so any item may be removed.
                if ((!(plugin && !notDel)) && jids != null && jids.contains(jid)) {
                    if (!cancelAble) {
                        return;
                    }
                }
                if (jid != null) {
                    jidList.remove(jid);
                    refreshSelected();
                }


            }
        });
        // Glide loading is paused while the strip scrolls and resumed once it is idle, so avatar
        // loads wait until scrolling stops.
        selected.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOk();
            }
        });
        // currentFragment must point at the shown fragment, because refreshSelected and onKeyUp
        // call into it.
        currentFragment = ContactCreateFragment.newInstance();

        FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, com.branoro.map.R.id.container);

    }

    /**
     * The ok button is enabled only while at least one pick is shown.
     */
    void setEnabled(int size) {
        if (size > 0) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }
    }


    /**
     * Checks run in order: an empty pick is refused, plugin mode stops here, a group needs at
     * least two members, and the from value can send the picks down a separate path before the
     * generic result is built.
     */
    void clickOk() {
        if (jidList.isEmpty()) {
            ToastBean.getInstance().showToast(getString(R.string.tips_contact_choose_null));
            return;
        }
        // plugin is only true when from was non-empty, so from.startsWith is safe here; plugin
        // callers whose from does not start with contactPlugin get no result from this button.
        if (plugin) {
            mResult = true;
            if (from.startsWith("contactPlugin")) {
                getUserList();
            }
            return; //插件模式
        }


        if (actionType == OrganizationActionType.CREATE_GROUP && jidList.size() < 2) {
            ToastBean.getInstance().showToast(getString(R.string.group_member_limit));
            return;
        }

        // The videoConference branch hands the list to addMember and closes without setting any
        // result.
        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "mail")) {
            returnToMail(jidList);
        } else if(!TextUtils.isEmpty(from) && TextUtils.equals(from, "videoConference")) {
            addMember(jidList);
            finish();
            return;
        }
        // The generic result carries the picks twice: as uid strings from list2Uids under uids,
        // and as the full account and app-key objects in JSON.
        Intent data = new Intent();
        data.putExtra("uids", UserIdentifierInfo.list2Uids(jidList));
        data.putExtra("uids_identifier_json", new Gson().toJson(jidList));
        data.putExtra(IS_COMPERESELECT_EXTRA, isCompereselect);
        setResult(RESULT_OK, data);
        finish();
    }

    public void addMember(List<UserIdentifierInfo> jidList) {
    }

    /**
     * Each pick is looked up in the local organization store by account and app key, and the
     * resulting users go back as JSON under users; nothing is returned for an empty list.
     */
    private void returnToMail(List<UserIdentifierInfo> jidList) {
        if (jidList.size() > 0) {
            List<OrganizationUser> users = new ArrayList<>();
            for (UserIdentifierInfo idInfo : jidList) {
                String userId = idInfo.getAccount();
                String appKey = idInfo.getAppKey();
                OrganizationUser u = OrganizationUserDao.getInstance().searchUserByUid(userId, appKey);
                users.add(u);
            }
            Intent data = new Intent();
            data.putExtra("users", new Gson().toJson(users));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private List<String> keyList;

    /**
     * The dialog shows a readable name: a group's local name (left empty if the lookup throws),
     * my_computer for the own uid, otherwise the user's cn or the raw id when the user is not
     * stored.
     */
    void tranMessage(final String recId, final String appKey, boolean recIsGroup) {
        String name = "";
        if (recIsGroup) {
            try {
                name = groupChatManager.getTeamInfoLocal(recId).getName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (recId.equals(MapSDK.getUid())) {
                name = getString(R.string.my_computer);
            } else {
                OrganizationUser u = OrganizationUserDao.getInstance().searchUserByUid(recId, appKey);
                name = u == null?recId:u.getCn();
            }
        }

        final boolean isGroup = recIsGroup;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mc_send_to, name))
                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no messages to forward the dialog just closes and the chooser stays
                        // open; otherwise each message is forwarded in order and the screen closes
                        // with a success toast.
                        if (messages == null || messages.size() <= 0) {
                            return;
                        }
                        for (IMMessage message : messages) {
                            ChatBean.getInstance().forward(message, isGroup, recId, appKey);
                        }
                        Toast.makeText(ContactChooserActivity.this, R.string.mc_tran_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Resolves the recipient's name the same way as tranMessage, then asks for confirmation before
     * sending what another app shared.
     */
    void shareFromIntent(final String recId, String appKey, boolean recIsGroup) {
        String name = "";
        if (recIsGroup) {
            try {
                name = groupChatManager.getTeamInfoLocal(recId).getName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (recId.equals(MapSDK.getUid())) {
                name = getString(R.string.my_computer);
            } else {
                OrganizationUser u = OrganizationUserDao.getInstance().searchUserByUid(recId, appKey);
                name = u == null ? recId : u.getCn();
            }
        }

        final boolean isGroup = recIsGroup;
        final String displayName = name;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mc_send_to, name))
                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A group uses its id as session id and an empty app key; for a person the
                        // session id is built with SidManager and made unique with the local and
                        // recipient app keys.
                        String sid = recId;
                        if (!isGroup) {

                            SidManager sidManager = MIMClient.getManager(SidManager.class);
                            sid = sidManager.getChatSid(recId, MapSDK.getUid());
                            sid = sidManager.createUniqueSid(sid, MIMClient.getAppKey(), appKey);
                        }
                        // A file path takes priority over text; either way the chat with the
                        // recipient is opened and this screen closes, while with neither set
                        // nothing is sent and the screen stays.
                        if (!TextUtils.isEmpty(shareFilePath)) {
                            ChatBean.getInstance().chatImage(sid, recId, shareFilePath, isGroup ? "" : appKey);
                            ChatActivity.intent(ContactChooserActivity.this)
                                    .sid(sid)
                                    .uid(recId)
                                    .name(displayName)
                                    .start();
                            finish();
                        } else if (!TextUtils.isEmpty(shareContextTxt)) {
                            ChatBean.getInstance().chatMessage(sid, recId, shareContextTxt, isGroup ? "" : appKey);
                            ChatActivity.intent(ContactChooserActivity.this)
                                    .sid(sid)
                                    .uid(recId)
                                    .name(displayName)
                                    .start();
                            finish();
                        }
                    }
                })
                .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Same name lookup and session id as shareFromIntent, except the unique session id is made
     * with MapSDK.getBaseAppKey as the local key.
     */
    void shareToMeixin(final String recId, final String appKey, boolean recIsGroup) {
        String name = "";
        if (recIsGroup) {
            try {
                name = groupChatManager.getTeamInfoLocal(recId).getName();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            if (recId.equals(MapSDK.getUid())) {
                name = getString(R.string.my_computer);
            } else {
                OrganizationUser u = OrganizationUserDao.getInstance().searchUserByUid(recId, appKey);
                name = u == null ? recId : u.getCn();
            }

        }

        final boolean isGroup = recIsGroup;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mc_share_to) + name)
                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sid = recId;
                        if (!isGroup) {//个人

                            SidManager sidManager = MIMClient.getManager(SidManager.class);
                            sid = sidManager.getChatSid(recId, MapSDK.getUid());
                            sid = sidManager.createUniqueSid(sid, MapSDK.getBaseAppKey(), appKey);
                        }
                        // The QR image takes priority over the card text, and the success toast
                        // and finish follow whether or not either was set.
                        if (!TextUtils.isEmpty(qrCodePath)) {
                            ChatBean.getInstance().chatImage(sid, recId, qrCodePath, appKey);
                        } else if (!TextUtils.isEmpty(vCardStr)) {
                            ChatBean.getInstance().chatMessage(sid, recId, vCardStr, appKey);
                        }
                        Toast.makeText(ContactChooserActivity.this, R.string.mc_share_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                .create()
                .show();

    }


    /**
     * Back first lets an organization tree fragment climb one level; only when its goBack returns
     * false does normal back handling run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof OrganizationChooserFragment)
                if (((OrganizationChooserFragment) currentFragment).goBack()) {
                    return true;
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    public List<UserIdentifierInfo> getJidList() {
        return jidList;
    }

    /**
     * Creates the list on first call, so callers get an empty list rather than null when no
     * members were passed in.
     */
    public List<UserIdentifierInfo> getOriginalJids() {
        if (jids == null) {
            jids = new ArrayList<>();
        }
        return jids;
    }


    public boolean getIsChoonse() {
        return isChoonse;
    }

    public String getFrom() {
        return from;
    }

    public boolean getIsSingle() {
        return isSingle;
    }

    public boolean getCancelAble() {
        return cancelAble;
    }

    ArrayList<UserIdentifierInfo> jids;

    ArrayList<UserIdentifierInfo> jidList;
    private McBaseChooserFragment currentFragment;

    /**
     * Each swap goes on the back stack so the action bar's left button and back can return to the
     * previous fragment; commitAllowingStateLoss avoids an exception when called after state is
     * saved, at the cost of the change being lost if the activity is then restored.
     */
    public void changeFragment(McBaseChooserFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(com.branoro.map.R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;


    }


    /**
     * Refuses to touch the own uid unless canChooseOwn or plugin mode is set, matching addJid.
     * Matching relies on UserIdentifierInfo equality with an object from ConstantPool, and the
     * strip is not redrawn here, so callers follow with refreshSelected.
     */
    public void removeJid(String jid, String appKey) {
        if (!canChooseOwn && jid.equals(MapSDK.getUid()) && !plugin) {
            ToastBean.getInstance().showToast(R.string.tips_choose_self);
            return;
        }
        UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(jid, appKey);
        if (jidList.contains(userIdentifierInfo)) {
            jidList.remove(userIdentifierInfo);
        }
    }

    /**
     * In single mode the list is cleared first, so the new pick replaces the old one; in multi
     * mode a list already holding 1000 entries refuses more with a toast.
     */
    public void addJid(String jid, String appKey) {
        if (getIsSingle() && jidList.size() > 0) {
            //单选模式下只需要保存用户选择的最新的一个人
            jidList.clear();
        } else if (jidList.size() >= 1000) {
            ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), "1000"));
            return;
        }

        // A pick from another app key is allowed only if that key is in keyList; the local app key
        // passes without a match.
        boolean verify = false;
        for (String key : keyList) {
            if (TextUtils.equals(key, appKey)) {
                verify = true;
                break;
            }
        }
        if (!TextUtils.equals(appKey, MIMClient.getAppKey()) && !verify) {
            ToastBean.getInstance().showToast(R.string.tips_choose_without_access);
            return;
        }

        if (!canChooseOwn && jid.equals(MapSDK.getUid()) && !plugin) {
            ToastBean.getInstance().showToast(R.string.tips_choose_self);
            return;
        }


        // A new identifier object is appended without a check for an existing equal entry, and the
        // strip only updates once refreshSelected runs.
        UserIdentifierInfo userIdentifierInfo = new UserIdentifierInfo(jid, appKey);
        jidList.add(userIdentifierInfo);
    }

    /**
     * Pushes jidList into the adapter and redraws it, scrolls to the newest pick in a posted
     * runnable so it runs after the new items are laid out, tells the current fragment to refresh
     * its checkmarks and updates the ok button.
     */
    public void refreshSelected() {
        List<UserIdentifierInfo> tempOrderList = getJidList();
        adapter.setItems(tempOrderList);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() > 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    selected.smoothScrollToPosition(adapter.getItemCount() - 1);

                }
            });
        }
        if (currentFragment != null) {
            currentFragment.refreshView();
        }
        setEnabled(adapter.getItemCount());
    }

    /**
     * This overload of the Activity.setResult name handles a single pick. filter may veto it, and
     * then actionType decides what happens with the recipient.
     */
    public void setResult(String jid, String appKey, boolean isGroup) {
        if (filter(jid, appKey, isGroup)) {
            return;
        }
        switch (actionType) {
            case FORWARDING:
                tranMessage(jid, appKey, isGroup);
                break;
            case SHARE_FROM_INTENT:
                shareFromIntent(jid, appKey, isGroup);
                break;
            // The recipient is stored in fields first because the popup's confirm button, mcShare
            // and sendComment read it from there later.
            case SHARE:
                //美信内部分享
                shareRecId = jid;
                shareRecAppkey = appKey;
                shareRecIsGroup = isGroup;
                showSharePop(jid, appKey, isGroup);
                break;
            case SHARE_TO_MEIXIN:
                //分享美信名片，二维码到美信外部分享
                shareToMeixin(jid, appKey, isGroup);
                break;
            // Any other action returns the single pick as uid, appkey and cn, with cn empty when
            // the user is not in the local store.
            default:
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(jid, appKey);
                Intent intent = new Intent();
                intent.putExtra("uid", jid);
                intent.putExtra("appkey", appKey);
                intent.putExtra("cn", user != null ? user.getCn() : "");
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }

    }

    /**
     * Blocks only the SHARE_TO_MEIXIN action sent to a person whose id is the last logged-in uid
     * under the local app key, and only when the access_share_my_self resource flag is true; every
     * other case passes.
     */
    private boolean filter(String jid, String appKey, boolean isGroup) {
        boolean result = false;
        //禁止分享给我的电脑
        if (actionType == OrganizationActionType.SHARE_TO_MEIXIN) {
            if (!isGroup && getResources().getBoolean(R.bool.access_share_my_self) && TextUtils.equals(ConnectApplication.getInstance().getLastUid(), jid) && TextUtils.equals(appKey, MIMClient.getAppKey())) {
                result = true;
                ToastBean.getInstance().showToast(getString(R.string.mc_cant_share_my_self));
            }
        }
        return result;
    }

    public OrganizationActionType getActionType() {
        return actionType;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击确定时调用此方法，实现通用构造遍历人员信息的方法。
     * <p>
     * 每个人员返回包含 uid, mail, positionname, cn, telephonenumber, employeenumber,
     * gender, mobile, departmentname, departmentnameEn 的信息。
     */
    void getUserList() {
        // Works on a copy of jidList so later edits on the main thread cannot disturb the loop on
        // the io thread. doOnSubscribe sits after subscribeOn, so the loading view is shown on the
        // thread that subscribes, and results and errors come back on the main thread.
        addDisposable(
                Flowable.just(new ArrayList<>(jidList))
                        .subscribeOn(Schedulers.io())
                        .map(new Function<List<UserIdentifierInfo>, List<Map>>() {
                            @Override
                            public List<Map> apply(List<UserIdentifierInfo> userIdentifierInfos) throws Exception {
                                List<Map> mapList = new ArrayList<>();
                                for (Iterator<UserIdentifierInfo> iterator = userIdentifierInfos.iterator(); iterator.hasNext(); ) {
                                    UserIdentifierInfo userIdentifierInfo = iterator.next();
                                    String userId = userIdentifierInfo.getAccount();
                                    String appKey = userIdentifierInfo.getAppKey();
                                    // Entries with an empty account are skipped; a user missing
                                    // from the store still yields a map holding the raw account as
                                    // uid and empty strings for the other fields.
                                    if(!TextUtils.isEmpty(userId)){
                                        Map<String, Object> map = new HashMap<>();
                                        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(userId, appKey);
                                        map.put("uid", user != null ? user.getUid():userId);
                                        map.put("mail", user!=null?user.getMail(): "");
                                        map.put("positionname", user!=null?user.getPositionname(): "");//职位
                                        map.put("cn", user!=null?user.getCn(): "");//姓名
                                        map.put("telephonenumber", user!=null?user.getTelephonenumber(): "");//电话
                                        map.put("employeenumber", user!=null?user.getEmployeenumber(): "");//工号
                                        map.put("gender", user!=null?user.getGender(): "");//性别
                                        map.put("mobile", user!=null?user.getMobile(): "");//手机
                                        map.put("departmentname", user!=null?user.getDepartmentname(): "");//部门-中文
                                        map.put("departmentnameEn", user!=null?user.getDepartmentnameEn(): "");//部门-英文
                                        mapList.add(map);
                                    }
                                }
                                return mapList;
                            }
                        })
                        .doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
                            @Override
                            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                                showLoading(false);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<Map>>() {
                            @Override
                            public void accept(List<Map> maps) throws Exception {
                                hideLoading();
                                result(new Gson().toJson(maps));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the loading view is hidden and the error logged, and
                                // the screen stays open with no result set.
                                hideLoading();
                                MLog.e(throwable);
                            }
                        })
        );
    }

    /**
     * The user JSON is added only when non-empty; Gson turns an empty list into [], so a result
     * from getUserList always carries EXTRA_CHOOSE_USER.
     */
    void result(String mapJson) {
        Intent data = new Intent();
        data.putExtra("EXTRA_CHOOSE_RESULT", mResult);
        if(!TextUtils.isEmpty(mapJson))
            data.putExtra("EXTRA_CHOOSE_USER", mapJson);
        setResult(RESULT_OK, data);
        finish();
    }

    public void doNoThing(View view) {
    }
}
