/*
 * Binds a list of SessionInfo rows to RecyclerView items and reports row taps, pin taps and remove
 * taps to one OnSessionClickListener. The owner pushes the rows and a sid-to-unread map together
 * through setData, replaces single rows with updateItem and finds rows with getPositionBySid.
 * Binding reads the rows, the unread map and each sid's receive mode from SettingBean. Ids are
 * derived from the sid so they stay stable, and a connection state dims every head when it
 * changes.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.SessionAdapterHolder;
import com.branoro.bean.SettingBean;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.bean.SessionBean;
import com.branoro.model.SessionInfo;
import com.branoro.type.SessionInitExtraType;
import com.branoro.type.SessionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the session list (SessionFragment): head, name, last message text or draft, time,
 * unread count, mute mark, and a swipe menu to pin or remove the session.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapterHolder> {

    /**
     * Callbacks receive the SessionInfo bound to the row, not its position.
     */
    public interface OnSessionClickListener {
        void onItemClick(SessionInfo session);

        void onStickTopClick(SessionInfo session);

        void onRemoveClick(SessionInfo session);
    }

    private final List<SessionInfo> data = new ArrayList<>();
    /**
     * Keyed by sid; a sid absent from the map counts as zero unread.
     */
    private Map<String, Integer> unreadCounts = new HashMap<>();
    /**
     * Connection state of the list: 1 connecting or connected, 2 disconnected (heads are dimmed).
     */
    private int state = 1;
    private OnSessionClickListener listener;

    public SessionAdapter() {
        // Stable ids let the RecyclerView match rows across full refreshes by getItemId rather
        // than by position.
        setHasStableIds(true);
    }

    @Override
    public SessionAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_list_item, parent, false);
        return new SessionAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(final SessionAdapterHolder holder, int position) {
        final SessionInfo session = data.get(position);
        holder.resetViews();
        String name = session.getName();
        // A session without a name falls back to its uid as title.
        holder.titleView.setText(TextUtils.isEmpty(name) ? session.getUid() : name);

        holder.draft = session.getDrafts();
        // An @ mention outranks a draft for the remark label, so at most one of the two labels is
        // shown.
        if (session.isHasAt()) {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(R.string.session_remark_at);
        } else if (!TextUtils.isEmpty(holder.draft)) {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(R.string.session_remark_draft);
        } else {
            holder.remarkView.setVisibility(View.GONE);
        }
        String extra = session.getExtra();
        // The subtitle prefers the draft; extra is shown only when it is not one of the local
        // values SessionInitExtraType recognises.
        if (!TextUtils.isEmpty(holder.draft)) {
            holder.subtitleView.setText(holder.draft);
        } else if (!SessionInitExtraType.inLocalExtra(extra) && extra != null) {
            holder.subtitleView.setText(extra);
        }
        // A last time of 0 or less leaves the date unset.
        if (session.getLast() > 0) {
            holder.dateView.setText(TimeUtil.transformMessageTime(holder.itemView.getContext(), session.getLast()));
        }

        // Heads load only for a chat with a uid or a group whose sid is not SID_GROUP_AID; a group
        // whose TeamInfo is not found still gets a group head, with null head info.
        if (session.getType() == SessionType.CHAT && !TextUtils.isEmpty(session.getUid())) {
            GlideUtil.createContactHead(holder.iconView.getContext(), holder.iconView, session.getUid());
        } else if (session.getType() == SessionType.GROUP_CHAT && !TextUtils.isEmpty(session.getSid())
                && !SessionBean.SID_GROUP_AID.equals(session.getSid())) {
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(session.getSid());
            GlideUtil.createGroupHead(holder.iconView.getContext(), holder.iconView,
                    teamInfo == null ? null : teamInfo.getHeadinfo());
        }
        // In state 2 every head is drawn at half opacity.
        holder.iconView.setAlpha(state == 2 ? 0.5f : 1f);

        // A session without a sid counts as not muted.
        boolean muted = session.getSid() != null
                && SettingBean.getInstance().getRecMode(session.getSid()) == SettingBean.REC_MODE_MUTE;
        holder.muteIcon.setVisibility(muted ? View.VISIBLE : View.GONE);
        int unread = getUnread(session.getSid());
        // Muted sessions never show a number, only the new-message mark when they have unread
        // messages; counts above 99 show as "99+", e.g. 150 gives "99+" and 42 gives "42".
        if (unread > 0 && !muted) {
            holder.timesView.setVisibility(View.VISIBLE);
            holder.timesView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.newMsgView.setVisibility(View.GONE);
        } else {
            holder.timesView.setVisibility(View.GONE);
            holder.newMsgView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }

        // A pinned row is marked through the selected state, and the swipe button text switches
        // between pin and unpin.
        holder.contentView.setSelected(session.isTop());
        holder.stickyTopView.setText(session.isTop() ? R.string.session_cancel_stick_top : R.string.session_stick_top);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(session);
                }
            }
        });
        holder.stickyTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed first and the listener told afterwards; with no
                // listener the tap only closes the menu.
                holder.swipeLayout.close();
                if (listener != null) {
                    listener.onStickTopClick(session);
                }
            }
        });
        holder.uninstallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeLayout.close();
                if (listener != null) {
                    listener.onRemoveClick(session);
                }
            }
        });
        // Only the last row hides its divider.
        holder.dividerView.setVisibility(position == data.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        SessionInfo session = data.get(position);
        // A row without a sid uses its position as id; any other row uses the sid's hash, so the
        // same sid keeps its id after a refresh.
        return session.getSid() == null ? position : session.getSid().hashCode();
    }

    public void setOnSessionClickListener(OnSessionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows and the unread counts (by sid) in one go.
     */
    public void setData(List<SessionInfo> sessions, Map<String, Integer> unreadCounts) {
        data.clear();
        if (sessions != null) {
            // The rows are copied into the adapter's own list, so later changes to the passed list
            // do not show here; null leaves the list empty.
            data.addAll(sessions);
        }
        // The passed map is kept itself, not copied; null becomes an empty map so getUnread always
        // has a map to read.
        this.unreadCounts = unreadCounts == null ? new HashMap<String, Integer>() : unreadCounts;
        notifyDataSetChanged();
    }

    public List<SessionInfo> getData() {
        // Returns the live backing list, so changes made through it are not announced to the
        // RecyclerView.
        return data;
    }

    public SessionInfo getItem(int position) {
        return data.get(position);
    }

    /**
     * Position of the session with this sid, or null when it is not listed.
     */
    public Integer getPositionBySid(String sid) {
        // Linear scan where the first match wins for duplicate sids; a null sid matches the first
        // row whose sid is null.
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getSid(), sid)) {
                return i;
            }
        }
        return null;
    }

    public void updateItem(int position, SessionInfo session) {
        // The position must already exist: this replaces a row and never inserts one.
        data.set(position, session);
        notifyItemChanged(position);
    }

    public int getUnread(String sid) {
        Integer count = unreadCounts.get(sid);
        return count == null ? 0 : count;
    }

    /**
     * Sum of the unread counts of the listed sessions that are not muted.
     */
    public int getTotalUnread() {
        // Example: sids a with 3 unread, b with 5 but muted, and c absent from the map give 3;
        // rows without a sid are skipped.
        int total = 0;
        for (SessionInfo session : data) {
            if (session.getSid() != null
                    && SettingBean.getInstance().getRecMode(session.getSid()) != SettingBean.REC_MODE_MUTE) {
                total += getUnread(session.getSid());
            }
        }
        return total;
    }

    public void setState(int state) {
        // Every row is rebound only on an actual change, since the state affects every head.
        if (this.state != state) {
            this.state = state;
            notifyDataSetChanged();
        }
    }

    public int getState() {
        return state;
    }
}
