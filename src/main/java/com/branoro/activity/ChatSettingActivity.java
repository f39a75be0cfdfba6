/*
 * Shows and edits the settings of one conversation, either a group chat or a one-to-one contact
 * chat, chosen by the type SidManager reports for sid. Extras are read before the base activity is
 * created, views are bound and filled from local state, and once the screen is registered
 * handleData loads members and team info on a background thread and asks the server for fresh
 * copies. Those replies arrive as EventBus events on the main thread. The events rebuild the
 * shared fields memberLists, members, currentMember and teamInfo, which are then redrawn through
 * refreshView, dealGroupOwner and refreshTeamInfo. User actions open other screens, action sheets
 * or dialogs, or hand changes to GroupChatManager or SettingBean in the background; the head photo
 * goes from camera or gallery, to crop, to a multipart upload.
 */
package com.branoro.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ConnectApplication;
import com.branoro.adapter.MemberViewAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.GroupBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SessionInfo;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.GroupExtInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.HorizontalListView;
import com.branoro.widget.MideaScrollView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class ChatSettingActivity extends McBaseActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    View               img_back;
    @BindView(R.id.rl_title)
    TextView           rl_title;
    @BindView(R.id.rl_left_back)
    View               rl_left_back;
    @BindView(R.id.view_group_announcement)
    View               view_group_announcement;
    @BindView(com.branoro.R.id.listView)
    HorizontalListView listView;
    @BindView(R.id.view_check_chat_record)
    View               view_check_chat_record;
    @BindView(R.id.img_modify_group_head)
    View               img_modify_group_head;
    @BindView(R.id.to_change_icon)
    View               to_change_icon;
    @BindView(R.id.view_team_header)
    View               view_team_header;
    @BindView(R.id.img_group_head)
    ImageView          img_group_head;
    /**
     * Add-member button. Its visibility is set in refreshView and dealGroupOwner, and refreshView
     * also reads that visibility to decide how wide the member strip may grow.
     */
    @BindView(com.branoro.wrap.R.id.chat_add)
    View               chat_add;
    @BindView(R.id.view_stick_top)
    View               view_stick_top;
    /**
     * Checking this saves rec mode 1 and unchecking saves 0 through onCheckedChangeListener;
     * refreshRecMode detaches that listener while it sets the state from storage.
     */
    @BindView(R.id.switch_chat_setting_no_disturb)
    CheckBox           switch_chat_setting_no_disturb;
    @BindView(R.id.view_invite_new_members)
    View               view_invite_new_members;
    @BindView(R.id.view_cooperation_circle)
    View               view_cooperation_circle;

    @BindView(R.id.chat_setting_permissions)
    View chat_setting_permissions;
    @BindView(R.id.view_chat_setting_name)
    View view_chat_setting_name;
    @BindView(R.id.view_history_image)
    View view_history_image;
    @BindView(R.id.view_history_file)
    View view_history_file;

    private static final int Camera = 0;
    private static final int Local = 1;
    /**
     * Intent extra keys read by injectExtras; a caller that leaves one out leaves the matching
     * field null, except fApp, which gets a fallback.
     */
    public static final String UID_EXTRA  = "uid";
    public static final String SID_EXTRA  = "sid";
    public static final String NAME_EXTRA = "name";
    public static final String FAPP_EXTRA = "fApp";
    String uid;
    String sid;
    String name;
    String fApp;
    @BindView(R.id.invite_rule_note)
    TextView invite_rule_note;
    @BindView(R.id.view_transfer_management)
    View view_transfer_management;
    /**
     * Created in onCreate before afterView so that listView.setAdapter receives a non-null
     * adapter; refreshView replaces its data on every redraw.
     */
    MemberViewAdapter adapter;
    @BindView(com.branoro.wrap.R.id.tv_rec_mode)
    TextView tv_rec_mode;
    /**
     * Row that names the current non-zero rec mode; refreshRecMode hides it for mode 0 and shows
     * it for modes 1 and 2.
     */
    @BindView(R.id.view_chat_setting_no_rec_mode)
    View view_chat_setting_no_rec_mode;
    @BindView(R.id.view_chat_setting_qr)
    View view_chat_setting_qr;
    @BindView(R.id.view_chat_setting_clear)
    View view_chat_setting_clear;
    @BindView(R.id.group_quit)
    Button group_quit;
    @BindView(R.id.text_chat_setting_type)
    TextView text_chat_setting_type;
    @BindView(R.id.text_chat_setting_member)
    TextView text_chat_setting_member;
    @BindView(R.id.chat_setting_member)
    View chat_setting_member;
    @BindView(R.id.group_name)
    TextView group_name;
    @BindView(R.id.view_chat_setting_top)
    View view_chat_setting_top;
    @BindView(R.id.text_chat_setting_permissions)
    TextView text_chat_setting_permissions;
    @BindView(R.id.view_chat_setting_no_disturb)
    View view_chat_setting_no_disturb;

    private  GroupChatManager        groupManager;
    private  SidManager              sidManager;
    /**
     * The signed-in user's own entry, the member whose account equals MapSDK.getUid(). Its role
     * string decides which management controls appear and which edits are allowed; it stays null
     * until a member list containing that account has been read.
     */
    private  Member                  currentMember;
    /**
     * Account and app-key pairs shown in the member strip, handed to the contact chooser and used
     * to filter invitees; rebuilt by handleData and by GetTeamMembersEvent, and edited by the
     * member add and quit events.
     */
    private  ArrayList<UserIdentifierInfo> memberLists;
    /**
     * Full Member objects, roles included, passed as extras to the member, transfer and
     * announcement screens; the manager add and remove events change roles on these objects in
     * place.
     */
    private  ArrayList<Member> members    = new ArrayList<Member>();
    /**
     * Last team info passed to refreshTeamInfo; null until the local cache or the server answers,
     * and the permission, invite, rename, QR and cooperation actions return early or fail while it
     * is null.
     */
    private  TeamInfo                teamInfo;
    /**
     * onActivityResult switches on these three codes for the head-photo flow; the contact chooser
     * uses the separate literal code 2.
     */
    private final int                  CAMERA_REQUEST_CODE     = 0x1002;
    private final int                  LOCAL_REQUEST_CODE      = 0x1001;
    private final int                  CROP_IMAGE_REQUEST_CODE = 0x1003;
    @BindView(R.id.scroll_layout)
    MideaScrollView   scroll_layout;
    @BindView(R.id.group_destroy)
    Button group_destroy;
    @BindView(R.id.text_chat_setting_name)
    TextView text_chat_setting_name;
    @BindView(R.id.chat_setting_name)
    TextView chat_setting_name;
    @BindView(R.id.check_stick_top)
    CheckBox check_stick_top;
    /**
     * True between onStop and onResume; TeamCreatedEvent opens the new chat only while this is
     * false, so a screen in the background does not start an activity.
     */
    private           boolean          isStop                  = false;

    /**
     * Listener for the no-disturb box, attached and detached by addCheckedChangeListener and
     * removeCheckChangeLister so that only a user toggle reaches it.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            // Team info supplies the id, so a toggle made before team info has loaded is not
            // saved, although the box keeps its new state.
            if (teamInfo != null) {
                setTeamRecMode(teamInfo.getTeam_id(), isChecked ? 1 : 0);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sid has to be known before super.onCreate so the type check below can set noActionBar
        // ahead of the base activity's own creation.
        injectExtras();
        sidManager = MIMClient.getManager(SidManager.class);
        if(sidManager.getType(sid)== SidType.GROUPCHAT){
            noActionBar=true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        ButterKnife.bind(this);
        // Strings are cached once here; refreshView formats chat_setting_person with the member
        // count, for example 0 at first and the list size once members load.
        chat_setting_person = getString(R.string.chat_setting_person);
        chat_setting_quit_group=getString(R.string.chat_setting_quit_group);
        chatsetting_quit_group=getString(R.string.chatsetting_quit_group);
        chat_setting_discussion_name =getString(R.string.chat_setting_discussion_name);
        chat_setting_discuss_member = getString(R.string.chat_setting_discuss_member);
        chatsetting_groupname= getString(R.string.chatsetting_groupname);
        chatsetting_group_member=getString(R.string.chatsetting_group_member);
        warning_create_discussion_failure = getString(R.string.warning_create_discussion_failure);
        adapter = new MemberViewAdapter(context);
        // afterView needs the bound views and cached strings, so it must follow ButterKnife.bind
        // and the getString calls above.
        afterView();
        addListener();

    }

    /**
     * Every view here shares the onClick dispatcher; a new clickable view needs both a line here
     * and a matching case in onClick, or its click is ignored.
     */
    private void addListener(){
        view_history_image.setOnClickListener(this);
        view_history_file.setOnClickListener(this);
        view_check_chat_record.setOnClickListener(this);
        img_modify_group_head.setOnClickListener(this);
        img_group_head.setOnClickListener(this);
        view_invite_new_members.setOnClickListener(this);
        chat_setting_permissions.setOnClickListener(this);
        view_cooperation_circle.setOnClickListener(this);
        img_back.setOnClickListener(this);
        view_transfer_management.setOnClickListener(this);
        view_chat_setting_clear.setOnClickListener(this);
        chat_add.setOnClickListener(this);
        chat_setting_member.setOnClickListener(this);
        view_group_announcement.setOnClickListener(this);
        group_destroy.setOnClickListener(this);
        group_quit.setOnClickListener(this);
        view_chat_setting_qr.setOnClickListener(this);
        view_chat_setting_name.setOnClickListener(this);
    }

    /**
     * Copies each extra only when its key is present, so a missing key keeps the field's previous
     * value (null on a fresh start).
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(UID_EXTRA)) {
                uid = extras.getString(UID_EXTRA);
            }
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getString(SID_EXTRA);
            }
            if (extras.containsKey(NAME_EXTRA)) {
                name = extras.getString(NAME_EXTRA);
            }
            if (extras.containsKey(FAPP_EXTRA)) {
                fApp = extras.getString(FAPP_EXTRA);
            }
            // When no app key came with the intent, the organization user stored under uid
            // supplies it; if no such user exists, the client's own app key is used. This fallback
            // runs only when the intent carried extras.
            if(TextUtils.isEmpty(fApp)){
                OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, null);
                if(user != null){
                    fApp = user.getAppkey();
                }else {
                    fApp = MIMClient.getAppKey();
                }
            }
        }
    }

    String chat_setting_discuss_member,chat_setting_discussion_name, chatsetting_groupname,chatsetting_group_member,chat_setting_quit_group,chatsetting_quit_group;
    String chat_setting_person;
    String warning_create_discussion_failure;
    String sessionKey;
    /**
     * Sets up bean and manager references, the member strip, the rec-mode box, the collapsing
     * title and the stick-top box; no network work starts here.
     */
    void afterView() {
        contactBean = ContactBean.getInstance(context);
        groupBean = GroupBean.getInstance(context);
        groupManager = MIMClient.getManager(GroupChatManager.class);
        memberLists = new ArrayList<UserIdentifierInfo>();
        sessionKey = ConfigBean.getInstance().get("user_sessionkey");
        text_chat_setting_name.setText(name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped member's card with that item's account and app key; a tap does
                // nothing when sid is empty.
                UserIdentifierInfo user=(UserIdentifierInfo) parent.getAdapter().getItem(position);
                if(!TextUtils.isEmpty(sid)){
                    Intent mIntent=new Intent(ChatSettingActivity.this, VCardActivity.class);
                    mIntent.putExtra("uid",user.getAccount());
                    mIntent.putExtra("appkey",user.getAppKey());
                    startActivity(mIntent);
                }
            }
        });
        // Runs before the scroll and stick-top listeners are set, so the stored rec mode is on
        // screen from the first frame.
        refreshRecMode();
        if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            scroll_layout.setOnScrollChangedListener(new MideaScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    if(view_team_header!=null){
                        // The title fills in and the bar turns opaque once the scroll offset
                        // reaches the header height minus 50dp; for example, with a 600px header
                        // and 50dp at 100px, this happens from t = 500 onward, and scrolling back
                        // below restores the clear bar.
                        if(t>=((view_team_header.getHeight())-ScreenUtil.dip2px(ChatSettingActivity.this,50f))){
                            if(teamInfo!=null){
                                rl_title.setText(teamInfo.getName());
                            }
                            rl_left_back.setBackgroundColor(getResources().getColor(com.branoro.wrap.R.color.session_title_bg));
                        }
                        else {
                            rl_title.setText("");
                            rl_left_back.setBackgroundColor(getResources().getColor(com.branoro.wrap.R.color.transparent));
                        }
                    }
                }
            });
        }

        // Every change of this box, whether made by the user or by refreshStickTop, is written
        // through SessionBean.updateStickTop for sid.
        check_stick_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChangeOnStickTop(buttonView,isChecked);
            }
        });

        /***第一次初始化成员显示 0个**/
        String text = String.format(chat_setting_person, 0);
        text_chat_setting_member.setText(text);
    }

    /** The members and the group are asked for once this screen listens (onStart), so their answer can't come first. */
    @Override
    protected void afterRegister() {
        // Loading starts here rather than in afterView so that the event handlers are in place
        // before any request is sent.
        handleData();
    }

    /**
     * Writes the mode off the main thread. The checkbox sends 0 or 1 with the team id from
     * teamInfo, while the action sheet sends 1 or 2 with sid.
     */
    void setTeamRecMode(final String teamId,final int recMode){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                SettingBean.getInstance().setTeamRecMode(teamId,recMode);
            }
        });
    }

    private void addCheckedChangeListener() {
        switch_chat_setting_no_disturb.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_chat_setting_no_disturb.setEnabled(true);
    }

    private void removeCheckChangeLister(){
        switch_chat_setting_no_disturb.setEnabled(false);
        switch_chat_setting_no_disturb.setOnCheckedChangeListener(null);
    }

    private ContactBean contactBean;
    private GroupBean groupBean;



    /**
     * Fetches the group's extended info for the base app key and sid and redraws the head photo on
     * success; bindUntilEvent(DESTROY) drops a reply that arrives after the screen is destroyed,
     * and an error is only logged.
     */
    void getExtInfo() {
        contactBean.getRxRestClient().getTeamExtInfo(MapSDK.getBaseAppKey(), sid)
                .subscribeOn(Schedulers.io())
                .compose(this.<BaseImResult<GroupExtInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseImResult<GroupExtInfo>>() {
                               @Override
                               public void accept(BaseImResult<GroupExtInfo> result) throws Exception {
                                   if (result != null && result.isSuccess()) {
                                       refreshGroupHead(result.getData());
                                   }
                               }
                           },

                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                MLog.e(e);
                            }
                        });
    }

    /**刷新免打扰状态 给checkbox赋值**/
    private void refreshRecMode() {
        // Detaching first keeps setChecked below from running the listener and writing the stored
        // mode straight back.
        removeCheckChangeLister();
        int rec_mode = SettingBean.getInstance().getRecMode(sid);
        // Any value other than 0, 1 or 2 leaves the box and the rec-mode row as they were before
        // this call.
        switch (rec_mode) {
            case 0://不免打扰
                switch_chat_setting_no_disturb.setChecked(false);
                view_chat_setting_no_rec_mode.setVisibility(View.GONE);
                break;
            case 1://静音
                switch_chat_setting_no_disturb.setChecked(true);
                view_chat_setting_no_rec_mode.setVisibility(View.VISIBLE);
                tv_rec_mode.setText(R.string.mc_rec_mode_mute);
                break;
            case 2://免打扰
                switch_chat_setting_no_disturb.setChecked(true);
                view_chat_setting_no_rec_mode.setVisibility(View.VISIBLE);
                tv_rec_mode.setText(R.string.mc_rec_mode_aid);
                break;
            default:
                break;
        }
        // The box is re-enabled only here, so it stays disabled while its state is being set from
        // storage.
        addCheckedChangeListener();
    }

    /**
     * Runs on a background thread; the local database and the manager requests happen off the UI
     * thread, and every view update goes through refreshView, refreshTeamInfo or refreshStickTop,
     * which post to the UI thread.
     */
    void handleData() {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a repeated call does not list members twice.
                memberLists.clear();
                //初始化成员显示
                if (sidManager.getType(sid) == SidType.GROUPCHAT) {
                    members.clear();
                    try {
                        // Replaces the field with the list read for this team; when the read
                        // throws, the field keeps the emptied list cleared just above.
                        members = (ArrayList<Member>) groupBean.getMembersByTeamId(sid);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (members != null && members.size() > 0) {
                        /***将讨论组（群）成员加入到成员列表**/
                        for (Member member : members) {
                            memberLists.add(
                                    new UserIdentifierInfo(member.getAccount(),member.getAccountApp())
                            );
                            if(member.getAccount().equals(MapSDK.getUid()))
                                currentMember = member;
                        }
                    }else {
                        // With no cached members, loading stays visible until the
                        // GetTeamMembersEvent handler hides it.
                        showLoading();
                    }
                    /**请求群成员**/
                    groupManager.getTeamMembers(sid,MapSDK.getUid(),"");
                    TeamInfo group = null;
                    try {
                        // The request below sits in finally so that a failed cache read also falls
                        // through to asking the server, because group stays null.
                        group=groupManager.getTeamInfoLocal(sid);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }finally {
                        /**无本地缓存时请求群信息**/
                        if(group != null){
                            refreshTeamInfo(group);
                        }else{
                            // No cached team info, so the server is asked; the answer arrives as
                            // GetTeamInfoEvent and goes through refreshTeamInfo.
                            groupManager.getTeamInfo(sid, MapSDK.getUid());
                        }
                    }

                } else if (sidManager.getType(sid) == SidType.CONTACT) {
                    // A contact chat lists exactly one member, the other person, keyed by uid and
                    // the app key settled in injectExtras.
                    memberLists.add(new UserIdentifierInfo(uid,fApp));
                    SessionInfo sessionInfo= SessionBean.getInstance().getSessionBySid(sid);
                    refreshStickTop(sessionInfo);
                }
                // Called for both types, and for a group with no cached members it shows a count
                // of 0 until the server list arrives.
                refreshView();
            }
        });

    }

    /**刷新界面**/
    void refreshView() {
        // Posts to the UI thread because handleData calls this from a background thread, while
        // event handlers call it from the main thread.
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (sidManager.getType(sid) == SidType.GROUPCHAT) {
                    chat_setting_name.setText(chatsetting_groupname);
                    /**初始化群成员显示**/
                    text_chat_setting_type.setText(chatsetting_group_member);
                    /**群成员显示**/
                    text_chat_setting_member.setText(String.format(chat_setting_person, memberLists.size()));
                    group_quit.setText(chatsetting_quit_group);
                    chat_add.setVisibility(View.VISIBLE);
                    group_quit.setVisibility(View.VISIBLE);
                    view_team_header.setVisibility(View.VISIBLE);
                    view_chat_setting_top.setVisibility(View.VISIBLE);
                    group_name.setText(name);
                    //判断是否开启了协作圈,没有开启将隐藏
                    if (!UserAppAccessBean.getInstance().hasTeamZoneAccess()){
                        view_cooperation_circle.setVisibility(View.GONE);
                    }
                    // dealGroupOwner runs after the general group layout so that its role-based
                    // visibility overrides the settings made just above.
                    dealGroupOwner();
                } else if (sidManager.getType(sid) == SidType.CONTACT) {
                    //隐藏讨论组管理界面添加成员的控件
                    view_stick_top.setVisibility(View.VISIBLE);
                    chat_setting_member.setVisibility(View.GONE);
                    chat_setting_permissions.setVisibility(View.GONE);
                    view_chat_setting_no_disturb.setVisibility(View.GONE);
                    view_chat_setting_name.setVisibility(View.GONE);
                    group_quit.setVisibility(View.GONE);
                    text_chat_setting_member.setVisibility(View.GONE);
                    view_team_header.setVisibility(View.GONE);
                    view_transfer_management.setVisibility(View.GONE);
                    view_chat_setting_top.setVisibility(View.GONE);
                    rl_left_back.setVisibility(View.GONE);
                    // The custom action bar exists here because noActionBar is set only for group
                    // chats in onCreate.
                    getCustomActionBar().setTitle( name );
                    if(UserAppAccessBean.getInstance().hasGroupWithDepartAccess()
                            ||UserAppAccessBean.getInstance().hasGroupAccess()){
                        List<String> groupCrossKeyList = UserAppAccessBean.getInstance().getGroupCrossKeyList();
                        // Creating a group from a contact chat is offered only when the user has
                        // group access and the contact's app key is either this client's key or
                        // one of the allowed cross keys.
                        if (TextUtils.equals(MIMClient.getAppKey(), fApp) ||
                                groupCrossKeyList.contains(fApp)) {
                            chat_add.setVisibility(View.VISIBLE);
                        } else{
                            chat_add.setVisibility(View.GONE);
                        }
                    }else{
                        chat_add.setVisibility(View.GONE);
                    }
                }
                adapter.setData(memberLists);
                adapter.notifyDataSetChanged();
                // The strip's width is sized to fit its members: each item takes 65dp, and the
                // strip stays narrower than the screen by one item so that the add button fits
                // beside it.
                float   size=ScreenUtil.dip2px(context,65f);
                if(memberLists.size()*size< ScreenUtil.getDisplayWidth(context) -size){
                    listView.getLayoutParams().width= (int) (memberLists.size()*size);
                }else{
                    if(chat_add.getVisibility()==View.VISIBLE){
                        // Example with a 130px item and a 1080px screen: ten members need 1300px,
                        // which is not under 950, so with the add button showing the width becomes
                        // (int)(1080/130 - 1) = 7 items, or 910px, and only the first seven are
                        // shown; without the button the full 1080px fits (int)(1080/130) = 8.
                        listView.getLayoutParams().width= (int) ((int)(ScreenUtil.getDisplayWidth(context)/size-1)*size);
                    }else {
                        listView.getLayoutParams().width= ScreenUtil.getDisplayWidth(context);
                    }
                    int count= (int) (listView.getLayoutParams().width/size);
                    ArrayList<UserIdentifierInfo> arrayList=new ArrayList<UserIdentifierInfo>();
                    for(int i=0;i<count;i++){
                        arrayList.add(memberLists.get(i));
                    }
                    // The adapter is handed a trimmed copy, while memberLists keeps every member
                    // for the count, the chooser and the invite filter.
                    adapter.setData(arrayList);
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    /**
     * Role "1" gets transfer and destroy and loses quit; role "2" keeps quit but gets no transfer
     * or destroy; both see the head, permission, invite and add controls. Any other role, or a
     * null currentMember, hides all of these.
     */
    void dealGroupOwner() {
        //如果是群主，隐藏群成员退出按钮
        if (currentMember!=null &&currentMember.getRole().equals("1")) {
            to_change_icon.setVisibility(View.VISIBLE);
            view_transfer_management.setVisibility(View.VISIBLE);
            group_destroy.setVisibility(View.VISIBLE);
            group_quit.setVisibility(View.GONE);
            chat_add.setVisibility(View.VISIBLE);
            chat_setting_permissions.setVisibility(View.VISIBLE);
            view_invite_new_members.setVisibility(View.VISIBLE);
            img_modify_group_head.setVisibility(View.VISIBLE);
        } else if (currentMember != null&& currentMember.getRole().equals("2")) {
            to_change_icon.setVisibility(View.VISIBLE);
            view_transfer_management.setVisibility(View.GONE);
            group_destroy.setVisibility(View.GONE);
            group_quit.setVisibility(View.VISIBLE);
            chat_add.setVisibility(View.VISIBLE);
            chat_setting_permissions.setVisibility(View.VISIBLE);
            view_invite_new_members.setVisibility(View.VISIBLE);
            img_modify_group_head.setVisibility(View.VISIBLE);
        }else {
            to_change_icon.setVisibility(View.GONE);
            view_transfer_management.setVisibility(View.GONE);
            group_destroy.setVisibility(View.GONE);
            group_quit.setVisibility(View.VISIBLE);
            chat_setting_permissions.setVisibility(View.GONE);
            view_invite_new_members.setVisibility(View.GONE);
            img_modify_group_head.setVisibility(View.GONE);
            // For other members, adding is offered only when the loaded team info allows member
            // invites; while teamInfo is still null the add button stays hidden.
            if (teamInfo != null && teamInfo.isEnable_member_invite()) {
                chat_add.setVisibility(View.VISIBLE);
            } else {
                chat_add.setVisibility(View.GONE);
                // The strip is given MATCH_PARENT here because the add button beside it is gone.
                listView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Handles the server's member list. Only a list whose team id matches sid is applied; a failed
     * result shows a toast whatever the team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event){
        try {
            if (event.getResult() == ResultType.SUCCESS) {
                if (event.getMemberList().getTeam_id().equals(sid)) {
                    // The server list replaces memberLists entirely, which also drops any interim
                    // entry added by TeamMemberAddEvent.
                    memberLists.clear();
                    /**传过来的群成员列表**/
                    ArrayList<Member> newmembers = new ArrayList<Member>();
                    newmembers.addAll(event.getMemberList().getMemberlist());
                    int size = newmembers.size();
                    for (int i = 0; i < size; i++) {
                        Member member = newmembers.get(i);
                        // Null entries are skipped, but they stay in newmembers and so also in
                        // members.
                        if (member != null) {
                            memberLists.add(new UserIdentifierInfo(member.getAccount(), member.getAccountApp()));
                            if (member.getAccount().equals(MapSDK.getUid())) {
                                currentMember = member;
                                // Runs as soon as the user's own entry is found, before
                                // refreshView reapplies it, so a changed role takes effect at
                                // once.
                                dealGroupOwner();
                            }
                        }
                    }
                    this.members = newmembers;
                    hideLoading();
                    refreshView();
                }
            } else {
                ToastBean.getInstance().showToast(R.string.mc_hit_get_team_member_failed);
            }
        }catch (Exception e){
            MLog.e(e);
        }finally {
            // Loading is hidden on every path, including a thrown exception and a list for another
            // team.
            hideLoading();
        }

    }

    /**
     * Posted to the UI thread because handleData calls it from the background; a null session
     * shows as not stuck on top.
     */
    void refreshStickTop(final SessionInfo sessionInfo){
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                check_stick_top.setChecked(sessionInfo!=null&&sessionInfo.isTop());
            }
        });
    }

    /**
     * Saves the new stick-top flag for sid only; buttonView is not used.
     */
    void checkedChangeOnStickTop(final CompoundButton buttonView,final boolean checked){
        SessionBean.getInstance().updateStickTop(sid,checked );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamMemberAddEvent event){
        if(event.getTeamId().equals(sid)){
            memberLists.add(new UserIdentifierInfo(event.getFrom(),event.getfApp()));
            getTeamMembers();
            refreshView();
        }

    }

    /**
     * Only the first uid in the event is considered. The role changes on the stored objects but no
     * view is redrawn here; the new role counts in later checks such as changeGroupName,
     * modifyHeader and clickAnnouncement.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddTeamManagerEvent event){
        if(event.getTeamId().equals(sid)){
            for(int i=0;i<members.size();i++){
                if(event.getUids()[0].equals(members.get(i).getAccount())){
                    members.get(i).setRole("2");
                }
            }
        }

        if(event.getTeamId().equals(sid) && currentMember != null && currentMember.getAccount().equals(event.getUids()[0]))
            currentMember.setRole("2");
    }

    /**
     * Mirror of the manager-added handler: only the first uid is used, the role becomes "3", and
     * nothing is redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTeamManagerEvent event){
        if(event.getTeamId().equals(sid)){
            for(int i=0;i<members.size();i++){
                if(event.getUids()[0].equals(members.get(i).getAccount())){
                    members.get(i).setRole("3");
                }
            }
        }
        if(event.getTeamId().equals(sid) && currentMember != null && currentMember.getAccount().equals(event.getUids()[0]))
            currentMember.setRole("3");

    }

    /**
     * Applies server team info for this sid; a failed result shows a toast even when the request
     * was for another team.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamInfoEvent event) {
        if(event.getResult()==ResultType.SUCCESS) {
            if (event.getTeamInfo().getTeam_id().equals(sid)) {
                /**更新群信息**/
                refreshTeamInfo(event.getTeamInfo());
            }
        }else{
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_info_failed);
        }
    }

    /**
     * TextUtils.equals also accepts a null team id, which simply does not match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TeamInfoChangeEvent event) {
        if(TextUtils.equals(event.getTeamInfo().getTeam_id(),sid)){
            refreshTeamInfo(event.getTeamInfo());
        }
    }

    /**
     * The screen closes when this team is dismissed, whoever dismissed it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        if(event.getTeamId().equals(sid))
            finish();
    }
    /**
     * Sheet entry 0 saves rec mode 1 and entry 1 saves rec mode 2; cancelling saves nothing.
     * Saving to 0 happens only through the checkbox.
     */
    @OnClick(R.id.view_chat_setting_no_rec_mode)
    public void selectRecMode(){
        ActionSheet.ActionSheetListener   itemClickListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(final ActionSheet actionSheet, final boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(final ActionSheet actionSheet, final int index, final ActionSheet.ActionItem actionItem) {
                switch (index) {
                    case 0://静音
                        setTeamRecMode(sid, 1);
                        break;
                    case 1://免打扰
                        setTeamRecMode(sid, 2);
                        break;
                }
            }
        };
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel).setOtherButtonTitles(getResources().getStringArray(R.array.mc_rec_mode))
                .setCancelable(true)
                .setListener(itemClickListener).build().show();
    }

    /**
     * Stores the info and updates the name on the UI thread; name is also replaced, so the
     * chat-record screens get the latest group name.
     */
    void refreshTeamInfo(final TeamInfo info){
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                teamInfo = info;
                name = info.getName();
                group_name.setText(info.getName());
                text_chat_setting_name.setText(teamInfo.getName());
                String strInfo = "";
                // Both spellings of each join mode are accepted; for example "needverify" and
                // "needVerify" both show the join-confirm text, and an unknown mode leaves the
                // permission text empty.
                switch (info.getJoin_mode()) {
                    case "noVerify":
                    case "noverify":
                    case "neednoverify":
                        strInfo = getString(R.string.group_permissions_allow_anyone);
                        break;
                    case "rejectAll":
                    case "rejectall":
                        strInfo = getString(R.string.group_permissions_disable_anyone);
                        break;
                    case "needverify":
                    case "needVerify":
                        strInfo = getString(R.string.group_permissions_join_confirm);
                        break;
                }

                if (teamInfo.isEnable_member_invite()) {
                    invite_rule_note.setText(getString(R.string.add_member_permission_1));
                } else {
                    invite_rule_note.setText(getString(R.string.add_member_permission_0));
                }
                text_chat_setting_permissions.setText(strInfo);
                // Draws the group head from the team's head info; this runs on every refresh,
                // including cached and changed info.
                GlideUtil.createGroupHead(ChatSettingActivity.this,img_group_head,info.getHeadinfo());
            }
        });
    }

    /**
     * When another member leaves, the first entry with that account is removed and a fresh list is
     * requested; when the user leaves, the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        if (sid.equals(event.getTeam_id())) {
            if (!event.getFrom().equals(MapSDK.getUid())) {
                //如果退出的是非我自己
                for (int i = 0; i < memberLists.size(); i++) {
                    if (TextUtils.equals(memberLists.get(i).getAccount(), event.getFrom())) {
                        memberLists.remove(i);
                        break;
                    }
                }
                getTeamMembers();
                refreshView();
            } else {//这个是我退出讨论组或者群聊。
                finish();
            }

        }
    }

    /**
     * A creator change can move roles, so the member list is fetched again and roles are reapplied
     * when GetTeamMembersEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupCreatorChangedEvent event){
        if(event.getTeamId().equals(sid)){
            getTeamMembers();
        }

    }

    /**
     * Sends the member request off the main thread; the reply comes back through the
     * GetTeamMembersEvent handler.
     */
    void getTeamMembers(){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupManager.getTeamMembers(sid, MapSDK.getUid(),"");
            }
        });
    }


    /**
     * Sends the dismiss request in the background; the screen closes only if a GroupDismissEvent
     * for this sid arrives.
     */
    void destroyTeam() {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupManager.dismissTeam(sid, MapSDK.getUid());
            }
        });

    }

    /**
     * Shows destroy in place of quit, the same pair of changes dealGroupOwner makes for role "1".
     */
    void showDestroy(){
        group_destroy.setVisibility(View.VISIBLE);
        group_quit.setVisibility(View.GONE);
    }

    /**
     * Shows the add button, the head-change icon and the permission row together.
     */
    void showAddView(){
        chat_add.setVisibility(View.VISIBLE);
        to_change_icon.setVisibility(View.VISIBLE);
        chat_setting_permissions.setVisibility(View.VISIBLE);
    }

    void clickInviteNewMemberSetting(){
        ActionSheet.ActionSheetListener   itemClickListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(final ActionSheet actionSheet, final boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(final ActionSheet actionSheet, final int index, final ActionSheet.ActionItem actionItem) {
                // The cached teamInfo object is changed in place before the update is sent, so the
                // screen holds the new value before any reply arrives.
                TeamInfo info= teamInfo;
                if (info == null)
                    return;
                switch (index) {
                    case 0:
                        // Entry 0 turns member invites off and entry 1 turns them on, in the order
                        // of the add_member_permission array.
                        info.setEnable_member_invite(false);
                        break;
                    case 1:
                        info.setEnable_member_invite(true);
                        break;
                }
                updateTeamInfo(info);
            }
        };
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel).setOtherButtonTitles(getResources().getStringArray(R.array.add_member_permission))
                .setCancelable(true)
                .setListener(itemClickListener).build().show();
    }


    void clickGroupPermission(){
        ActionSheet.ActionSheetListener   itemClickListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(final ActionSheet actionSheet, final boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(final ActionSheet actionSheet, final int index, final ActionSheet.ActionItem actionItem) {
                // Like the invite sheet, this changes the cached teamInfo in place and then sends
                // it.
                TeamInfo info= teamInfo;
                if (info == null)
                    return;
                switch (index) {
                    case 0:
                        // The camel-case modes written here are among the spellings
                        // refreshTeamInfo recognises, so the row text matches after the update.
                        info.setJoin_mode("noVerify");
                        break;
                    case 1:
                        info.setJoin_mode("rejectAll");
                        break;
                    case 2:
                        info.setJoin_mode("needVerify");
                        break;
                }
                updateTeamInfo(info);
            }
        };
        ActionSheet.newBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel).setOtherButtonTitles(getResources().getStringArray(R.array.group_chat_permission_select))
                .setCancelable(true)
                .setListener(itemClickListener).build().show();
    }

    void clickCooperation(){
        try {
            // A missing teamInfo is thrown into the catch below so that it gets the same error
            // toast as any other failure.
            if(teamInfo==null)
                throw new IllegalArgumentException();
            // Without a task-manager id the screen that opens team work is shown; with one, that
            // id goes into a plugin extra and the task-manager web page is opened.
            if( TextUtils.isEmpty(teamInfo.getTaskmng_id())){
                Intent intent=new Intent(this,OpenTeamWorkActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("sid",sid);
                startActivity(intent);
            }else {
                TeamMngExtra teamMngExtra = new TeamMngExtra(teamInfo.getTaskmng_id());
                teamMngExtra.team();
                PluginBean.getInstance(this).createExtra(teamMngExtra);
                WebHelper.intent(this)
                        .identifier("com.branoro.msd.taskManagerNew")
                        .from(From.MAIN).userAgent(UserAgentType.IMPush)
                        .start();
            }
        }catch (Exception e){
            MLog.e(e);
            ToastBean.getInstance().showToast(R.string.error_get_team_info);
        }

    }

    void clickBack(){
        finish();
    }


    /**
     * Turns a cropped image path into a group head upload: the path becomes a File, a missing file
     * ends the chain without a request, and an existing one is sent as multipart together with the
     * base app key and sid.
     */
    void uploadPhoto(String path){
        addDisposable(
                Flowable
                        .just(path)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                // Loading appears when the chain is subscribed, and doOnTerminate
                                // below hides it after success, error or an empty completion.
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
                                // A path that does not point to a file stops the chain here; it
                                // completes empty and the subscriber below is never called.
                                return file.exists();
                            }
                        })
                        .flatMap(new Function<File, Publisher<BaseImResult<GroupExtInfo>>>() {
                            @Override
                            public Publisher<BaseImResult<GroupExtInfo>> apply(File file) throws Exception {
                                RequestBody requestFile =
                                        RequestBody.create(MediaType.parse("multipart/form-data"), file);

                                // MultipartBody.Part is used to send also the actual file name
                                MultipartBody.Part body =
                                        MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                                // add another part within the multipart request
                                RequestBody appKey =
                                        RequestBody.create(MediaType.parse("multipart/form-data"), MapSDK.getBaseAppKey());
                                RequestBody desSid =
                                        RequestBody.create(MediaType.parse("multipart/form-data"), sid);

                                // The upload's reply replaces the path in the stream, so the
                                // subscriber below receives the server result.
                                return  contactBean.getRxRestClient().uploadGroupPhoto(appKey, desSid, body);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                hideLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseImResult<GroupExtInfo>>() {
                                       @Override
                                       public void accept(BaseImResult<GroupExtInfo> result) throws Exception {
                                           if (result != null && result.isSuccess()) {
                                               //更新群头像
                                               groupManager.updateTeamHead(sid, MapSDK.getUid(), result.getData().getHeadPhoto());
                                               refreshGroupHead(result.getData());
                                           }
                                       }
                                   },

                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        MLog.e(e);
                                    }
                                })
        );

    }

    /**
     * A null info leaves the current head image unchanged.
     */
    void refreshGroupHead(GroupExtInfo info){
        if(info!=null)
            GlideUtil.createGroupHead(this,img_group_head,info.getHeadPhoto());
    }

    /**
     * Opens the member screen in transfer mode with the full member list, roles included.
     */
    void transferManagement(){
        Intent mIntent = new Intent(context,GroupMemberActivity.class);
        mIntent.putExtra("sid", sid);//唯一标识
        mIntent.putExtra("isTransfer", true);//判断时转让还是删除
        mIntent.putExtra("members",members);
        startActivity(mIntent);

    }
    /**
     * Asks for confirmation first; confirming clears the session data, shows a toast and posts a
     * message-clear event carrying uid.
     */
    void clickClearClick() {
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setTitle(R.string.member_delete_sure)
                .setMessage(R.string.warning_delete_chat_history)
                .setPositiveButton(com.melletix.k9.R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearMessagesAndSession();
                        ToastBean.getInstance().showToast(getString(R.string.chat_setting_finish_delete));
                        EventBus.getDefault().post(new MdEvent.MessageClearEvent(uid));
                    }
                }).setNegativeButton(com.melletix.k9.R.string.cancel, null).create())
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Resets the session's extra data for sid, then posts a session change with no session and a
     * clear-session event for any listeners.
     */
    void clearMessagesAndSession(){
        SessionBean.getInstance().resetExtra(sid);
        SessionChangeEvent event = new SessionChangeEvent(null);
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new ClearSessionEvent());
    }


    void clickAddChat(){
        // A contact chat uses the chooser to create a new group, while a group chat uses it to add
        // members; the answer comes back under request code 2.
        OrganizationActionType type = sidManager.getType(sid)==SidType.CONTACT? OrganizationActionType.CREATE_GROUP :OrganizationActionType.ADD_MEMBER;
        startActivityForResult(ContactChooserActivity.intent(this)
                        .members(memberLists)
                        .forResult(true).actionType(type)
                        .singleChoice(false)
                        .build(),2
                );
    }

    void viewMember(){
        // The type is checked on uid here, so the member screen opens only when uid itself is a
        // group id.
        if(sidManager.getType(uid)== SidType.GROUPCHAT){
            Intent mIntent = new Intent(context,GroupMemberActivity.class);
            mIntent.putExtra("sid", sid);
            mIntent.putExtra("isRemind", false);
            mIntent.putExtra("members",members);
            mIntent.putParcelableArrayListExtra("memberLists",memberLists);
            startActivity(mIntent);
        }
    }

    void clickAnnouncement(){
        // Does nothing until the user's own entry is known; role "3" opens the announcement
        // read-only, and every other role may edit.
        if(currentMember!=null){
            Intent intent=new Intent(context,GroupAnnouncementActivity.class);
            intent.putExtra("sid", sid);
            intent.putExtra("uid",uid);
            intent.putExtra("members",members);
            if(currentMember.getRole().equals("3"))
                intent.putExtra("editAble",false);
            else
                intent.putExtra("editAble",true);
            startActivity(intent);
        }

    }

    /**
     * Confirms before dismissing; the actual request is made by destroyTeam.
     */
    void clickDestroyGroup() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.chatsetting_name)
                .setMessage(R.string.warning_destroy_group)
                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destroyTeam();
                    }
                }).setNegativeButton(com.melletix.k9.R.string.cancel, null).show();
    }

    void quitGroupOrDiscussion() {
        // Checks the type of uid, so the quit dialog appears only when uid is a group id.
        if (sidManager.getType(uid)==SidType.GROUPCHAT) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.chatsetting_name)
                    .setMessage(R.string.warning_quit_group)
                    .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitGroup();
                        }
                    }).setNegativeButton(com.melletix.k9.R.string.cancel, null).show();
        }
    }

    void clickQrcode(){
        // For a group, the QR screen needs teamInfo for its name and head info; for a contact,
        // that person's own QR screen opens with uid.
        if(sidManager.getType(uid)==SidType.GROUPCHAT){
            if(teamInfo!=null){
                Intent intent = new Intent(context, GroupQrCodeActivity.class);
                intent.putExtra("sid", sid);
                intent.putExtra("nameStr", teamInfo.getName());
                intent.putExtra("headInfo", teamInfo.getHeadinfo());
                startActivity(intent);
            }
        }
        else if(sidManager.getType(uid)==SidType.CONTACT){
            Intent intent = new Intent(context, MyQrCodeActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Sends the leave request in the background; the screen closes when the matching TeamQuitEvent
     * from the user arrives.
     */
    void quitGroup(){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupManager.leaveTeam(sid, MapSDK.getUid());
            }
        });
    }

    void finishMyself(){
        finish();
    }

    /**
     * Only for group chats, with loaded team info, and for role "1" or "2".
     */
    void changeGroupName(){
        if(sidManager.getType(sid)== SidType.GROUPCHAT){
            if(teamInfo!=null&&currentMember!=null&&(currentMember.getRole().equals("1")||currentMember.getRole().equals("2"))){
                TextInputLayout inputLayout = (TextInputLayout) getLayoutInflater().inflate(R.layout.layout_dialog_edit, null);
                final EditText editText = (EditText) inputLayout.findViewById(com.branoro.wrap.R.id.content);
                inputLayout.setError(getString(R.string.group_rename_error_txt));
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatSettingActivity.this)
                        .setTitle(R.string.change_group_name)
                        .setView(inputLayout)
                        .setPositiveButton(com.branoro.wrap.R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    String name = editText.getText().toString();
                                    // Submits only a trimmed name that is non-empty and differs
                                    // from the current one; the cached teamInfo is renamed in
                                    // place, sent, and the session's stored name updated to match.
                                    if(!TextUtils.isEmpty(name.trim())&&!TextUtils.equals(name.trim(),teamInfo.getName())){
                                        TeamInfo info= teamInfo;
                                        info.setName(name.trim());
                                        updateTeamInfo(info);
                                        SessionBean.getInstance().updateSessionNameBySid(sid,teamInfo.getName());
                                    }
                            }
                        });
                final AlertDialog dialog = builder.create();
                // The submit button starts disabled, so an untouched field cannot be sent.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Enables submit from two characters upward, counted before trimming; for
                        // example "  a" has length 3 and enables it, and then submits as "a".
                        if (s.length() < 2) {
                            inputLayout.setError(getString(R.string.group_rename_error_txt));
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            inputLayout.setError(null);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }

                    }
                });
                dialog.show();
            }
        }
    }

    void modifyHeader(){
        // Role "3" cannot change the head; a null currentMember does not block it.
        if(currentMember!=null&&currentMember.getRole().equals("3"))
            return;
        ActionSheet.ActionSheetListener  itemClickListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(final ActionSheet actionSheet, final boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(final ActionSheet actionSheet, final int index, final ActionSheet.ActionItem actionItem) {
                switch (index) {
                    case 0:  //用相机拍摄

                        // The camera opens only when the camera permission is granted; otherwise a
                        // toast explains the refusal.
                        RxPermissionsUtils.request(ChatSettingActivity.this, Manifest.permission.CAMERA)
                                .compose(ChatSettingActivity.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if(granted){
                                            showCamera();
                                        }else {
                                            Toast.makeText(ChatSettingActivity.this,com.melletix.k9.R.string.permission_camera_failed,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        break;
                    case 1: {//从手机相册选取照片本地图片
                        // The gallery opens when the permission request answers, whatever that
                        // answer is.
                        RxPermissionsUtils.request(ChatSettingActivity.this, Manifest.permission.CAMERA)
                                .compose(ChatSettingActivity.this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        TakePhotoUtil.takeGallery(ChatSettingActivity.this);
                                    }
                                });
                        break;
                    }
                }
            }
        };
        ActionSheet.newBuilder(this,getSupportFragmentManager())
                .setCancelButtonTitle(com.melletix.k9.R.string.cancel).setOtherButtonTitles(getResources().getStringArray(R.array.operation_icon))
                .setCancelable(true)
                .setListener(itemClickListener).build().show();
    }

    void showCamera(){
        TakePhotoUtil.takePicture(this);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 2:
                    // The chooser returns its selection as a JSON list of identifiers, parsed back
                    // with Gson into an ArrayList.
                    if( data != null && data.hasExtra("uids_identifier_json") ){
                        String uidlist=data.getStringExtra("uids_identifier_json");
                        Type listType = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                        }.getType();
                        ArrayList<UserIdentifierInfo>  uids= new Gson().fromJson(uidlist,listType);
                        if(sidManager.getType(sid)==SidType.GROUPCHAT){
                            inviteGroup(sid,uids);
                        }else if(sidManager.getType(sid)==SidType.CONTACT){
                            // From a contact chat a new group is created with the chosen people;
                            // the new team is then opened by the TeamCreatedEvent handler if this
                            // screen is still active.
                            groupBean.createGroup(uids, application.getLastUid(), application.getLastName());
                        }
                    }
                    break;
                case LOCAL_REQUEST_CODE: {//图库返回
                    // A gallery pick is first copied to the temporary file and only then cropped;
                    // a camera shot goes to crop directly.
                    createIconInLocal(data);
                    break;
                }
                case CROP_IMAGE_REQUEST_CODE: {//裁剪图像
                    // The crop result carries its file path under "image-path", which starts the
                    // upload.
                    uploadPhoto(data.getStringExtra("image-path"));
                    break;
                }
                case CAMERA_REQUEST_CODE: {//拍照返回
                    noticeToStartCropImageActivity();
                    break;
                }

            }
        }

    }


    /**
     * Copies the picked image into TakePhotoUtil.USER_TEMP_FILE on a background thread.
     */
    void createIconInLocal(final Intent intent){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fs = null;
                try {
                    is = context.getContentResolver().openInputStream(intent.getData());
                    fs = new FileOutputStream(new File(TakePhotoUtil.USER_TEMP_FILE));
                    TakePhotoUtil.copyStream(is, fs);
                } catch (Exception e) {
                    MLog.e(e);

                } finally {
                    closeQuietly(fs);
                    closeQuietly(is);
                }
                // Crop starts after the finally block even when the copy failed and the error was
                // only logged.
                noticeToStartCropImageActivity();
            }
        });
    }

    /**
     * Closes a possibly null stream and logs any close error instead of throwing, so one failed
     * close does not stop the other.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Posts to the UI thread because createIconInLocal calls it from a background thread.
     */
    void noticeToStartCropImageActivity(){
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                /****裁剪****/
                TakePhotoUtil.startCropImage(ChatSettingActivity.this);
            }
        });
    }

    /**
     * Sends the changed team info off the main thread; the screen shows the result through the
     * info change events it receives.
     */
    void updateTeamInfo(final TeamInfo info){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupManager.updateTeamInfo(info, MapSDK.getUid());
            }
        });
    }
    /**
     * Removes people who are already members before inviting; removeAll compares with
     * UserIdentifierInfo.equals, and the request is still sent if nothing is left.
     */
    void inviteGroup(final String teamId,final ArrayList<UserIdentifierInfo> invitees){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                List<UserIdentifierInfo> list = new ArrayList<>();
                for (UserIdentifierInfo info :invitees) {
                    list.add(info);
                }
                list.removeAll(memberLists);
                groupManager.addTeamMembers(sid, MapSDK.getUid(), list, "");
            }
        });
    }

    /**
     * Opens the full chat record for sid, titled with the current name.
     */
    void viewChatRecord(){
        ChatRecordActivity.intent(this)
                .sid(sid)
                .name(name)
                .start();
    }
    /**
     * Opens the chat record with record type 2, the file history.
     */
    void clickFileRecord(){
        ChatRecordActivity.intent(this)
                .sid(sid)
                .name(name)
                .recordType(2)
                .start();
    }

    /**
     * Opens the chat record with record type 1, the image history.
     */
    void clickImageRecord(){
        ChatRecordActivity.intent(this)
                .sid(sid)
                .name(name)
                .recordType(1)
                .start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event){
        // Caches the new team and opens its chat with CLEAR_TOP; this screen ignores the event
        // while stopped.
        if(!isStop && event.getData() != null){
            SessionBean.getInstance().cacheTeamInfo(event.getData());
            ChatActivity.intent(this)
                    .sid(event.getData().getTeam_id())
                    .name(event.getData().getName())
                    .uid(event.getData().getTeam_id())
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecModeChangeEvent event){
        // Reloads the stored rec mode into the box and the rec-mode row when it changes.
        refreshRecMode();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupBulletAddEvent event){
        // The screen closes after the user posts an announcement to this team.
        if(TextUtils.equals(event.getInfo().getTeam_id(),sid) && TextUtils.equals(event.getFrom(), MapSDK.getUid())){
            finish();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as stopped so TeamCreatedEvent does not start the new chat from the
        // background.
        isStop=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume, so TeamCreatedEvent may open a new chat again.
        isStop=false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The head image and its edit icon both lead to the same photo choice.
            case R.id.img_group_head:
            case R.id.img_modify_group_head:
                modifyHeader();
                break;
            case R.id.view_chat_setting_qr:
                clickQrcode();
                break;
            case R.id.view_chat_setting_name:
                changeGroupName();
                break;
            case R.id.chat_setting_member:
                viewMember();
                break;
            case com.branoro.wrap.R.id.chat_add:
                clickAddChat();
                break;
            case R.id.chat_setting_permissions:
                clickGroupPermission();
                break;
            case R.id.view_invite_new_members:
                clickInviteNewMemberSetting();
                break;
            case R.id.view_transfer_management:
                transferManagement();
                break;
            case R.id.view_check_chat_record:
                viewChatRecord();
                break;
            case R.id.view_chat_setting_clear:
                clickClearClick();
                break;
            case R.id.group_quit:
                quitGroupOrDiscussion();
                break;
            case R.id.group_destroy:
                clickDestroyGroup();
                break;
            case R.id.img_back:
                clickBack();
                break;
            case R.id.view_cooperation_circle:
                clickCooperation();
                break;
            case R.id.view_history_file:
                clickFileRecord();
                break;
            case R.id.view_history_image:
                clickImageRecord();
                break;
            case R.id.view_group_announcement:
                clickAnnouncement();
                break;
        }
    }


}
