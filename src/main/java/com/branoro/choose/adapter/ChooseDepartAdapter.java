/*
 * ListView adapter for one level of an organization tree. Department nodes get a name label and a
 * checkbox, while user nodes get an empty placeholder view. Every decision about whether a row is
 * enabled, checked or selectable is delegated to the OnCheckOrSelect listener. Clicks on the name,
 * the checkbox or its frame are passed back to that listener with the row's node.
 */
package com.branoro.choose.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;

public class ChooseDepartAdapter extends McBaseAdapter<OrganizationNode> {

    /**
     * View types must lie in 0..getViewTypeCount()-1, so that ListView recycles rows only within
     * the same type.
     */
    private static final int TYPE_DEPART = 0;
    private static final int TYPE_USER = 1;

    private OnCheckOrSelect listener;

    public void setListener(OnCheckOrSelect listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item must be non-null here. Any type other than USER, not only DEPART, maps to the
        // department layout.
        OrganizationNode node = getItem(position);
        if (node.getType() == OrganizationNode.NodeType.USER) {
            return TYPE_USER;
        } else {
            return TYPE_DEPART;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ChooseDepartViewHolder holder;
        // A recycled view always matches this type, so its tag holds the holder built for that
        // layout.
        if (convertView == null) {
            holder = new ChooseDepartViewHolder();
            switch (type) {
                case TYPE_DEPART:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_depart_item, parent, false);
                    holder.nameText = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
                    holder.checkBox = (CheckBox) convertView.findViewById(com.branoro.R.id.checkbox);
                    holder.checkLayout = convertView.findViewById(R.id.fl_checkbox);
                    convertView.setTag(holder);
                    break;
                case TYPE_USER:
                    // User rows get a bare View and an empty holder; nothing is bound to them
                    // below.
                    convertView = new View(parent.getContext());
                    convertView.setTag(holder);
                    break;
            }
        } else {
            holder = (ChooseDepartViewHolder) convertView.getTag();
        }

        final OrganizationNode node = getItem(position);
        // Only DEPART nodes are bound. A node of any other non-USER type gets the department
        // layout left unbound.
        if (node != null && node.getType() == OrganizationNode.NodeType.DEPART) {
            node.getId();
            holder.nameText.setText(node.getName());
            // The listener is called here without a null check, so it must be set before the first
            // row is drawn.
            final boolean checkable = listener.canCheck(node, position);
            holder.checkBox.setEnabled(checkable);
            holder.checkLayout.setEnabled(checkable);

            final boolean checked = listener.isChecked(node, position);
            holder.checkBox.setChecked(checked);

            boolean selectable = listener.canSelect(node, position);
            holder.nameText.setEnabled(selectable);

            // The right arrow is shown only when canSelect is true; otherwise all compound
            // drawables are cleared.
            if (selectable) {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.branoro.R.drawable.mc_ic_right_arrow, 0);
            } else {
                holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Listeners are set again on every bind so that a recycled row reports the node it now
            // shows.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onSelect(node, v);
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCheck(node, v);
                }
            });

            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The frame reports a check with a null view, while the checkbox passes
                    // itself, so onCheck can tell the two apart.
                    if (listener != null) listener.onCheck(node, null);
                }
            });
        }
        return convertView;
    }

    class ChooseDepartViewHolder {
        TextView nameText;
        CheckBox checkBox;
        View checkLayout;
    }

    /**
     * Callbacks receive the node and either its list position or the clicked view.
     */
    public interface OnCheckOrSelect {

        boolean canSelect(OrganizationNode node, int position);

        boolean canCheck(OrganizationNode node, int position);

        boolean isChecked(OrganizationNode node, int position);

        void onSelect(OrganizationNode node, View view);

        void onCheck(OrganizationNode node, View view);
    }

}
