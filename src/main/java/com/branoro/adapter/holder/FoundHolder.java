/*
 * Caches a row's icon, text and two header views once in the constructor. updateHeadState then
 * flips the headers as a pair, so a binder only passes one flag.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class FoundHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView textView;
    public View headNotStartView;
    public View headStartView;
    public View layoutView;

    public FoundHolder(View rootView) {
        super(rootView);
        layoutView = rootView.findViewById(R.id.found_layout);
        iconView = (ImageView) rootView.findViewById(R.id.iv_found);
        textView = (TextView) rootView.findViewById(R.id.tv_found);
        headStartView = rootView.findViewById(R.id.head_start);
        headNotStartView = rootView.findViewById(R.id.head_not_start);
    }

    /**
     * Shows the started header when true, the not-started header otherwise.
     */
    public void updateHeadState(boolean loginPortal){
        // The two visibilities are always opposite, so exactly one header shows. If either header
        // id is missing from the layout, its field is null and this call throws a
        // NullPointerException.
        headNotStartView.setVisibility(loginPortal ? View.GONE : View.VISIBLE);
        headStartView.setVisibility(loginPortal ? View.VISIBLE : View.GONE);
    }
}
