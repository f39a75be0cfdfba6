/*
 * Shows call records in a RecyclerView, one row per CallMessage. bindRecord works out the
 * direction by comparing the sender id with the current user's uid. It then picks the name, avatar
 * and label by the session type SidManager reports: group chat, contact, or any other type. The
 * application used for nickname lookup is captured in createRecordHolder, which runs before any
 * bind. Row taps go to one GroupMemberClick listener along with the position and the record.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.CallRecordHolder;
import com.branoro.bean.CallBean;
import com.branoro.bean.SessionBean;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.widget.GroupDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CallRecordAdapter extends RecyclerView.Adapter {
    private List<CallMessage> records = new ArrayList<>();
    private GroupMemberClick groupMemberClickListener;
    /**
     * Looked up once, when the adapter is constructed.
     */
    private SidManager sidManager = MIMClient.getManager(SidManager.class);
    //获取昵称
    private ConnectApplication app;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((CallRecordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    public CallRecordHolder createRecordHolder(ViewGroup parent, int viewType) {
        // Captured here so bindRecord can call getNickName on the application.
        app = (ConnectApplication) parent.getContext().getApplicationContext();
        return new CallRecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_call_record, parent, false));
    }

    public void bindRecord(CallRecordHolder holder, final int position) {
        final CallMessage callMessage = records.get(position);
        String name = "";
        // Incoming records (sender is not the current user) show the sender, and their state and
        // name views are disabled. Outgoing records show the recipient.
        boolean incoming = !TextUtils.equals(callMessage.getFId(), MapSDK.getUid());
        if (incoming) {
            holder.state.setEnabled(false);
            holder.name.setEnabled(false);
            name = callMessage.getFId();
        } else {
            holder.state.setEnabled(true);
            holder.name.setEnabled(true);
            name = callMessage.getToId();
        }
        String time = TimeUtil.timeTransform(holder.itemView.getContext(),callMessage.getTimestamp());
        holder.datetime.setText(time);
        // Only the last row gets a full-width divider; all other rows get BEGIN.
        if (position == getItemCount() - 1) {
            holder.type = GroupDividerItemDecoration.DividerType.FULL;
        } else {
            holder.type = GroupDividerItemDecoration.DividerType.BEGIN;
        }
        // Group calls show the team's avatar and name, from SessionBean. If the team is not found,
        // the name is "Unknown" and the head info is null. The call label is cleared.
        if (sidManager.getType(callMessage.getSId()) == SidType.GROUPCHAT) {
            TeamInfo team = SessionBean.getInstance().getTeamInfo(callMessage.getSId());
            GlideUtil.createGroupHead(holder.itemView.getContext(), holder.head, team == null?null:team.getHeadinfo());
            holder.name.setText(team == null ? "Unknown": team.getName());
            holder.call_state.setText("");
        } else if (sidManager.getType(callMessage.getSId()) == SidType.CONTACT) {
            holder.call_state.setText(String.format("(%s)",holder.itemView.getContext().getString(R.string.number_action_network_call)));
            holder.name.setText(app.getNickName(name,CallBean.CALLBEAN_S_APPKEY));
            GlideUtil.createContactHead(holder.itemView.getContext(), holder.head, name);
        } else{
            holder.call_state.setText(String.format("(%s)",holder.itemView.getContext().getString(R.string.number_action_special_call)));
            holder.head.setImageDrawable(null);
            String fName = callMessage.getFName();
            String tel = callMessage.getTel();
            if(TextUtils.isEmpty(fName)){
                holder.name.setText(tel);
            }else{
                holder.name.setText(fName);
            }
        }
        holder.call_relayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMemberClickListener != null) {
                    // The position is the one captured when this row was bound.
                    groupMemberClickListener.onMemberClick(position,callMessage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setRecords(List<CallMessage> records) {
        // Keeps the caller's list reference and redraws all rows.
        this.records = records;
        notifyDataSetChanged();
    }

    public void setGroupMemberClickListener(GroupMemberClick groupMemberClickListener) {
        this.groupMemberClickListener = groupMemberClickListener;
    }

    public interface GroupMemberClick {
        void onMemberClick(int position,CallMessage callMessage);
    }
}
