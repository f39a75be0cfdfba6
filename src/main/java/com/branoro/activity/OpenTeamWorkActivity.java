/*
 * Lets the current user switch on task management for a group chat team. onCreate reads the team
 * id, name and caller code from the intent and wires the button. afterRegister requests the member
 * list, and the GetTeamMembersEvent handler stores it and enables the button only for certain
 * roles. A click posts the team and its known members to the team-management REST service in the
 * background. On success it asks the group manager to record the returned id. The
 * UpdateTeamTaskmngEvent that follows updates the cached team, opens the task manager page and
 * closes the screen.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.bean.SessionBean;
import com.branoro.bean.TeamBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.UpdateTeamTaskmngEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.OrganizationUser;
import com.branoro.model.TeamMngExtra;
import com.branoro.rest.result.CreateTeamResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class OpenTeamWorkActivity extends McBaseActivity {

    /**
     * Intent keys read by injectExtras; a missing key leaves the field null, or 0 for from.
     */
    public static final String SID_EXTRA = "sid";
    public static final String NAME_EXTRA = "name";
    public static final String FROM_EXTRA = "from";

    @BindView(R.id.ok_btn)
    Button okButton;
    /**
     * Built from the team_mng_url string; its REST client performs the createTeam call.
     */
    private TeamBean teamBean;       //团队信息

    private GroupChatManager groupManager;
    /**
     * Starts empty and is replaced by the server's list, so a request sent before that list
     * arrives carries no members.
     */
    private List<Member> members;

    private String sid;
    private String name;
    /**
     * Caller code: 4 and 5 select the newTask and newShare extras after success, and any other
     * value selects team.
     */
    private int from;

    private Gson mGson = new Gson();

    /**
     * Set from the member list when an entry's account equals MapSDK.getUid(); stays null if none
     * matches.
     */
    private Member currentMember;   //当前登录用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_team_work);
        ButterKnife.bind(this);
        this.members = new ArrayList<>();
        injectExtras();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openTeamWork blocks on the HTTP call, so the click hands it to doInBackground.
                ConnectApplication.getInstance().doInBackground(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        openTeamWork();
                    }
                });
            }
        });

        getCustomActionBar().setTitle(getString(R.string.label_open_team_work));
        getCustomActionBar().showBottomLine(true);
        teamBean = TeamBean.getInstance(getString(R.string.team_mng_url));
        groupManager = MIMClient.getManager(GroupChatManager.class);
    }

    /** The members are asked for once this screen listens (onStart), so their answer can't come first. */
    @Override
    protected void afterRegister() {
        getTeamMembers();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SID_EXTRA)) {
                sid = extras.getString(SID_EXTRA);
            }
            if (extras.containsKey(NAME_EXTRA)) {
                name = extras.getString(NAME_EXTRA);
            }

            if (extras.containsKey(FROM_EXTRA)) {
                from = extras.getInt(FROM_EXTRA);
            }
        }

    }

    /**
     * 获取群成员列表
     */
    private void getTeamMembers() {
        showLoading();
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                // Only fires the request; the answer comes back as a GetTeamMembersEvent delivered
                // on the main thread.
                groupManager.getTeamMembers(sid,  MapSDK.getUid(), "");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        hideLoading();
        if(event.getResult() == ResultType.SUCCESS){    //从接口服务地址获取到群成员
            // Events for other teams are ignored, although loading was already hidden above.
            if (!event.getMemberList().getTeam_id().equals(sid)) return;
            members = event.getMemberList().getMemberlist();
            // Each member whose account matches the logged-in uid sets currentMember and refreshes
            // the button, so with duplicates the last match wins. If none matches, the button is
            // left as it was.
            for (Member member1 : members) {
                if (member1.getAccount().equals(MapSDK.getUid())){
                    currentMember = member1;
                    updateOpenButton();
                }
            }
        }else{
            ToastBean.getInstance().showToast(R.string.get_member_error);
        }
    }

    void updateOpenButton() {
        // Roles "1" and "2" enable opening; any other role disables the button and switches its
        // label to the role message.
        if (TextUtils.equals(currentMember.getRole(), "1")
                || TextUtils.equals(currentMember.getRole(), "2")) {
            okButton.setEnabled(true);
            okButton.setText(R.string.label_open_team_work);
        } else {
            okButton.setEnabled(false);
            okButton.setText(R.string.label_open_team_work_role);
        }
    }

    private void openTeamWork(){
        try{
            // The creator id and name come from MapSDK's current user, not from currentMember.
            TeamCreateRequest request = new TeamCreateRequest();
            request.setTeamName(name);
            request.setCreateUserId(MapSDK.getCurrentUser().getUid());
            request.setCreateUserName(MapSDK.getCurrentUser().getName());

            List<TeamMemberItem> teamMemberItems = new ArrayList<>();
            // A member is sent only if it is non-null and found in the local organization table
            // for its own app. Anyone else is left out without notice, so the member JSON can be
            // shorter than members.
            for (Member member : members) {
                if(member != null) {
                    TeamMemberItem item = new TeamMemberItem();
                    item.setUserId(member.getAccount());

                    OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(), member.getAccountApp());
                    if(user != null) {
                        item.setUserName(user.getCn());
                        teamMemberItems.add(item);
                    }
                }
            }
            // Gson serializes the private fields directly, so isSystemIcon and isUseRandomIcon are
            // sent as 1 even though they have no accessors.
            String json = mGson.toJson(request);
            String jsonMember = mGson.toJson(teamMemberItems);

            MLog.i(json);
            MLog.i(jsonMember);
            // execute() is Retrofit's synchronous call and blocks until the response arrives.
            Response<CreateTeamResult> response = teamBean
                    .getRestClient()
                    .createTeam(json, jsonMember, sid).execute();
            if(response != null && response.isSuccessful()){
                CreateTeamResult result = response.body();
                if(result != null && result.isSuccess()){      //创建中台任务管理群成功
                    // This only starts the second step; loading stays visible until
                    // UpdateTeamTaskmngEvent arrives.
                    groupManager.updateTeamTaskmng(sid,  MapSDK.getUid(), result.getTeamId());
                } else {
                    // Both failure branches throw, so the single catch below logs the error, hides
                    // loading and shows the open_fail text as a toast.
                    throw new IllegalArgumentException(getString(R.string.open_fail));
                }
            } else {
                throw new IllegalArgumentException(getString(R.string.open_fail));
            }
        } catch (Exception e) {
            MLog.e(e);
            hideLoading();
            ToastBean.getInstance().showToast(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateTeamTaskmngEvent event) {
        hideLoading();
        // An empty taskmng id means the update failed. The toast then appends the event's error
        // message and the screen stays open.
        if (!TextUtils.isEmpty(event.getTaskmng_id())) {
            // The cached TeamInfo is changed in place and posted again, so listeners of
            // TeamInfoChangeEvent see the task id and the hidden tips flag.
            TeamInfo info = SessionBean.getInstance().getTeamInfo(event.getId());
            info.setHideTeamTips(true);
            info.setTaskmng_id(event.getTaskmng_id());
            EventBus.getDefault().post(new TeamInfoChangeEvent(info));
            ToastBean.getInstance().showToast(R.string.open_success);

            TeamMngExtra extra = new TeamMngExtra(info.getTaskmng_id());

            // For example, from == 5 prepares a newShare extra, while the 0 left by a missing
            // extra falls through to team().
            if (from == 4) {
                extra.newTask();
                PluginBean.getInstance(this).createExtra(extra);
            } else if (from == 5) {
                extra.newShare();
                PluginBean.getInstance(this).createExtra(extra);
            } else {
                extra.team();
                PluginBean.getInstance(this).createExtra(extra);
            }

           // The extra is registered with PluginBean before this task manager page is launched,
           // and the screen then finishes.
           WebHelper.intent(this).identifier("com.branoro.msd.taskManagerNew")
                    .from(From.MAIN)
                    .userAgent(UserAgentType.IMPush)
                    .start();
            finish();
        } else {
            ToastBean.getInstance().showToast(getString(R.string.open_fail) + ":" + event.getErrorMsg());
        }
    }

    /**
     * Body of the createTeam request; both icon flags default to 1 and have no setters.
     */
    private static class TeamCreateRequest implements Serializable {
        /** 团队名称 */
        private String teamName;
        /** 创建者UserId */
        private String createUserId;
        /** 创建者名称 */
        private String createUserName;

        /** 是否使用系统图标 */
        private int isSystemIcon = 1;
        /** 是否使用随机图标 */
        private int isUseRandomIcon = 1;

        public TeamCreateRequest() {
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getCreateUserId() {
            return createUserId;
        }

        public void setCreateUserId(String createUserId) {
            this.createUserId = createUserId;
        }

        public String getCreateUserName() {
            return createUserName;
        }

        public void setCreateUserName(String createUserName) {
            this.createUserName = createUserName;
        }
    }

    /** 用户 **/
    private static class TeamMemberItem implements Serializable {
        /**
         * One member entry: the account as userId and the directory display name as userName.
         */
        private String userId;
        private String userName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

}
