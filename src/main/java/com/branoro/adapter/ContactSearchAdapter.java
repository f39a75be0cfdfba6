/*
 * Lists contact search results in a RecyclerView, each row showing the avatar, the name with the
 * search keyword colored and the position name. updateContacts swaps in a new result list and
 * keyword, and appendContacts adds results to the end. clear, required by MergeAdapter.Call,
 * empties the list. Row taps pass the contact to an OnItemClickListener.
 */
package com.branoro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.ContactSearchHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MergeAdapter.Call {

    Context context;
    private List<Contact> contacts;
    private String keyword = "";

    public ContactSearchAdapter(Context context) {
        this.context = context;
        this.contacts = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_chat_record_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ContactSearchHolder contactSearchHolder = (ContactSearchHolder) holder;

        final Contact contact = contacts.get(position);

        GlideUtil.createContactHead(context, contactSearchHolder.avatarView, contact.getfUid());

        // setKeywordColor colors the keyword inside getCn() with the chat_record_tab_indicator
        // color.
        contactSearchHolder.nameView.setText(StringUtil.setKeywordColor(context, contact.getCn(), keyword, R.color.chat_record_tab_indicator));
        contactSearchHolder.positionView.setText(contact.getPositionName());
        contactSearchHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(contact);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void updateContacts(String keyword, List<Contact> contacts) {
        this.keyword = keyword;
        // Keeps the caller's list itself, so appendContacts and clear then modify that same list.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * 往当前使用的数据集追加数据
     */
    public void appendContacts(List<Contact> addCons) {
        if (addCons != null && !addCons.isEmpty()) {
            int oldSize = contacts.size();
            contacts.addAll(addCons);
            // Only the new range is announced: 10 existing results plus 5 new ones give
            // notifyItemRangeInserted(10, 5).
            notifyItemRangeInserted(oldSize, addCons.size());
        }
    }

    @Override
    public void clear() {
        contacts.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Contact contact);
    }
}
