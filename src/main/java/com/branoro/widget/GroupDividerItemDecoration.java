package com.branoro.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider under each row of a grouped list. A row whose holder is a GroupDivider says how: BEGIN
 * (inside a group) insets the line by the holder's padding and fills the inset with the row
 * background, FULL (a group's last row) draws it across the whole width. Other rows get none.
 */
public class GroupDividerItemDecoration extends RecyclerView.ItemDecoration {

    public enum DividerType {
        BEGIN,
        FULL
    }

    public interface GroupDivider {
        DividerType getType();

        /**
         * Inset of a BEGIN divider from the left, in pixels.
         */
        int getPadding();
    }

    private final Drawable divider;
    private final Drawable background;

    public GroupDividerItemDecoration(Drawable divider, Drawable background) {
        this.divider = divider;
        this.background = background;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildViewHolder(view) instanceof GroupDivider) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (!(holder instanceof GroupDivider)) {
                continue;
            }
            GroupDivider groupDivider = (GroupDivider) holder;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + divider.getIntrinsicHeight();
            int start = left;
            if (groupDivider.getType() == DividerType.BEGIN) {
                start = left + groupDivider.getPadding();
                if (background != null) {
                    background.setBounds(left, top, start, bottom);
                    background.draw(c);
                }
            }
            divider.setBounds(start, top, right, bottom);
            divider.draw(c);
        }
    }
}
