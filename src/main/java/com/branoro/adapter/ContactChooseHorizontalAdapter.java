/*
 * Shows chosen users (UserIdentifierInfo) as a horizontal RecyclerView strip of name cells with
 * delete buttons. A cell's name comes from nameCache when its account is cached. Otherwise it
 * comes from OrganizationUserDao by account and app key, falling back to the account itself, and
 * the result is cached so later binds skip the lookup. Delete-button visibility depends on
 * selection mode, hideSelected, showExcludedDelete and whether the item is in the excluded list.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ContactChooseHorizontalAdapter extends RecyclerView.Adapter {

    Context       context;
    LayoutInflater inflater;

    boolean selectionMode = false;
    boolean hideSelected = false;
    List<UserIdentifierInfo> items;
    private OnItemClickListener       itemClickListener;

    private List<UserIdentifierInfo> excluded;
    String action;
    boolean showExcludedDelete = false;
    /**
     * Maps account to display name; setNameCache swaps in another map, which lets several adapters
     * share one.
     */
    private HashMap<String, String> nameCache;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int  position) {
        bindItem((ViewHolder) holder , position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int  viewType) {
        return createHolder(parent , viewType);
    }

    public ContactChooseHorizontalAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        nameCache = new HashMap<>();
    }

    public HashMap<String, String> getNameCache() {
        return nameCache;
    }

    public void setNameCache(HashMap<String, String> nameCache) {
        this.nameCache = nameCache;
    }

    /**
     * Like addItem and removeItem this does not notify; clearItems is the only mutator here that
     * calls notifyDataSetChanged.
     */
    public void setItems(Collection<UserIdentifierInfo> newItems) {
        items.clear();
        if (newItems != null)
            items.addAll(newItems);
    }

    public void addItem(UserIdentifierInfo item) {
        if (item != null)
            items.add(item);
    }

    /**
     * Removes at most the first item whose account equals userId; an empty or null userId does
     * nothing.
     */
    public void removeItem(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            for (int i = 0; i < items.size(); i++) {
                if (userId.equals(items.get(i).getAccount())) {
                    items.remove(i);
                    break;
                }
            }
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }



    public List<UserIdentifierInfo> getItems() {
        return items;
    }

    public void setExcluded(List<UserIdentifierInfo> excluded) {
        this.excluded = excluded;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public  void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public  void setHideSelected(boolean hideSelected) {
        this.hideSelected = hideSelected;
    }

    /**
     * Only affects binding outside selection mode.
     */
    public  void setShowExcludedDelete(boolean showExcludedDelete) {
        this.showExcludedDelete = showExcludedDelete;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View      deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            icon         = (ImageView)itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
            name         = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
            deleteButton = itemView.findViewById(R.id.del);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is set.
                    if(itemClickListener != null) itemClickListener.onItemClick(v, getPosition());
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's root params are not applied.
        View view = inflater.inflate(R.layout.view_chooser_item, null);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        UserIdentifierInfo item = items.get(position);

        String uid = item.getAccount();
        // A null account leaves the cell as the holder already had it, name and delete button
        // included.
        if (uid !=null) {
            if(nameCache.containsKey(uid)){
                String name = nameCache.get(uid);
                // A cached null name, from a user whose cn was null, clears the recycled view's
                // text.
                holder.name.setText(name);
            }else {
                // Looked up only on a cache miss; for account "u1" with no matching user, the cell
                // shows "u1" and the cache stores "u1" for it.
                OrganizationUser contact = OrganizationUserDao.getInstance().searchUserByUid(uid, item.getAppKey());
                if (contact!=null){
                    holder.name.setText(contact.getCn());
                    nameCache.put(uid,contact.getCn());
                }else {
                    holder.name.setText(uid);
                    nameCache.put(uid,uid);
                }
            }

            // [ 添加删除按钮
            if (!selectionMode) {
                // contains relies on UserIdentifierInfo's equals; outside selection mode excluded
                // items lose the button unless showExcludedDelete is set.
                if(excluded !=null && excluded.contains(item) && !showExcludedDelete){
                    holder.deleteButton.setVisibility(View.GONE);
                }else {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                // In selection mode the button is hidden only for excluded items while
                // hideSelected is set; showExcludedDelete is not consulted.
                if (hideSelected && excluded !=null && excluded.contains(item)) {
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
