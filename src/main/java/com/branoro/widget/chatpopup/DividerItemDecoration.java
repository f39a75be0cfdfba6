/*
 * Leaves a gap after each RecyclerView item and draws a divider drawable in it: below each item in
 * vertical mode, to the right of each item in horizontal mode. The drawable comes either from the
 * theme's android:listDivider attribute or from the caller, and getItemOffsets reserves exactly
 * its intrinsic height or width, so the drawing and the spacing match.
 */
package com.branoro.widget.chatpopup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Equal to LinearLayoutManager's constants, so either set of names can be passed.
     */
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The theme is read through a one-entry attribute array; index 0 of the result is
        // listDivider, and the array is recycled once the drawable is taken.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);

        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Draws the given drawable under each item of a vertical list.
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
        setOrientation(VERTICAL);
    }

    /**
     * 定义分割线的方向
     *
     * @param orientation 分割线方向
     */
    public void setOrientation(int orientation) {
        // Any value other than the two constants throws IllegalArgumentException, so onDraw and
        // getItemOffsets only ever see one of them.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        // The divider spans the list's width inside its padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starts below the child's bottom margin and follows its vertical translation, so
            // dividers move with items during animations; every child gets one, the last included.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 绘制横向 item 分割线
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Same as the vertical case turned sideways: the divider starts right of the child's
            // right margin and spans the list's padded height.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Every item, including the last, gets space equal to the divider's intrinsic size after
        // it.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
