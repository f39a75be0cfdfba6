package com.branoro.adapter.holder;

import android.view.View;

public class ContactSearchHolder extends ChatRecordSearchHolder {
    public ContactSearchHolder(View itemView) {
        super(itemView);
        // Hides the inherited remark view. GONE also frees the space it would take.
        remarkView.setVisibility(View.GONE);
    }
}
