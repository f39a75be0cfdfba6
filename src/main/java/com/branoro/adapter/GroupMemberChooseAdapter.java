/*
 * Holds the users chosen so far (UserIdentifierInfo) for a RecyclerView and shows each one with an
 * avatar and a display name. Names come from OrganizationUserDao on a user's first bind and are
 * then kept in userCache, so later binds skip the lookup. setUsers and clearUsers change the list
 * without notifying the RecyclerView, so the caller must notify it after either call. Taps on a
 * row go to the OnItemClickListener with the row's position at tap time.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberChooseAdapter extends RecyclerView.Adapter {

    Context context;
    LayoutInflater inflater;
    private List<UserIdentifierInfo> selectedUsers;
    /**
     * Lookups use UserIdentifierInfo's equals and hashCode. Entries are kept across setUsers and
     * clearUsers.
     */
    private Map<UserIdentifierInfo, OrganizationUser> userCache;
    private OnItemClickListener itemClickListener;

    public GroupMemberChooseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedUsers = new ArrayList<>();
        userCache = new HashMap<>();
    }

    /**
     * Copies the given users into the adapter's own list; null simply empties it.
     */
    public void setUsers(Collection<UserIdentifierInfo> users) {
        selectedUsers.clear();
        if (users != null) {
            selectedUsers.addAll(users);
        }
    }

    public void clearUsers() {
        selectedUsers.clear();
    }

    /**
     * Returns the live internal list, so edits by the caller change what the adapter shows.
     */
    public List<UserIdentifierInfo> getUsers() {
        return selectedUsers;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_chooser_item, null);
        return new ViewHolder(view);
    }

    public void bindItemView(final ViewHolder holder, int position) {
        UserIdentifierInfo info = selectedUsers.get(position);

        if (null != info) {
            // On a cache miss, the DAO is queried by account and app key and the result is cached
            // before its name is shown. A hit reads the name from the cached user.
            if (!userCache.containsKey(info)) {
                OrganizationUser user = OrganizationUserDao.getInstance().
                        searchUserByUid(info.getAccount(), info.getAppKey());
                userCache.put(info, user);
                holder.name.setText(user.getCn());
            } else {
                holder.name.setText(userCache.get(info).getCn());
            }
            GlideUtil.createContactHead(context, holder.avatar, info.getAccount());
        }
    }

    @Override
    public int getItemCount() {
        return selectedUsers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindItemView((ViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        View deleteView;

        public ViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(com.branoro.wrap.R.id.icon_iv);
            name = (TextView) view.findViewById(com.branoro.wrap.R.id.name_tv);
            deleteView = view.findViewById(R.id.del);
            // The listener is read at tap time, so setting it after the holders exist still takes
            // effect; getPosition gives the holder's position at that moment.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getPosition());
                    }
                }
            });
        }
    }
}
