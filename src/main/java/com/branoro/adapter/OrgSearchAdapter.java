/*
 * Lists organization users from a search, one ContactItemHolder row each, showing the name, an
 * optional department, an avatar, and chat and call buttons. The chat button derives a session id
 * from SidManager using the user's uid and the current last uid, then opens ChatActivity for that
 * session. The call button passes the mobile and telephone numbers to SystemBean together with the
 * activity given through setActivity. The user list is held by reference, and callers must notify
 * the adapter after setUsers or clearUsers.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.adapter.holder.ContactItemHolder;
import com.branoro.bean.SystemBean;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.model.OrganizationUser;

import java.util.List;

/**
 * 搜索人员适配器
 */
public class OrgSearchAdapter extends RecyclerView.Adapter {

    private Context context;

    private AppCompatActivity activity;
    private SidManager sidManager;
    private LayoutInflater inflater;
    private List<OrganizationUser> users;
    private OnItemClickListener itemClickListener;

    public OrgSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sidManager = MIMClient.getManager(SidManager.class);
    }

    public ContactItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(ContactItemHolder.layoutId, parent, false);
        ContactItemHolder holder = new ContactItemHolder(view);
        return holder;
    }

    /**
     * The department line is hidden when empty, so the row shows the name alone. A null user
     * leaves the recycled row as it was.
     */
    public void bindItemHolder(final ContactItemHolder holder, int position) {
        final OrganizationUser user = getUser(position);
        if (user != null) {
            holder.titleView.setText(user.getCn());
            String departmentname = user.getDepartmentname();
            if (!TextUtils.isEmpty(departmentname)) {
                holder.subtitleView.setText(departmentname);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            holder.actionView.setVisibility(View.VISIBLE);
            GlideUtil.createContactHead(context, holder.headImage, user.getUid());

            holder.chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session id is computed at click time rather than at bind time, so it
                    // uses the last uid current when tapped.
                    String sId = sidManager.getChatSid(user.getUid(), ConnectApplication.getInstance().getLastUid());
                    ChatActivity.intent(context)
                            .sid(sId)
                            .uid(user.getUid())
                            .name(user.getCn())
                            .start();
                }
            });

            holder.telView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setActivity must be called before the first tap, because the activity is
                    // read only when the call button is clicked.
                    SystemBean.getInstance().goToCall(activity, user.getMobile(), user.getTelephonenumber());
                }
            });

            // The row click is attached only if a listener exists at bind time. Set the listener
            // before rows are bound; a row bound earlier keeps whatever click handler it already
            // had.
            if (itemClickListener != null) {
                holder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(user, holder.containerView);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ContactItemHolder) holder, position);
    }

    private OrganizationUser getUser(int position) {
        return users.get(position);
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Empties the caller's list in place, so other holders of that list see it emptied too. The
     * view is not notified.
     */
    public void clearUsers() {
        if (users != null) {
            this.users.clear();
        }
    }

    public void setUsers(List<OrganizationUser> users) {
        this.users = users;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(OrganizationUser user, View containerView);
    }
}
