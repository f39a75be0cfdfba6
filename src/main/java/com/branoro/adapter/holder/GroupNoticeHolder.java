/*
 * Caches the views of one group notice row, covering the notice time, the sender's details, the
 * text and buttons for the reply actions, and an operation area. Every lookup happens once in the
 * constructor with com.branoro.connect.R ids. A binder then fills the fields for each item, and an
 * id missing from the layout leaves its field null.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class GroupNoticeHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public View contentView;
    public TextView timeView;
    public ImageView headImage;
    public TextView nameView;
    public TextView positionView;
    public TextView actionView;
    public TextView rejectView;
    public TextView acceptView;
    public TextView actionButton;
    public View operationView;

    public GroupNoticeHolder(View rootView) {
        super(rootView);
        // The root is stored in its own field as well as in the inherited itemView, so both names
        // refer to the same view.
        this.rootView = rootView;
        contentView = rootView.findViewById(R.id.item_content);
        timeView = (TextView) rootView.findViewById(R.id.tv_notice_time);
        headImage = (ImageView) rootView.findViewById(R.id.img_notice_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_notice_name);
        positionView = (TextView) rootView.findViewById(R.id.tv_notice_position);
        actionView = (TextView) rootView.findViewById(R.id.tv_notice_action);
        rejectView = (TextView) rootView.findViewById(R.id.tv_notice_reject);
        acceptView = (TextView) rootView.findViewById(R.id.tv_notice_accept);
        actionButton = (TextView) rootView.findViewById(R.id.tv_action);
        operationView = rootView.findViewById(R.id.view_operation);
    }

}
