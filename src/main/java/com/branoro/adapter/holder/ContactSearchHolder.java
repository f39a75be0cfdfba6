package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactSearchHolder extends ChatRecordSearchHolder {
    // The names the contact and organisation search adapters use for the head image and the
    // position line (the content view).
    public ImageView avatarView, headView;
    public TextView positionView;

    public ContactSearchHolder(View itemView) {
        super(itemView);
        avatarView = headView = imageView;
        positionView = contentView;
        // Hides the inherited remark view. GONE also frees the space it would take.
        remarkView.setVisibility(View.GONE);
    }
}
