/*
 * Shows one group by its sid and lets the user open its chat or apply to join. afterView tries the
 * local team record first; if it is missing, afterRegister asks the server, and a matching
 * GetTeamInfoEvent stores the answer through refreshTeamInfo. teamInfo is the shared state that
 * clickApply, jumpToChatActivity and the join events all read. A TeamJoinEvent for this team opens
 * the chat and closes the screen. A successful apply to a "needVerify" team tells the user to wait
 * and also closes it.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ToastBean;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;

import java.sql.SQLException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupJoinActivity extends McBaseActivity implements View.OnClickListener {
    @BindView(R.id.img_group_head)
    ImageView img_group_head;
    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.start_to_groupchat)
            Button start_to_groupchat;
    @BindView(R.id.quit_or_apply)
    Button quit_or_apply;
    String sid;
    String name;
    GroupChatManager groupChatManager;
    private TeamInfo teamInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);
        ButterKnife.bind(this);
        sid=getIntent().getStringExtra("sid");
        name=getIntent().getStringExtra("name");
        afterView();
    }
    /**
     * The local record is tried first. If it is missing or the query throws, teamInfo stays null
     * and afterRegister asks the server instead. The "start chat" button appears only when the
     * team was found locally.
     */
    void afterView(){

        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        try {
            teamInfo = groupChatManager.getTeamInfoLocal(sid);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (teamInfo != null) {
                start_to_groupchat.setVisibility(View.VISIBLE);
                GlideUtil.createGroupHead(getApplication(), img_group_head, teamInfo.getHeadinfo());
                tv_group_name.setText(teamInfo.getName());
            }
        }
        start_to_groupchat.setOnClickListener(this);
        quit_or_apply.setOnClickListener(this);
    }

    /** The server is asked once this screen listens (onStart), so its answer can't come first. */
    @Override
    protected void afterRegister() {
        if (teamInfo == null) {
            groupChatManager.getTeamInfo(sid, MapSDK.getUid());
        }
    }
    /**
     * Does nothing until teamInfo is known. "noVerify" and "needVerify" both send applyTeam with
     * an empty message, "rejectAll" only shows a toast, and any other mode does nothing.
     */
    void clickApply(){
        if(teamInfo!=null) {
            switch (teamInfo
                    .getJoin_mode()) {
                case "noVerify":
                    groupChatManager.applyTeam(sid, MapSDK.getUid(), "");
                    break;
                case "needVerify":
                    groupChatManager.applyTeam(sid, MapSDK.getUid(), "");
                    break;
                case "rejectAll":
                    ToastBean.getInstance().showToast(getString(R.string.mc_join_group_reject_all));
                    break;
            }
        }
    }
    /**
     * Uses the team id as both sid and uid of the chat. It reads teamInfo directly; the button
     * that calls it is made visible only when the local record was found.
     */
    void jumpToChatActivity() {
       ChatActivity.intent(this).sid(teamInfo.getTeam_id()).name(teamInfo.getName()).uid(teamInfo.getTeam_id()).start();
    }
    @Override
    public void onClick(View v) {
        // Routes both buttons through this one listener by view id.
        switch (v.getId()) {
            case R.id.quit_or_apply:
                clickApply();
                break;
            case R.id.start_to_groupchat:
                jumpToChatActivity();
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamInfoEvent event) {
        if (event.getResult() == ResultType.SUCCESS) {
            // Only answers for this sid are applied; a failed answer for any team shows a toast.
            if (event.getTeamInfo().getTeam_id().equals(sid)) {
                refreshTeamInfo(event.getTeamInfo());
            }
        } else {
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_info_failed);
        }
    }
    /**
     * Storing the team here is what lets clickApply and the join events act; it also reveals the
     * apply button.
     */
    void  refreshTeamInfo(TeamInfo teamInfo) {
        this.teamInfo=teamInfo;
            quit_or_apply.setVisibility(View.VISIBLE);
            GlideUtil.createGroupHead(getApplication(), img_group_head, teamInfo.getHeadinfo());
            tv_group_name.setText(teamInfo.getName());

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamJoinEvent event) {
        // Only a join of the team shown here opens its chat, using the event's team data, and
        // closes this screen.
        if (teamInfo != null && event.getTeamInfo().getTeam_id().equals(teamInfo.getTeam_id())) {
            ToastBean.getInstance().showToast(getString(R.string.mc_join_group_success));
           ChatActivity.intent(this).sid(event.getTeamInfo().getTeam_id()).name(event.getTeamInfo().getName()).uid(event.getTeamInfo().getTeam_id()).start();
            finish();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApplyTeamEvent event) {
        // A failure shows a toast. A success closes the screen only when this team needs
        // verification and the ids match; otherwise nothing happens here.
        if (event.getResultType() == ResultType.FAIL) {
            ToastBean.getInstance().showToast(getString(R.string.mc_join_group_fail));
        } else {
            if (teamInfo != null && teamInfo.getJoin_mode().equals("needVerify")) {
                if (teamInfo.getTeam_id().equals(event.getTeamId())) {
                    ToastBean.getInstance().showToast(getString(R.string.mc_join_group_wait_checking));
                    finish();
                }
            }
        }
    }

}
