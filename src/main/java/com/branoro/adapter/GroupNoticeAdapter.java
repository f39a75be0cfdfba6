/*
 * Shows group notification messages in a RecyclerView, one row per IMMessage, choosing each row's
 * text, avatar and buttons by message subtype and by fields parsed from the JSON body.
 * onBindViewHolder delegates to bindNotice, which handles join applications itself and passes
 * every other subtype to bindGroupInfo for the team name and avatar. Sender users and team records
 * are looked up in the database and kept in two maps for later binds. Accept and reject taps go to
 * the OnActionListener with the row's message. A list must be supplied through setMessages before
 * addMessages can add to it.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.GroupNoticeHolder;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.model.OrganizationUser;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeAdapter extends RecyclerView.Adapter<GroupNoticeHolder> {

    private OnItemClickListener itemClickListener;

    private OnActionListener actionListener;

    private Context context;

    /**
     * Held by reference, so clearMessages and addMessages change the caller's list itself.
     */
    private List<IMMessage> messages;

    /**
     * userCache is keyed by sender uid and teamCache by the message timestamp and id as a string.
     * Neither is ever cleared here.
     */
    private HashMap<String, OrganizationUser> userCache;

    private HashMap<String, TeamInfo> teamCache;

    public GroupNoticeAdapter(Context context) {
        this.context = context;
        this.userCache = new HashMap<>();
        this.teamCache = new HashMap<>();
    }

    @Override
    public GroupNoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(GroupNoticeHolder holder, int position) {
        bindNotice(holder, position);
    }

    /**
     * Inflates against the parent with attachToRoot false, so the item layout params apply and the
     * RecyclerView attaches the row itself.
     */
    public GroupNoticeHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_group_notice_item, parent, false);
        return new GroupNoticeHolder(itemView);
    }

    public void bindNotice(GroupNoticeHolder holder, int position) {
        final IMMessage message = getMessage(position);
        if (message != null) {
            // A timestamp that prints as 13 digits is taken as milliseconds; any other length is
            // treated as seconds and scaled, so 1700000000 becomes 1700000000000.
            holder.timeView.setText(TimeUtil.formatDateMDHM(String.valueOf(message.getTimestamp()).length() == 13 ? message.getTimestamp() : message.getTimestamp() * 1000L));

            // Set for every subtype so recycled rows drop the accept and reject controls; the
            // application case below sets it again itself.
            holder.operationView.setVisibility(message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE ? View.VISIBLE : View.GONE);
            try {
                // A body that fails to parse skips the whole subtype switch, so the row keeps the
                // text and avatar its recycled view held. The click listeners below are still set.
                JSONObject contentObject = new JSONObject(message.getBody());


                switch (message.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                        String applyTeamResult = null;
                        // A stored local result means the application was already answered, so the
                        // accept and reject controls give way to a result label.
                        if (message.getMsgLocalExt() != null && !message.getMsgLocalExt().equals("")) {
                            applyTeamResult = new JSONObject(message.getMsgLocalExt()).optString("applyTeamResult");

                        }
                        if (applyTeamResult != null) {
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.operationView.setVisibility(View.GONE);
                            // Codes "1" to "4" pick the agree, other-agree, deny and other-deny
                            // strings; any other code leaves the label text as it was.
                            if (applyTeamResult.equals("1")) {
                                holder.actionButton.setText(R.string.mc_agree);
                            } else if (applyTeamResult.equals("2")) {
                                holder.actionButton.setText(R.string.mc_other_agree);
                            } else if (applyTeamResult.equals("3")) {
                                holder.actionButton.setText(R.string.mc_deny);
                            } else if (applyTeamResult.equals("4")) {
                                holder.actionButton.setText(R.string.mc_other_deny);
                            }
                        } else {
                            // With no stored result, the accept and reject controls stay visible
                            // and the result label is hidden.
                            holder.actionButton.setVisibility(View.GONE);
                            holder.operationView.setVisibility(View.VISIBLE);
                        }

                        holder.actionView.setText(context.getString(R.string.mc_apply_join) + contentObject.optString("teamname"));

                        String from = contentObject.optString("from");

                        String fromApp = contentObject.optString("fapp");

                        // Only the first bind for a sender queries OrganizationUserDao. A null
                        // result is cached too, so an unknown sender is not searched again.
                        if (!userCache.containsKey(from)) {
                            OrganizationUser organizationUser = OrganizationUserDao.getInstance().searchUserByUid(from, fromApp);
                            userCache.put(from, organizationUser);
                        }

                        holder.positionView.setVisibility(View.VISIBLE);
                        GlideUtil.createContactHead(context, holder.headImage, from);
                        OrganizationUser cachedUser = userCache.get(from);
                        // When no user record was found, the raw sender id is shown as the name
                        // and the position is left empty.
                        holder.nameView.setText(cachedUser != null ? cachedUser.getCn() : from);
                        holder.positionView.setText(cachedUser != null ? cachedUser.getPositionname() : "");

                        break;
                    case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                        String owner = contentObject.optString("owner");
                        // Compared with ConnectApplication's last uid to tell a group the user
                        // created from one they were added to.
                        if (owner != null && owner.equals(
                                ConnectApplication.getInstance().getLastUid())) {
                            holder.actionView.setText(R.string.message_you_have_create_group);

                        } else {
                            holder.actionView.setText(R.string.message_you_have_join_in_group);
                        }
                        bindGroupInfo(holder, message);
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                        holder.actionView.setText(R.string.mc_admin_deny_join);
                        bindGroupInfo(holder, message);
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                        holder.actionView.setText(R.string.mc_the_gorup_has_been_released);
                        bindGroupInfo(holder, message);
                        break;
                    case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                    case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
                        // optInt yields 0 when "reason" is absent, so only an explicit 1 selects
                        // the removed text. Every other value shows the left text, for both the
                        // leave and the remove subtype.
                        int reason = contentObject.optInt("reason");
                        if (reason == 1) {
                            holder.actionView.setText(R.string.message_you_have_be_removed_group);
                        } else {
                            holder.actionView.setText(R.string.message_you_have_leave_group);
                        }
                        bindGroupInfo(holder, message);
                        break;
                    default:
                        holder.actionView.setText(R.string.mc_group_notice_unknow);  //默认通知
                        bindGroupInfo(holder, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Listeners are set again on each bind so a recycled row reports its current message,
            // captured as the final local.
            holder.acceptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAccept(message);
                    }
                }
            });
            holder.rejectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onReject(message);
                    }
                }
            });

        }
    }

    /**
     * Called from bindNotice for every subtype except join applications. It rewrites the time,
     * then fills the team name and group avatar.
     */
    void bindGroupInfo(GroupNoticeHolder holder, IMMessage message) {
        // This sets the time again, with the same seconds scaling as bindNotice.
        holder.timeView.setText(TimeUtil.formatDateMDHM(String.valueOf(message.getTimestamp()).length() == 13 ? message.getTimestamp() : message.getTimestamp() * 1000L));

        // Team info is cached under the message timestamp and id. When the database has no row for
        // team_id, a fallback TeamInfo is built from the body, named from "name" for joins and
        // from "teamname" otherwise.
        String cacheKey = String.valueOf(message.getTimestamp()) + "_" + message.getMid();
        // A found or built TeamInfo is cached, so later binds of the same message skip both the
        // parse and the query.
        if (!teamCache.containsKey(cacheKey)) {
            try {
                JSONObject contentObject = new JSONObject(message.getBody());
                // Queries the ORMLite TeamInfo DAO by id, using the team_id string from the body.
                TeamInfo teamInfo = IMSQLiteOpenHelper.getHelper().<com.j256.ormlite.dao.Dao<TeamInfo, String>, TeamInfo>getDao(TeamInfo.class)
                        .queryForId(contentObject.optString("team_id"));
                if (teamInfo == null) {
                    teamInfo = new TeamInfo();
                    teamInfo.setTeam_id(contentObject.optString("team_id"));
                    if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_P2P_JOINED) {
                        teamInfo.setName(contentObject.optString("name"));
                    } else {
                        teamInfo.setName(contentObject.optString("teamname"));
                    }
                }
                teamCache.put(cacheKey, teamInfo);
            } catch (SQLException | JSONException e) {
                e.printStackTrace();
            }
        }
        String headinfo = teamCache.get(cacheKey).getHeadinfo();
        // A team without headinfo gets a group avatar keyed by the message id instead.
        if (headinfo != null) {
            GlideUtil.createGroupHead(context, holder.headImage, headinfo);
        } else {
            GlideUtil.createGroupHead(context, holder.headImage, message.getMid());
        }

        holder.nameView.setText(teamCache.get(cacheKey).getName());

        // Hidden here because only join-application rows show a position and a result label.
        holder.positionView.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);
    }

    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
    }

    /**
     * No change notification is sent here or in addMessages and clearMessages, so the RecyclerView
     * redraws only when the adapter is notified separately.
     */
    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
    }

    /**
     * Needs a list supplied by setMessages first. Null or empty input is ignored.
     */
    public void addMessages(List<IMMessage> messages) {
        if (messages != null && messages.size() > 0) {
            this.messages.addAll(messages);
        }
    }

    /**
     * No bounds check: position must lie within the current list size.
     */
    private IMMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound before setMessages.
        return messages != null ? messages.size() : 0;
    }

    public List<IMMessage> getMessages() {

        return messages != null ? messages : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, String id);
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the message of the row whose accept or reject control was tapped.
     */
    public interface OnActionListener {
        void onAccept(IMMessage message);

        void onReject(IMMessage message);
    }

}
