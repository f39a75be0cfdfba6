/*
 * Draws a filled rectangle of the set thickness and colour next to every visible child of a
 * RecyclerView. Drawing happens after the items, so the lines lie on top. HORIZONTAL, the default,
 * puts a line under each child across the padded width; VERTICAL puts one to the right of each
 * child across the padded height.
 */
package com.branoro.filepicker.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerLine extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    private int orientation;
    /**
     * Starts at 0, which draws empty rectangles, so setThickness must be called for a visible
     * line.
     */
    private int thickness;
    private int color;
    private Paint paint;

    public DividerLine() {
        this(HORIZONTAL);
    }

    public DividerLine(int orientation) {
        this.orientation = orientation;
        this.paint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (orientation == HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * Only the paint's colour is changed; until this is called, the paint keeps its default
     * colour.
     */
    public void setColor(int c) {
        this.color = c;
        this.paint.setColor(color);
    }

    public void setThickness(int t) {
        this.thickness = t;
    }

    /**
     * Each line starts just past the child's right margin and spans from the top padding to the
     * bottom padding.
     */
    protected void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + thickness;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Each line starts below the child's bottom margin; for example, a bottom of 200, a margin of
     * 4 and a thickness of 2 give a rectangle from 204 to 206.
     */
    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + thickness;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
