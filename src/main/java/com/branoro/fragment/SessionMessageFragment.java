/*
 * Shows the session list under a search header and a connection tips row, and reacts to IM events.
 * createHeaderAdapter stacks the tips adapter and the inherited session adapter below the search
 * layout. AuthEvent then drives handleAuthType, which toggles that tips row and the parent
 * MessageFragment's loading view. Join-request results arrive on a background thread and rewrite
 * the matching stored request messages before posting RefreshGroupNoticeEvent. Session queries and
 * upserts mark the group_aid session as having an @ mention when any session from queryForShow(1)
 * has one.
 */
package com.branoro.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.events.RefreshGroupNoticeEvent;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.PassTeamApplyEvent;
import com.branoro.im.sdk.events.RejectTeamApplyEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.SessionInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionMessageFragment extends SessionTeamFragment {

    /**
     * Built in createHeaderAdapter; until then it is null and handleAuthType drops every auth
     * state.
     */
    TextView tipsView;
    private HeaderAdapter.HeaderViewAdapter headerViewAdapter;

    /**
     * The returned adapter puts the tips row, through headerViewAdapter, before the inherited
     * session adapter, all under the search header layout; tapping that header opens
     * SearchActivity with 1 as its third argument.
     */
    @Override
    protected HeaderAdapter createHeaderAdapter() {
        tipsView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_common_connect_tips, recyclerView, false);
        headerViewAdapter = new HeaderAdapter.HeaderViewAdapter(tipsView);
        // The tips row stays hidden until an error state arrives in handleAuthType.
        headerViewAdapter.setVisible(false);

        // 添加网络异常通知
        HeaderAdapter adapter = new HeaderAdapter(R.layout.view_mc_gray_common_search,
                new RecyclerView.Adapter[]{headerViewAdapter, this.adapter});
        // 设置点击开始搜索
        adapter.setOnItemClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                SearchActivity.start(SessionMessageFragment.this.getActivity(), null, 1, null);
            }
        });
        return adapter;
    }

    /**
     * Ignored while the fragment is stopped or the event carries no team; otherwise the team is
     * cached first and a chat opens with the team id as both sid and teamId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        if (!stopped && event.getData() != null) {
            SessionBean.getInstance().cacheTeamInfo(event.getData());
            ChatActivity.intent(mActivity).sid(event.getData().getTeam_id()).name(event.getData()
                    .getName()).teamId(event.getData().getTeam_id()).start();
        }
    }

    /**
     * Sticky, so the latest AuthEvent posted before registration is delivered on registering and
     * the tips row reflects the current connection state at once.
     */
    @Subscribe(priority = 4, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent event) {
        handleAuthType(event.getAuthType());
    }

    /**
     * 监听入群申请通过的结果，更新对应的入群申请消息
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PassTeamApplyEvent event) {
        markApply(event.getResultType(), event.getFrom(), event.getOperator(), event.getTeamId(), "1", "2");
    }

    /**
     * 监听入群申请被拒绝的结果: the reject notice's sender is the applicant, its "from" (applyId
     * here) the one who declined.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RejectTeamApplyEvent event) {
        markApply(event.getResultType(), event.getFrom(), event.getApplyId(), event.getTeamId(), "3", "4");
    }

    /**
     * Runs on the EventBus background thread. from selects stored messages by fId, teamId picks
     * the request among them, and operator chooses between mine and other. Example: a passed
     * request from user A for team T, approved by the current user, finds Message rows with fId A
     * and subType 2 whose body team_id is T, and sets their local extra to
     * {"applyTeamResult":"1"}.
     */
    private void markApply(ResultType resultType, String from, String operator, String teamId, String mine, String other) {
        // Failed results change nothing.
        if(resultType == ResultType.SUCCESS) {
            // 处理入群申请成功
            Cursor cursor = IMSQLiteOpenHelper.getHelper().getWritableDatabase().query("Message", null, "fId = ? and " +
                    "subType = ?", new String[]{from, "2"}, null, null, null);
            if(cursor != null){
                // Every subType 2 row from this sender is checked, because the team_id inside the
                // body decides which one matches.
                while (cursor.moveToNext()){
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    if(!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String team_id = jsonObject.optString("team_id");
                            if (team_id.equals(teamId)) {
                                // 更新这对象
                                IMMessage message = new IMMessage();
                                // The row is read into a fresh IMMessage so update writes the
                                // whole message back with the new local extra.
                                message = messageManager.parseCursor(cursor, message);
                                // 操作人是否为自己，结果值有所差别
                                Map<String, String> map = new HashMap<>();
                                // mine ("1", "3") only when the current user is the operator; an
                                // empty or different operator gives other ("2", "4"). Stored as
                                // local extra JSON, e.g. {"applyTeamResult":"1"}.
                                if(!TextUtils.isEmpty(operator) && TextUtils.equals(operator, MapSDK.getUid())){
                                    map.put("applyTeamResult", mine);
                                } else {
                                    map.put("applyTeamResult", other);
                                }
                                message.setMsgLocalExt(new Gson().toJson(map));
                                // The refresh event after this is posted once for each updated
                                // row, so several matching rows give several refreshes.
                                messageManager.update(message);
                                // 刷新列表页面的入群申请
                                EventBus.getDefault().post(new RefreshGroupNoticeEvent());
                            }
                        } catch (JSONException | SQLException e) {
                            // A bad body or a failed update is printed, and the loop goes on to
                            // the next row.
                            e.printStackTrace();
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Does nothing for a null state or before the header exists. Each branch sets the tips row,
     * the value passed to adapter.setState and the parent's loading view; states that reach
     * default leave the screen as it is.
     */
    private void handleAuthType(AuthType authType) {
        if (tipsView != null && authType != null) {
            MLog.d(String.format("SessionFragment#AuthType: %s", authType.name()));
            switch (authType) {

                // Disconnected, login failed or network error: the tips row shows failedIcon at
                // its start with netUnavailableText, state 2 is set and the loading view is
                // hidden.
                case DISCONNECT:
                case LOGIN_FAILED:
                case NETWORK_ERROR:
                    headerViewAdapter.setVisible(true);
                    adapter.setState(2);
                    tipsView.setCompoundDrawablesWithIntrinsicBounds(failedIcon,
                            null, null, null);
                    tipsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    tipsView.setText(netUnavailableText);
                    tipsView.setVisibility(View.VISIBLE);
                    // This fragment must sit inside a MessageFragment for this cast and the next
                    // call to succeed.
                    MessageFragment parent = (MessageFragment) getParentFragment();
                    parent.getSessionLoading().setVisibility(View.GONE);
                    break;

                // Still connecting or retrying: the tips row is hidden, state 1 is set and the
                // parent's loading view is shown.
                case CONNECT_FAILED:
                case CONNECTING:
                case CONNECTED:
                case TIMEOUT:
                    headerViewAdapter.setVisible(false);
                    adapter.setState(1);
                    tipsView.setVisibility(View.GONE);
                    parent = (MessageFragment) getParentFragment();
                    parent.getSessionLoading().setVisibility(View.VISIBLE);
                    break;

                // Logged in: the tips row and the loading view are both hidden, and state 1 is
                // set.
                case LOGIN_SUCCESS:
                    headerViewAdapter.setVisible(false);
                    tipsView.setVisibility(View.GONE);
                    adapter.setState(1);
                    parent = (MessageFragment) getParentFragment();
                    parent.getSessionLoading().setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected boolean isAidTypeChanged(SessionInfo session) {
        return super.isAidTypeChanged(session);
    }

    /**
     * Reads sessions with queryForShow(0) and passes the group_aid entry to updateHasAtStatus; if
     * that read throws SQLException, the parent's querySessions result is returned instead,
     * without this marking.
     */
    @Override
    protected List<SessionInfo> querySessions() {
        List<SessionInfo> sessions = null;
        try {
            sessions = SessionBean.getInstance().queryForShow(0);
            for (SessionInfo sessionInfo : sessions) {
                if(TextUtils.equals(sessionInfo.getSid(), "group_aid")){
                    updateHasAtStatus(sessionInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            sessions = super.querySessions();
        }
        return sessions;
    }

    /**
     * Gives a group_aid session its @ flag before the parent stores or shows it; other sessions
     * pass through unchanged.
     */
    @Override
    protected void upsertSession(SessionInfo session) {
        if(session != null && TextUtils.equals(session.getSid(), "group_aid")){
            updateHasAtStatus(session);
        }
        super.upsertSession(session);
    }

    /**
     * Sets hasAt to true as soon as one session from queryForShow(1) has it. It never sets false,
     * so a session already flagged stays flagged. Any exception is printed and leaves the flag as
     * it was.
     */
    private void updateHasAtStatus(SessionInfo session) {
        try {
            List<SessionInfo> sessionsWithAt = SessionBean.getInstance().queryForShow(1);
            for (SessionInfo sessionWithAt : sessionsWithAt){
                if(sessionWithAt.isHasAt()) {
                    session.setHasAt(true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
