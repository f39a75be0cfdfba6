/*
 * Shows chosen contacts (ContactSortModel) as a horizontal RecyclerView strip, each cell holding
 * the contact's name and a delete button. Whether the delete button shows depends on the selection
 * mode, the hideSelected flag, a list of excluded phone numbers and the action string. Cell taps
 * go to an OnItemClickListener with the holder's position.
 */
package com.branoro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.model.ContactSortModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactBookChooseHorizontalAdapter extends RecyclerView.Adapter {

    boolean selectionMode = false;
    boolean hideSelected = false;
    /**
     * Backs both getItemCount and bindItem; getItems returns this list itself, so edits made
     * through it change what is shown after a notify.
     */
    private List<ContactSortModel>    items = new ArrayList<>();
    private OnItemClickListener       itemClickListener;

    /**
     * Phone numbers matched against each item's getNumber() to decide delete-button visibility.
     */
    private List<String> excluded;
    String action;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int  position) {

        bindItem((ViewHolder) holder , position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int  viewType) {
        return createHolder(parent , viewType);
    }

    /**
     * Neither this nor clearItems notifies the adapter; the caller must call a notify method
     * afterwards.
     */
    public void setItems(Collection<ContactSortModel> newItems) {
        items.clear();
        if (newItems != null)
            items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }



    public List<ContactSortModel> getItems() {
        return items;
    }

    public void setExcluded(List<String> excluded) {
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

    /**
     * Only read in selection mode.
     */
    public  void setHideSelected(boolean hideSelected) {
        this.hideSelected = hideSelected;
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
                    // Reports the holder's current position; with no listener set, the tap is
                    // ignored.
                    if(itemClickListener != null) itemClickListener.onItemClick(v, getPosition());
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Inflates against the parent without attaching, so the cell gets layout params suited to the
     * RecyclerView.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chooser_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        ContactSortModel item = items.get(position);

        if (item!=null) {
            holder.name.setText(item.getSortModel().getName());

            // [ 添加删除按钮
            if (!selectionMode) {
                if(excluded !=null && excluded.contains(item.getNumber())){
                    holder.deleteButton.setVisibility(View.GONE);
                    if(TextUtils.isEmpty(action)||!action.equals("invite_colleague")){
                        holder.deleteButton.setVisibility(View.GONE);
                    }else {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (hideSelected && excluded !=null && excluded.contains(item.getNumber())) {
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
