/*
 * Adapts a list of ContactSortModel rows for a sticky-header list view and for jumps by section.
 * Each row shows a name, an address and a checkbox. Rows whose letters start with the same
 * character share a header that shows those letters. Section lookups scan from the top for the
 * first row with matching letters, so the list must be sorted for a jump to land on the start of a
 * group.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branoro.model.SortModel;
import com.melletix.k9.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Replaced by the constructor with the caller's own list. Changes the caller makes show up
     * after notifyDataSetChanged.
     */
    private ArrayList<ContactSortModel> mDatas = new ArrayList<>();
    private LayoutInflater mInflater;

    public ContactsAdapter(Context context, ArrayList<ContactSortModel> datas) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 显示标题
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled through their tag holder; a new one is inflated only when none
        // is passed in.
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.mail_view_contacts_header, parent, false);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        SortModel item = getItem(position).getSortModel();
        holder.index.setText(item.getLetters());
        return convertView;
    }

    /**
     * 指定新分组的ID
     */
    @Override
    public long getHeaderId(int position) {
        // The id is the numeric value of the first character of letters, so every "A" row shares
        // id 65 and "#" rows share id 35. letters must not be empty.
        return getItem(position).getSortModel().getLetters().charAt(0);
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public ContactSortModel getItem(int position) {
        // Positions outside the list return null instead of throwing.
        if (position >= 0 && position < mDatas.size()) {
            return mDatas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Row views are recycled the same way as headers, with their widgets cached in a
            // ViewHolder tag.
            convertView = mInflater.inflate(R.layout.mail_item_contacts, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.name);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.number);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactSortModel item = getItem(position);
        if (item != null) {
            String name = item.getSortModel().getName();
            name.substring(0, 1);
            holder.tvName.setText(name);
            holder.tvNumber.setText(item.getNumber());
        }
        // The checkbox is set on every bind because a recycled view may still show another row's
        // state.
        holder.checkBox.setChecked(item.isChecked());
        return convertView;
    }


    /**
     * 根据ListView的当前位置获取分类在getSections中的下标
     */
    @Override
    public int getSectionForPosition(int position) {
        // getSections holds one entry per row, so the section is the row's position.
        return position;
    }

    /**
     * 根据分类的首字母获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(String section) {
        // "#" maps to the first row. Any other section returns the first row whose letters equal
        // it, or -1 when no row matches.
        if ("#".equals(section)) {
            return 0;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            String letters = mDatas.get(i).getSortModel().getLetters();
            if (letters.equals(section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // One entry per row, duplicates included, so a section index is the same as a row
        // position.
        return getSectionLetters();
    }

    private String[] getSectionLetters() {
        String[] letters = new String[mDatas.size()];
        for (int i = 0; i < mDatas.size(); i++) {
            letters[i] = getItem(i).getSortModel().getLetters();
        }
        return letters;
    }

    @Override
    public int getPositionForSection(int section) {
        // The index selects one row's letters, then the same scan finds the first row with those
        // letters. For rows A, A, B, index 1 gives "A" and returns 0.
        String sectionLetters = getSectionLetters()[section];
        if ("#".equals(sectionLetters)) {
            return 0;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            String letters = mDatas.get(i).getSortModel().getLetters();
            if (letters.equals(sectionLetters)) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvNumber;
        TextView tvFirstName;
        CheckBox checkBox;
    }

    static class HeaderViewHolder {
        TextView index;
    }


}
