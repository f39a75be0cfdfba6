// Stand-in for the handmark Android-PullToRefresh library: lets a wrapped view that overrides
// overScrollBy() hand its overscroll to the PullToRefreshBase around it (a short edge bounce).
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    boolean isTouchEvent) {
        boolean vertical = view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL;
        view.onOverScroll(vertical ? scrollY + deltaY : scrollX + deltaX, isTouchEvent);
    }
}
