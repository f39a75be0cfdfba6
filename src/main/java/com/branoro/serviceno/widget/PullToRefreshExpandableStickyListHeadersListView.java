/*
 * Pull-to-refresh wrapper around an ExpandableStickyListHeadersListView, fixed to vertical pulls.
 * The base class calls createRefreshableView to build the inner list, and it calls
 * isReadyForPullStart and isReadyForPullEnd to decide whether a drag at the top or bottom may
 * start a pull. On Gingerbread and later, the inner OverscrollListView passes each overscroll to
 * OverscrollHelper, so flinging past an edge moves the refresh header or footer.
 */
package com.branoro.serviceno.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.branoro.serviceno.R;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class PullToRefreshExpandableStickyListHeadersListView
        extends PullToRefreshBase<ExpandableStickyListHeadersListView> {
    public PullToRefreshExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableStickyListHeadersListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshExpandableStickyListHeadersListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ExpandableStickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableStickyListHeadersListView listView;
        // Only the subclass overrides overScrollBy, and the annotated nested class targets
        // Gingerbread, so older platforms get the plain list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView = new OverscrollListView(context, attrs);
        } else {
            listView = new ExpandableStickyListHeadersListView(context, attrs);
        }
        // The inner list gets a fixed id so that code can look it up by R.id.listView.
        listView.setId(R.id.listView);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    private boolean isFirstItemVisible() {
        final Adapter adapter = mRefreshableView.getAdapter();

        // With no adapter or no rows there is nothing to scroll, so a pull is allowed at once.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // allow one extra position and rely on the top check of the first child
            if (mRefreshableView.getFirstVisiblePosition() <= 1) {
                // The child views belong to the wrapped inner list, not to the sticky-header
                // container, so the child is read from there. If no child is laid out yet, the
                // method falls through and returns false.
                final View firstVisibleChild = mRefreshableView.getWrappedList().getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= mRefreshableView.getTop();
                }
            }
        }

        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = mRefreshableView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            // Example: with 16 rows, lastItemPosition is 15. If positions 10 to 14 are visible,
            // the check 14 >= 14 passes and childIndex is 14 - 10 = 4, the last attached child.
            final int lastItemPosition = mRefreshableView.getCount() - 1;
            final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();

            // allow one position less and rely on the bottom check of the last visible child
            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
                final View lastVisibleChild = mRefreshableView.getWrappedList().getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
                }
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class OverscrollListView extends ExpandableStickyListHeadersListView {

        public OverscrollListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // The list's own overscroll handling runs first, and its return value is passed back
            // unchanged. The helper only receives the deltas and positions that drive the pull.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            OverscrollHelper.overScrollBy(PullToRefreshExpandableStickyListHeadersListView.this, deltaX, scrollX, deltaY, scrollY,
                    isTouchEvent);

            return returnValue;
        }
    }
}
