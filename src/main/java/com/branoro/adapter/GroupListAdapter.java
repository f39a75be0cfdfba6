/*
 * Lists the current user's groups (TeamInfo) in a swipeable list with sticky headers, split into
 * groups the user owns and groups the user joined by comparing each team's owner with
 * MapSDK.getUid(). generateView inflates a row and stores a holder in its tag; fillValues later
 * fills that row with the name, avatar, member count and the label of the swipe action. Tapping
 * the swipe action asks for confirmation, then dissolves the group for its owner or leaves it for
 * anyone else. Either way the GroupChatManager call runs as a background task. getHeaderId and
 * getHeaderView apply the same owner test, so header grouping and header text agree.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.wrap.R;
import com.rockerhieu.emojicon.EmojiconTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupListAdapter extends ListDataAdapter<TeamInfo> implements StickyListHeadersAdapter {


    LayoutInflater inflater;
    Context context;
    private GroupChatManager chatManager;
    /**
     * Optional; while it is null, taps on a row's item layout do nothing.
     */
    private MyOnItemClickListenter listener;

    public GroupListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        chatManager = MIMClient.getManager(GroupChatManager.class);
    }

    /**
     * The same swipe view id is used for every row, whatever the position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        GroupItemViewHolder viewHodler = new GroupItemViewHolder();
        // With a null root, layout params declared on the row's root element are not taken from a
        // parent.
        View view = inflater.inflate(com.branoro.connect.R.layout.view_group_list_item, null);
        viewHodler.icon = (ImageView) view.findViewById(R.id.icon_iv);
        viewHodler.name = (TextView) view.findViewById(R.id.name_tv);
        viewHodler.message = (EmojiconTextView) view.findViewById(com.branoro.connect.R.id.message_tv);
        viewHodler.deleteLayout = view.findViewById(com.branoro.connect.R.id.del_layout);
        viewHodler.itemLayout = view.findViewById(com.branoro.connect.R.id.rl_group_item);
        viewHodler.operateView = (TextView) view.findViewById(com.branoro.connect.R.id.tv_group_operate);
        view.setTag(viewHodler);

        return view;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // Depends on the holder that generateView put in the tag, so fillValues only works on
        // views made by generateView.
        GroupItemViewHolder viewHodler = (GroupItemViewHolder) convertView.getTag();

        final TeamInfo team = getItem(position);

        if (null != team) {
            viewHodler.name.setText(team.getName());
            GlideUtil.createGroupHead(context, viewHodler.icon, team.getHeadinfo());
            Integer members = team.getMember_num();
            // Ownership decides both the swipe label here and which confirmation and manager call
            // the swipe action triggers below.
            if (team.getOwner().equals(MapSDK.getUid())) {
                viewHodler.operateView.setText(context.getString(com.branoro.connect.R.string.group_destroy));
            } else {
                viewHodler.operateView.setText(context.getString(com.branoro.connect.R.string.group_quiet));
            }
            if (members != null && members > 0) {
                // Shows, for example, 5 members as "5人"; a null or zero count hides the line
                // instead.
                viewHodler.message.setText(members + "人");
                viewHodler.message.setVisibility(View.VISIBLE);
            } else {
                viewHodler.message.setVisibility(View.GONE);
            }

            // The team is captured when the row is filled; a recycled row gets a new listener on
            // its next fill, so the click always acts on the team currently shown.
            viewHodler.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAllItems();

                    if (team.getOwner().equals(MapSDK.getUid()))
                        new AlertDialog.Builder(context).setMessage(com.branoro.connect.R.string.warning_destroy_group)
                                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissGroup(team.getTeam_id());
                                    }
                                }).setNegativeButton(com.melletix.k9.R.string.cancel, null).show();
                    else
                        new AlertDialog.Builder(context).setMessage(com.branoro.connect.R.string.warning_quit_group)
                                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        leaveGroup(team.getTeam_id());
                                    }
                                }).setNegativeButton(com.melletix.k9.R.string.cancel, null).show();
                }
            });
            // Reports the position captured at fill time, which matches the row as long as the
            // data has not changed since the last fill.
            viewHodler.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }

    }

    /**
     * Runs leaveTeam off the UI thread with the current uid; the outcome is not read here, and the
     * adapter's items are not changed by this call.
     */
    void leaveGroup(final String teamId) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                chatManager.leaveTeam(teamId, MapSDK.getUid());
            }
        });
    }

    /**
     * Same pattern as leaveGroup, but calls dismissTeam for a group the current user owns.
     */
    void dismissGroup(final String teamId) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                chatManager.dismissTeam(teamId, MapSDK.getUid());
            }
        });
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        GroupHeaderViewHolder holder;
        if (convertView == null) {
            holder = new GroupHeaderViewHolder();
            convertView = inflater.inflate(
                    com.branoro.connect.R.layout.view_group_item_header, parent, false);
            holder.indexView = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (GroupHeaderViewHolder) convertView.getTag();
        }
        // A null item leaves the header text as the recycled view had it.
        TeamInfo groupSortModel = getItem(position);
        if (groupSortModel != null) {
            if (groupSortModel.getOwner().equals(MapSDK.getUid()))
                holder.indexView.setText(com.branoro.connect.R.string.mc_my_created_group);
            else
                holder.indexView.setText(com.branoro.connect.R.string.mc_my_joined_group);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        TeamInfo groupSortModel = getItem(position);
        // Returns 0 for owned teams and 1 for all others, including a null item. The sticky list
        // merges consecutive rows with the same id under one header, so owned teams need to be
        // adjacent to get a single "created" header.
        if (groupSortModel != null && groupSortModel.getOwner().equals(MapSDK.getUid()))
            return 0;
        return 1;
    }

    public void setOnItemClickListener(MyOnItemClickListenter listener) {
        this.listener = listener;
    }

    public interface MyOnItemClickListenter {
        void onItemClick(View view, int position);
    }

    static class GroupItemViewHolder {
        ImageView icon;
        TextView name;
        EmojiconTextView message;
        View deleteLayout, itemLayout;
        TextView operateView;
    }

    static class GroupHeaderViewHolder {
        TextView indexView;
    }

}
