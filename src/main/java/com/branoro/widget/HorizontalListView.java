/*
 * Lists adapter items horizontally. Every item is created at once, each as tall as the list and as
 * wide as it measures, with no recycling. Children are placed side by side and shifted left by a
 * scroll offset, which onLayout clamps to the content width. A GestureDetector turns drags into
 * offset changes and taps into item clicks by hit-testing children. Any adapter change rebuilds
 * all children and scrolls back to the start.
 */
package com.branoro.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right: every adapter item is a child, as tall as the list and as wide
 * as it measures itself. Drag scrolls it sideways; a tap on an item reports an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left edge. scrollContent may push it out of range; onLayout brings
     * it back into 0..maxOffset.
     */
    private int offsetX;
    /**
     * Sum of the children's widths from the last onMeasure, needed to clamp the offset.
     */
    private int contentWidth;

    /**
     * Both a change and an invalidation rebuild every child and reset the scroll.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true lets dispatchTouchEvent claim the down event, so the rest of the
                // gesture keeps arriving for scroll and tap detection.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // content follows the finger; the cast drops fractions, e.g. 2.7 becomes 2.
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                // A child's index equals its adapter position because reset adds exactly one child
                // per item, in order; the first child whose bounds contain the tap wins.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering stops the old adapter from rebuilding this view after it is replaced.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Runs even for a null adapter, which leaves the list empty.
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        offsetX = 0;
        // The InLayout variants skip a layout request per child; the single requestLayout below
        // covers the whole rebuild.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convert view is passed, so each rebuild asks the adapter for fresh views.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own params take their natural width and the full list
                    // height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Index -1 appends, and true prevents a layout request per child.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The list's own height comes from super; children get exactly that height but unlimited
        // width, so each keeps its natural width.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            // With children measuring 100, 150 and 80 px, contentWidth is 330.
            contentWidth += child.getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For 330 px of content in a 200 px list, maxOffset is 130; content narrower than the list
        // gives 0, so it cannot scroll.
        int maxOffset = Math.max(0, contentWidth - getWidth());
        // Clamps the offset, e.g. 150 becomes 130 and -20 becomes 0.
        offsetX = Math.max(0, Math.min(offsetX, maxOffset));
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollContent(int dx) {
        offsetX += dx;
        // Only records the offset; the new positions take effect in the next onLayout.
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children. super still dispatches, so child
        // views receive touches too, and the event counts as handled if either side took it.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }
}
