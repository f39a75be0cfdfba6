/*
 * Shows phone contacts (ContactSortModel) in a sticky-header list with fast-scroll sections. Each
 * row shows the name, the number, an initial badge tinted from the sort model's number and an
 * optional checkbox. generateView builds a row and fillValues fills it through a holder kept in
 * the view tag. Headers are keyed by the first character of each item's sort letters, and section
 * lookups match items by those letters. Checked state comes from a list set from outside, and row
 * taps go to a GroupMemberClick listener.
 */
package com.branoro.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.branoro.model.ContactSortModel;
import com.branoro.model.SortModel;
import com.branoro.wrap.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactBookAdapter extends ListDataAdapter<ContactSortModel> implements  SectionIndexer,StickyListHeadersAdapter{

    /**
     * When false the checkbox is hidden in every row. It is read on each fillValues, so a change
     * shows after the next rebind.
     */
    private boolean checkable;
    /**
     * A row is checked when this list contains its contact, by the list's contains; while null,
     * fillValues leaves the checkbox's checked state as it was.
     */
    private List<ContactSortModel> selectedList;
    private GroupMemberClick memberClickListener;
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup viewGroup) {
        View view = null;
        ContactBookItemHolder holder = new ContactBookItemHolder();
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        view = inflater.inflate(com.branoro.connect.R.layout.item_contact, viewGroup, false);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.numberView = (TextView) view.findViewById(R.id.number);
        holder.firstNameView= (TextView) view.findViewById(com.branoro.connect.R.id.first_name);
        holder.checkBox= (CheckBox) view.findViewById(com.branoro.R.id.checkbox);
        holder.memberLayout=view.findViewById(com.branoro.connect.R.id.member_layout);
        // fillValues reads this holder back from the tag, so each view it receives must come from
        // generateView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        ContactBookItemHolder holder = (ContactBookItemHolder) view.getTag();
        final ContactSortModel contact = getItem(position);
        if (contact != null){
            String name = contact.getSortModel().getName();
            // The badge shows the first character of the display name.
            String fName = name.substring(0,1);
            holder.nameView.setText(name);
            holder.firstNameView.setText(fName);
            holder.numberView.setText(contact.getNumber());
            GradientDrawable drawable = (GradientDrawable) holder.firstNameView.getBackground();
            // Integer math: a getNum() of 400 gives p = 400 * 255 / 2000 = 51, so the badge color
            // is argb(250, 255, 204, 153).
            int p = contact.getSortModel().getNum() * 255 / 2000;
            drawable.setColor(Color.argb(250, p *5, p *4, p * 3));
            holder.checkBox.setVisibility(checkable?View.VISIBLE:View.GONE);
            if(selectedList!=null){
                holder.checkBox.setChecked(selectedList.contains(contact));
            }
        }
        // Set outside the null check, so every row gets the listener and passes the contact as
        // found, possibly null.
        holder.memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(memberClickListener!=null){
                    memberClickListener.onMemberClick(view,position,contact);
                }

            }
        });

    }


    @Override
    public int getSectionForPosition(int position) {
        // Sections hold one entry per item, so the section number is the item's position.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections are the per-item letters, so this takes the section's letters and returns the
        // first item with the same letters; for letters A, A, B, section 1 gives "A" and so
        // position 0.
        String sectionLetters = getLetters()[section];
        // "#" jumps to the top of the list.
        if ("#".equals(sectionLetters)){
            return 0;
        }
        for (int i = 0; i < getItems().size(); i++) {
            String sortStr = getItems().get(i).getSortModel().getLetters();
            if (sortStr.equals(sectionLetters)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search keyed by a letter string instead of a section index; returns -1 when no item's
     * letters equal it.
     */
    public int getPositionForLetter(String letter) {
        if ("#".equals(letter)){
            return 0;
        }
        for (int i = 0; i < getItems().size(); i++) {
            String sortStr =getItems().get(i).getSortModel().getLetters();
            if (sortStr.equals(letter)) {
                return i;
            }
        }
        return -1;
    }
    private String[] getLetters(){
        String[] letters = new String[getItems().size()];
        for(int i=0;i<getItems().size();i++){
            letters[i] = getItem(i).getSortModel().getLetters();
        }
        return letters;
    }
    @Override
    public Object[] getSections() {
        return getLetters();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ContactBookHeaderHolder holder;
        if (convertView == null) {
            holder = new ContactBookHeaderHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_member_list_item_header, parent, false);
            holder.indexView = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (ContactBookHeaderHolder) convertView.getTag();
        }

        SortModel object = getItem(position).getSortModel();
        holder.indexView.setText(object.getLetters());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the char code of the first letter, so items whose letters start with the same
        // character, such as "A" (65), share one header.
        return getItem(position).getSortModel().getLetters().charAt(0);
    }


    static class ContactBookItemHolder  {
        TextView nameView;
        TextView numberView;
        TextView firstNameView;
        CheckBox checkBox;
        View memberLayout;
    }

    static class ContactBookHeaderHolder {
        TextView indexView;


    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public List<ContactSortModel> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<ContactSortModel> selectedList) {
        this.selectedList = selectedList;
    }
    public void setOnMemberClickListener(GroupMemberClick memberClickListener) {
    this.memberClickListener=memberClickListener;
    }

    public interface GroupMemberClick {
        void onMemberClick(View view, int position, ContactSortModel contact);
    }

}
