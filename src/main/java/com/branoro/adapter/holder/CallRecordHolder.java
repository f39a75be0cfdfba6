/*
 * Holds one call record row whose child views ButterKnife fills instead of findViewById. It also
 * reports divider type and padding to GroupDividerItemDecoration. The @BindView fields must not be
 * private, because the binding class assigns them directly.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.widget.GroupDividerItemDecoration;

public class CallRecordHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    @BindView(R.id.call_relayout)
    public RelativeLayout call_relayout;
    @BindView(R.id.head)
    public ImageView head;
    @BindView(com.branoro.wrap.R.id.name)
    public TextView name;
    @BindView(R.id.state)
    public ImageView state;
    @BindView(R.id.datetime)
    public TextView datetime;
    @BindView(R.id.call_state)
    public TextView call_state;

    public GroupDividerItemDecoration.DividerType type = GroupDividerItemDecoration.DividerType.BEGIN;
    private int padding;

    public CallRecordHolder(View view) {
        super(view);
        // Fills every @BindView field through CallRecordHolder_ViewBinding, so no field may be
        // read before this line. A missing or mistyped view fails here rather than later.
        ButterKnife.bind(this, view);
        // Computed once from 75 through ScreenUtil.dip2px and kept, so getPadding returns the same
        // value for the whole life of the holder.
        this.padding = ScreenUtil.dip2px(view.getContext(), 75);
    }

    @Override
    public GroupDividerItemDecoration.DividerType getType() {
        return type;
    }

    @Override
    public int getPadding() {
        return padding;
    }

}
