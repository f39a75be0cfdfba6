// Stand-in for the handmark Android-PullToRefresh library (the customised fork this app was built
// with). Wraps a refreshable view (list, grid, RecyclerView, scroll view) between a header and a
// footer: pulling past an edge and releasing shows the spinner and calls the refresh listener,
// onRefreshComplete() hides it again.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }

        /** Reads the layout attribute ptrMode, given either as its int value or its name. */
        static Mode fromAttr(String value) {
            if (value == null) {
                return null;
            }
            String v = value.trim();
            try {
                switch (Integer.decode(v)) {
                    case 0: return DISABLED;
                    case 1: return PULL_FROM_START;
                    case 2: return PULL_FROM_END;
                    case 3: return BOTH;
                    case 4: return MANUAL_REFRESH_ONLY;
                    default: return null;
                }
            } catch (NumberFormatException e) {
                if ("both".equals(v)) return BOTH;
                if ("disabled".equals(v)) return DISABLED;
                if ("pullFromEnd".equals(v) || "pullUpFromBottom".equals(v)) return PULL_FROM_END;
                if ("manualOnly".equals(v)) return MANUAL_REFRESH_ONLY;
                if ("pullFromStart".equals(v) || "pullDownFromTop".equals(v)) return PULL_FROM_START;
                return null;
            }
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private int mHeaderSize;
    private int mFooterSize;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mReleaseArmed;
    private boolean mOverScrollEnabled = true;
    private float mInitialMotion;
    private float mLastMotion;
    private float mLastMotionOther;
    private int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    /**
     * The style is ignored here: header and footer are always the plain LoadingLayout, while the
     * library builds a rotating or flipping loading layout from this argument.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs) {
        boolean vertical = isVertical();
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only ptrMode is read, matched by name under any namespace prefix. The other ptr
        // attributes the library takes from the layout, such as ptrAnimationStyle, have no effect
        // in this stub.
        if (attrs != null) {
            // The layout attribute ptrMode, whatever namespace prefix the layout gives it.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ptrMode".equals(attrs.getAttributeName(i))) {
                    Mode mode = Mode.fromAttr(attrs.getAttributeValue(i));
                    if (mode != null) {
                        mMode = mode;
                    }
                }
            }
        }
        mCurrentMode = mMode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;

        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view is built from the same attributes; it must not take this view's id.
        if (mRefreshableView.getId() != View.NO_ID && mRefreshableView.getId() == getId()) {
            mRefreshableView.setId(View.NO_ID);
        }
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        int across = LayoutParams.MATCH_PARENT;
        int along = LayoutParams.WRAP_CONTENT;
        // Both header and footer are added here whatever the mode, and setMode never adds or
        // removes them. The library adds only the loading layouts that the current mode shows.
        addView(mHeaderLayout, vertical ? new LayoutParams(across, along) : new LayoutParams(along, across));
        addView(wrapper, vertical ? new LayoutParams(across, 0, 1f) : new LayoutParams(0, across, 1f));
        addView(mFooterLayout, vertical ? new LayoutParams(across, along) : new LayoutParams(along, across));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        if (mode != null && mode != mMode) {
            mMode = mode;
            if (!mRefreshing) {
                mCurrentMode = mode.showHeaderLoadingLayout() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            }
        }
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public void setPullToRefreshEnabled(boolean enable) {
        setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                mHeaderLayout.setPullLabel(label);
                mFooterLayout.setPullLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                mHeaderLayout.setReleaseLabel(label);
                mFooterLayout.setReleaseLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                mHeaderLayout.setRefreshingLabel(label);
                mFooterLayout.setRefreshingLabel(label);
            }
        };
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing header and calls the refresh listener, as a pull would. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            mCurrentMode = mMode.showHeaderLoadingLayout() || !mMode.showFooterLoadingLayout()
                    ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            startRefreshing(doScroll);
        }
    }

    public final void onRefreshComplete() {
        onRefreshComplete(true);
    }

    /** Ends the refresh; the header or footer slides away when smoothScroll, else it goes at once. */
    public final void onRefreshComplete(boolean smoothScroll) {
        if (mRefreshing) {
            mRefreshing = false;
            mReleaseArmed = false;
            mHeaderLayout.reset();
            mFooterLayout.reset();
            if (smoothScroll) {
                smoothScrollTo(0);
            } else {
                if (mScrollAnimator != null) {
                    mScrollAnimator.cancel();
                }
                setHeaderScroll(0);
            }
        }
    }

    private void startRefreshing(boolean doScroll) {
        mRefreshing = true;
        mReleaseArmed = false;
        boolean end = mCurrentMode == Mode.PULL_FROM_END;
        (end ? mFooterLayout : mHeaderLayout).refreshing();
        if (doScroll) {
            smoothScrollTo(end ? mFooterSize : -mHeaderSize);
        }
        // The listener is called at once, while the scroll animation is still starting. The
        // library calls it only after the smooth scroll to the refreshing header has finished.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (end) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() != Orientation.HORIZONTAL;
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    private float main(MotionEvent event) {
        return isVertical() ? event.getY() : event.getX();
    }

    private float other(MotionEvent event) {
        return isVertical() ? event.getX() : event.getY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header and footer sit outside the visible area through negative padding.
        boolean vertical = isVertical();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderLayout.measure(vertical ? widthMeasureSpec : unspecified, vertical ? unspecified : heightMeasureSpec);
        mFooterLayout.measure(vertical ? widthMeasureSpec : unspecified, vertical ? unspecified : heightMeasureSpec);
        mHeaderSize = vertical ? mHeaderLayout.getMeasuredHeight() : mHeaderLayout.getMeasuredWidth();
        mFooterSize = vertical ? mFooterLayout.getMeasuredHeight() : mFooterLayout.getMeasuredWidth();
        if (vertical) {
            if (getPaddingTop() != -mHeaderSize || getPaddingBottom() != -mFooterSize || getPaddingLeft() != 0 || getPaddingRight() != 0) {
                setPadding(0, -mHeaderSize, 0, -mFooterSize);
            }
        } else if (getPaddingLeft() != -mHeaderSize || getPaddingRight() != -mFooterSize || getPaddingTop() != 0 || getPaddingBottom() != 0) {
            setPadding(-mHeaderSize, 0, -mFooterSize, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, this stub lets every touch through to the wrapped view, and
        // onTouchEvent also returns false. The library by default swallows move events during a
        // refresh, so the content cannot be scrolled until onRefreshComplete.
        if (!isPullToRefreshEnabled() || mRefreshing) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) {
                mLastMotion = mInitialMotion = main(event);
                mLastMotionOther = other(event);
                mBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && isReadyForPull()) {
            float diff = main(event) - mLastMotion;
            float oppositeDiff = other(event) - mLastMotionOther;
            if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
                if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                    mLastMotion = main(event);
                    mBeingDragged = true;
                    mCurrentMode = Mode.PULL_FROM_START;
                } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                    mLastMotion = main(event);
                    mBeingDragged = true;
                    mCurrentMode = Mode.PULL_FROM_END;
                }
            }
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotion = mInitialMotion = main(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    mLastMotion = main(event);
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (mReleaseArmed && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        startRefreshing(true);
                    } else {
                        mReleaseArmed = false;
                        mHeaderLayout.reset();
                        mFooterLayout.reset();
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        boolean end = mCurrentMode == Mode.PULL_FROM_END;
        int value = end ? Math.round(Math.max(mInitialMotion - mLastMotion, 0) / FRICTION)
                : Math.round(Math.min(mInitialMotion - mLastMotion, 0) / FRICTION);
        setHeaderScroll(value);
        int size = end ? mFooterSize : mHeaderSize;
        boolean armed = size > 0 && Math.abs(value) >= size;
        if (armed != mReleaseArmed) {
            mReleaseArmed = armed;
            LoadingLayout layout = end ? mFooterLayout : mHeaderLayout;
            if (armed) {
                layout.releaseToRefresh();
            } else {
                layout.pullToRefresh();
            }
        }
    }

    protected final void setHeaderScroll(int value) {
        int max = Math.round(Math.max(getWidth(), getHeight()) / FRICTION);
        if (max > 0) {
            value = Math.max(-max, Math.min(max, value));
        }
        if (isVertical()) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    protected final void smoothScrollTo(int value) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int from = isVertical() ? getScrollY() : getScrollX();
        if (from == value) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, value).setDuration(200);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /** Called by OverscrollHelper when the wrapped view is flung past an edge: a short bounce. */
    void onOverScroll(int value, boolean isTouchEvent) {
        if (!mOverScrollEnabled || mRefreshing || mBeingDragged || isTouchEvent || value == 0) {
            return;
        }
        if ((value < 0 && mMode.showHeaderLoadingLayout()) || (value > 0 && mMode.showFooterLoadingLayout())) {
            int size = value < 0 ? mHeaderSize : mFooterSize;
            int bounce = Math.round(value / FRICTION);
            bounce = Math.max(-size, Math.min(size, bounce));
            setHeaderScroll(bounce);
            smoothScrollTo(0);
        }
    }
}
