/*
 * Renders the rows of an organization path as titles, with the last row marked as the current
 * node. Each row is inflated once and its views are cached in a holder on the view tag.
 */
package com.branoro.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.model.OrganizationNode;

public class OrganizationIndexTitleAdapter extends McBaseAdapter<OrganizationNode> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            holder = new TitleViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_organization_index_title_list_item, parent, false);
            holder.title = convertView.findViewById(com.branoro.R.id.title);
            holder.left = convertView.findViewById(com.branoro.R.id.left);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        OrganizationNode item = getItem(position);
        if (item != null) {
            // A null or empty name shows a fallback string resource instead.
            if (TextUtils.isEmpty(item.getName())) {
                holder.title.setText(parent.getContext().getString(R.string.midea));
            } else {
                holder.title.setText(item.getName());
            }
            // The last position is the current node: with 3 items, position 2 is drawn in blue
            // with the left view visible, while positions 0 and 1 are drawn in gray with it gone.
            // Both branches set color and visibility, so a recycled row never keeps the previous
            // highlight.
            boolean isCurrentNode = (getCount() - 1 == position);
            int blue = parent.getContext().getResources().getColor(com.branoro.R.color.blue);
            int gray = parent.getContext().getResources().getColor(com.branoro.R.color.gray);
            holder.title.setTextColor(isCurrentNode ? blue : gray);
            holder.left.setVisibility(isCurrentNode ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    static class TitleViewHolder {
        TextView title;
        View left;
    }
}
