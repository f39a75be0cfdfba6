/*
 * Caches the views of one contact list row so a binder can reach them without repeated lookups,
 * and layoutId names the layout the row is expected to come from. Each field is found once in the
 * constructor, and an id absent from the inflated layout leaves its field null.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class ContactItemHolder extends RecyclerView.ViewHolder {

    public static int layoutId = R.layout.view_contact_list_item;

    public ImageView headImage;
    public TextView titleView;
    public TextView subtitleView;
    public View containerView;
    public View chatView;
    public View telView;
    public View actionView;

    public ContactItemHolder(View rootView) {
        super(rootView);
        // The head image id comes from com.branoro.wrap.R and the container id from
        // com.branoro.map.R, while the rest use com.branoro.connect.R.
        headImage = (ImageView) rootView.findViewById(com.branoro.wrap.R.id.head_image);
        titleView = (TextView) rootView.findViewById(R.id.contact_title);
        subtitleView = (TextView) rootView.findViewById(R.id.contact_subtitle);
        chatView = rootView.findViewById(R.id.contact_chat);
        telView = rootView.findViewById(R.id.contact_tel);
        actionView = rootView.findViewById(R.id.contact_action);
        containerView = rootView.findViewById(com.branoro.map.R.id.container);
    }

}
