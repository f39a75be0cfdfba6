/*
 * Adds spacing pixels above every item except adapter position 0. It also adds spacing to the
 * right of every item whose position + 1 is not a multiple of spanCount. Example with spanCount 3:
 * positions 2, 5 and 8 get no right gap, while positions 1 and 2 still get a top gap.
 */
package com.branoro.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int spanCount = 1;

    public SpaceItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = spacing;
        }
        if ((parent.getChildAdapterPosition(view) + 1) % spanCount != 0) {
            outRect.right = spacing;
        }
    }
}
