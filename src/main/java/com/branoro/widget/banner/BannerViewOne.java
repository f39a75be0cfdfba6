/*
 * Turns a ViewPager into a looping image banner: it can advance one page at a fixed interval,
 * keeps a row of page dots in a supplied LinearLayout in step with the selected page, and passes
 * single taps on the current page to a click listener. The adapter calls onDataChange after
 * binding and after each data change; that rebuilds the dots and, when a scroll time is set and
 * there are at least two pages, installs a fixed-duration scroller and starts the timer. initial
 * must run before binding, since it creates the tap detector and sets the interval. Any touch
 * other than a lift pauses the timer through the shared turning flag, and the lift restarts it.
 */
package com.branoro.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BannerViewOne extends ViewPager implements BannerViewOneAdapter.OnDataChangeListener {

    private int mScrollTime = 0; //轮播图片轮转时间（毫秒），为0 则代表不自动播放
    private AutoScrollTask mTask; //轮播图片 自动轮播 定时器
    private GestureDetector gDetector; //监听手势事件（与onTouchEvent触摸事件辅助用）
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position in onTouchEvent to
     * tell a near-stationary release from a swipe.
     */
    private float mLastMotionX;
    /**
     * Pixel distance, as measured by MotionEvent.getX, below which a release is not handed to the
     * ViewPager.
     */
    private final int MOVE_LIMITATION = 20;

    /**
     * Page whose dot currently shows the focused background; the page-change callback resets this
     * dot before focusing the new one.
     */
    private int oldIndex = 0;
    /**
     * Most recently selected page, kept in the range 0 to count minus 1; callListener passes the
     * view of this page to the click listener.
     */
    private int curIndex = 0;
    private int _ovalLayoutId;      //_ovalLayout top itemLayout id
    private int _ovalLayoutItemId;  //_ovalLayout top itemLayout item id
    private int _focusedId;
    private int _normalId;
    private LinearLayout _ovalLayout; //点点显示父容器

    private OnClickListener clickListener; //当页面item点击时，回调给外部设置的监听处理

    public BannerViewOne(Context context, AttributeSet set) {
        super(context, set);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Runs only once the detector is sure no double tap follows, so a swipe or a double tap
         * does not count as a click.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //当发生OnClick事件时的处理代码
            callListener(); //回调到用户设置的OnClickListener
            return false;
        }
    }

    /**
     * 当BannerView 布局载入内存时 相关对象的初始化 手势监听、轮播速度(轮播图片轮转时间（毫秒）为0 则代表不自动播放)
     */
    public void initial(int mScrollTime) {
        // onTouchEvent skips the detector while this is null, so tap reporting depends on this
        // call having been made.
        gDetector = new GestureDetector(getContext(), new TapGestureListener());
        this.mScrollTime = mScrollTime;
    }
    /**
     * Wraps the index by the page count so the auto-scroll step past the last page goes back to 0;
     * with 3 pages, item 3 becomes 0 and item 4 becomes 1. With no pages the item is passed on as
     * it is, and ViewPager ignores it.
     */
    @Override
    public void setCurrentItem(int item) {
        if(getAdapter().getCount() > 0) {
            item = item % getAdapter().getCount();
        }
        super.setCurrentItem(item);
    }

    /**
     * Only stores the dot container and its resources; the dots are built on the next
     * onDataChange, so this must come before the adapter is bound or refreshed.
     */
    public void setOvalLayout(LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
        this._ovalLayout = ovalLayout;
        this._ovalLayoutId = ovalLayoutId;
        this._ovalLayoutItemId = ovalLayoutItemId;
        this._focusedId = focusedId;
        this._normalId = normalId;
    }

    /**
     * 1.因为该ovalLayout中点点的多少实际是由具体轮播图片数量而定 而图片资源不确定 所以点点（即 ovalLayout - olovalLayoutId_item）是名字确定的 以后实例化
     * 2.当调用时 载入该容器
     */
    private void loadOvalLayout() {
        // Dots appear only for two or more pages; with zero or one page the container is hidden.
        if(_ovalLayout != null && getAdapter().getCount() > 1) {
            _ovalLayout.setVisibility(VISIBLE);
            _ovalLayout.removeAllViews(); //如果有动态添加，移除动态添加的上层轮转图片 未在未来可能添加子view，移除所有
            LayoutInflater inflater = LayoutInflater.from(getContext()); //获取层容器
            int count = getAdapter().getCount();
            // One dot per page, each inflated from the same template, so child i of the container
            // belongs to page i.
            for(int i = 0; i < count; i++) {
                //根据id 以我们define的模板（即ovalLayout - olovalLayoutId_item）加载view 并添加到 ovalLayout容器中
                View view = inflater.inflate(_ovalLayoutId, null);
                _ovalLayout.addView(view);
            }
            // The current page's dot starts focused; after a data change the pager may stay on a
            // later page.
            oldIndex = getCurrentItem();
            View view = _ovalLayout.getChildAt(oldIndex);
            View item = view.findViewById(_ovalLayoutItemId);
            // Only this dot gets a background here; the rest keep the template's look until a page
            // change sets them to the normal resource.
            item.setBackgroundResource(_focusedId);
            setOnChangeSelected(new setOnBannerChangeListener() {
                @Override
                public void onChangeSelected(int index) {
                    // Example: moving from page 2 to page 0 sets dot 2 to the normal background,
                    // dot 0 to the focused one, and oldIndex to 0.
                    curIndex = index;
                    View o_view = _ovalLayout.getChildAt(oldIndex);
                    View n_view = _ovalLayout.getChildAt(curIndex);
                    View o_item = o_view.findViewById(_ovalLayoutItemId);
                    View n_item = n_view.findViewById(_ovalLayoutItemId);
                    o_item.setBackgroundResource(_normalId);
                    n_item.setBackgroundResource(_focusedId);
                    oldIndex = curIndex;
                }
            });
        } else {
            if(_ovalLayout != null) {
                _ovalLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Called by the adapter after bindBanner and after each notifyDataSetChanged while bound, so
     * it runs again whenever the item list changes.
     */
    @Override
    public void onDataChange() {
        this.loadOvalLayout();
        //设置适配后的循环
        if(mScrollTime != 0 && getAdapter().getCount() > 1) {
            // Every page animation, whether from the timer or a swipe release, then lasts 500 ms
            // whatever duration the pager asks for.
            new FixedSpeedScroller(getContext()).install(this, 500);
            startTimer();
            // 设置点击 this 触摸事件监听器
            this.setOnTouchListener(new OnTouchListener() {

                // Returns false so the same event still reaches onTouchEvent and the pager's own
                // scrolling.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 抬起时重新开启定时滚动，其他触摸事件都关闭定时滚动
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        startTimer();
                    } else {
                        stopTimer();
                    }
                    return false;
                }
            });
        }
    }

    public interface setOnBannerChangeListener {
        void onChangeSelected(int index);
    }

    public void setOnChangeSelected(final setOnBannerChangeListener listener) {
        this.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int state) {

            }

            @Override public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                // The selected position is reduced modulo the page count before curIndex and the
                // dots use it.
                curIndex = position % getAdapter().getCount();
                if(listener != null)
                    listener.onChangeSelected(curIndex);
            }
        });
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Holds the banner only through a WeakReference, so a queued run does not by itself keep the
     * banner reachable; once the banner is collected the run does nothing.
     */
    static class AutoScrollTask implements Runnable {
        private final WeakReference<BannerViewOne> ref;

        AutoScrollTask(BannerViewOne slider) {
            ref = new WeakReference<BannerViewOne>(slider);
        }

        @Override
        public void run() {
            BannerViewOne mSlider = ref.get();
            if(mSlider != null && mSlider.turning) {
                // With 3 pages on page 2 this asks for item 3, which setCurrentItem wraps to 0, so
                // the banner loops. The next run is posted only while turning is true, so clearing
                // turning ends the chain after at most one more run.
                mSlider.setCurrentItem(mSlider.getCurrentItem() + 1);
                mSlider.postDelayed(mSlider.mTask, mSlider.mScrollTime);
            }
        }
    };

    private boolean turning = false;

    /**
     * Scroller whose two startScroll overloads both ignore the requested duration and use speed
     * instead.
     */
    private class FixedSpeedScroller extends Scroller {

        private int speed = 500;
        public void setSpeed(int mDuration) {
            this.speed = mDuration;
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        /**
         * Replaces ViewPager's private mScroller field through reflection; if the field cannot be
         * found or set, the exception is swallowed and the pager keeps its own scroller. Each
         * onDataChange installs a new instance.
         */
        public void install(ViewPager viewPager, int mDuration) {
            try {
                Field scroller;
                scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                this.setSpeed(mDuration);
                scroller.set(viewPager, this);
            } catch(Exception e) {
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, speed);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, speed);
        }
    }

    private void startTimer() {
        turning = true;
        // Only the first call creates the task; every call posts it anew, a pending run removed
        // first, so a run that stopped while turning was false starts again.
        if(mTask == null) {
            mTask = new AutoScrollTask(this);
        }
        // Removing before posting keeps at most one copy of the task queued, so repeated calls do
        // not speed up the rotation.
        removeCallbacks(mTask);
        postDelayed(mTask, mScrollTime);
    }
    /**
     * Only clears the flag; a run already queued still fires once, sees turning false, and neither
     * advances nor reposts.
     */
    private void stopTimer() {
        if(mTask != null) {
            turning = false;
        }
    }
    //监听
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With one page or none the event goes straight to the pager, so the tap detector never
        // sees it and no click is reported.
        if(getAdapter().getCount() <= 1) {
            return super.onTouchEvent(ev);
        } else {
            if(gDetector == null) {

            } else {
                // 将所有事件传递给 手势GestureDetector类方法
                gDetector.onTouchEvent(ev);//触摸事件交给手势方法gestureDetector.onTouchEvent()处理

            }
             int action = ev.getAction();
             float mCurrentMotionX = ev.getX();
             switch (action) {
                 case MotionEvent.ACTION_DOWN:
                     mLastMotionX = mCurrentMotionX;
                     break;
                 case MotionEvent.ACTION_UP:
                     // Example: down at x 100 and up at x 112 gives 12, below 20, so the UP is not
                     // passed to the pager; up at x 150 gives 50 and the pager settles the page as
                     // usual.
                     final float diff = mCurrentMotionX - mLastMotionX;
                     if (Math.abs(diff) < MOVE_LIMITATION) {
                         return false;
                     }
             }
             return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When this view or a child handled the event, ancestors are asked not to intercept the
        // rest of the gesture, so an enclosing scrolling container does not take over a horizontal
        // swipe.
        boolean flag = super.dispatchTouchEvent(e);
        if(flag) {
            super.requestDisallowInterceptTouchEvent(true);
        }
        return flag;
    }

    /**
     * Separate from View.setOnClickListener: this listener is called only from the tap detector,
     * with the current page's view.
     */
    public void setMyOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    private void callListener() {
        if(clickListener != null) {
            // The adapter returns the cached ImageView for curIndex, detaching it from its parent
            // and adding it to this pager again.
            View view = (View) getAdapter().instantiateItem(this, curIndex); //返回的是可点击的图片View
            clickListener.onClick(view);
        }
    }

}
