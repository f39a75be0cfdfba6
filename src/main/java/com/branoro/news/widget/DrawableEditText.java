/*
 * Lets an EditText report taps on its compound drawables to a listener. The drawables are cached
 * from getCompoundDrawables at construction and again after each setCompoundDrawables call. On
 * every finger lift, the touch point is tested against a strip inside the padding on each side
 * that has a drawable. A hit calls the listener with the side index and the drawable.
 */
package com.branoro.news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class DrawableEditText extends EditText {

    /**
     * The four index constants follow the order of getCompoundDrawables (left, top, right,
     * bottom), so each one equals the array index the touch test compares with and the value the
     * listener receives.
     */
    public static final int LeftDrawable = 0;

    public static final int TopDrawable = 1;

    public static final int RightDrawable = 2;

    public static final int BottomDrawable = 3;

    /**
     * Snapshot of the compound drawables; a null entry means that side has no drawable, and that
     * side is skipped by the touch test.
     */
    private Drawable[] mDrawables;
    private DrawableClickListener mDrawableClickListener;

    /**
     * Bounds of the drawable tested last; only its width and height are read.
     */
    private Rect rBounds;

    public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableEditText(Context context) {
        super(context);
        init();
    }

    /**
     * mDrawables is filled here, during construction, and again whenever the drawables are set.
     */
    private void init() {
        mDrawables = getCompoundDrawables();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Refreshing the cache after every change keeps the touch test in step with the drawables
        // actually shown.
        mDrawables = getCompoundDrawables();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is tested, so the listener fires once per tap, on release.
        if (event.getAction() == MotionEvent.ACTION_UP
                && mDrawables != null) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            int drawableWidth = 0;
            int drawableHeight = 0;
            int extraTappingArea = 0;

            int drawableNum = mDrawables.length;
            for (int i = 0; i < drawableNum; i++) {
                Drawable drawable = mDrawables[i];
                if (drawable != null) {

                    rBounds = drawable.getBounds();
                    drawableWidth = rBounds.width();
                    drawableHeight = rBounds.height();

                    if (i == DrawableEditText.LeftDrawable) {
                        // The left hit zone is the drawable's width just inside the left padding,
                        // across the full height between the top and bottom padding.
                        if (x >= getPaddingLeft()
                                && x <= getPaddingLeft() + drawableWidth
                                && y >= getPaddingTop() - extraTappingArea
                                && y <= getHeight() - getPaddingBottom() + extraTappingArea) {
                            callDrawableClickListener(i, drawable);
                            // The event becomes a cancel before super sees it, so the EditText
                            // does not also handle the tap as an ordinary release.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            // Only the first hit, in left, top, right, bottom order, is reported.
                            break;
                        }

                    } else if (i == DrawableEditText.TopDrawable) {
                        // The top zone spans the padded width and the drawable's height just below
                        // the top padding.
                        if (x >= getPaddingLeft()
                                && x <= getWidth() - getPaddingRight()
                                && y >= getPaddingTop()
                                && y <= getPaddingTop() + drawableHeight) {
                            callDrawableClickListener(i, drawable);
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            break;
                        }
                    } else if (i == DrawableEditText.RightDrawable) {
                        // With a view width of 400 px, right padding of 10 and a drawable 40 px
                        // wide, taps with x from 350 to 390 hit the right drawable.
                        if (x >= getWidth() - drawableWidth - getPaddingRight()
                                && x <= getWidth() - getPaddingRight()
                                && y >= getPaddingTop() - extraTappingArea
                                && y <= getHeight() - getPaddingBottom()  + extraTappingArea) {
                            callDrawableClickListener(i, drawable);
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            break;
                        }
                    } else if (i == DrawableEditText.BottomDrawable) {
                        if (x >= getPaddingLeft()
                                && x <= getWidth() - getPaddingRight()
                                && y >= getHeight() - getPaddingBottom() - drawableHeight
                                && y <= getHeight() - getPaddingBottom()) {
                            callDrawableClickListener(i, drawable);
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            break;
                        }
                    }
                }
            }
        }

        // Every event, changed or not, still goes through the EditText's own handling, and its
        // result is returned.
        return super.onTouchEvent(event);
    }

    private void callDrawableClickListener(int lORtORrORb, Drawable drawable) {
        // With no listener set, a hit on a drawable is still turned into a cancel, but nothing is
        // notified.
        if (mDrawableClickListener != null) {
            mDrawableClickListener.onClick(lORtORrORb, drawable);
        }
    }

    /**
     * 设置四周图片的点击监听器
     *
     * @param listener 点击监听
     */
    public void setOnCompoundDrawableClick(DrawableClickListener listener) {
        mDrawableClickListener = listener;
    }


    public interface DrawableClickListener {
        void onClick(int lORtORrORb, Drawable drawable);
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            mDrawables = null;
            rBounds = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }
}
