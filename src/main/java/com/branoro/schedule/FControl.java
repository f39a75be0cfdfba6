/*
 * Drives a two-layer vertical drag in which a list and a second view are shifted by translationY
 * between 0 and minus their heights, then animated to one end on release. The host passes each
 * MotionEvent to onTouchEvent along with the current list and view heights. Those heights are
 * stored for the move, settle and slide steps. Two reusable ObjectAnimators perform the slides.
 * The list animator clears the idle flag while it runs, so moves arriving then are swallowed.
 * Listeners hear isTop, isBottom or a direction during drags and after slides end.
 */
package com.branoro.schedule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FControl {

    /**
     * Travel in pixels since ACTION_DOWN that a released partial drag must exceed to carry on to
     * the far end instead of snapping back; see settleViews.
     */
    private float switchThreshold = 100;
    /**
     * Durations are remaining distance over this value, so slides run at 2 pixels per millisecond:
     * a 300-pixel gap takes 150 ms.
     */
    private float speedDivisor = 2;
    /**
     * Pixels within which a translation snaps to 0 or the full height, and the finger travel a
     * move must exceed before it shifts the layers mid-range.
     */
    private float touchSlop = 5;

    AbsListView listView;
    View transView;
    /**
     * Captured at ACTION_DOWN; notifyPosition compares against these to report direction, and
     * settleViews measures list travel from the list value.
     */
    private float listStartTranslation;
    private float viewStartTranslation;
    private float downY;
    private float lastY;
    /**
     * False while the list animator runs; set back in its end callback.
     */
    boolean idle = true;
    /**
     * Set once a move reaches moveViews, so ACTION_UP settles only after a drag.
     */
    private boolean dragging;
    /**
     * Overwritten on every onTouchEvent call; they bound each translation to the range from minus
     * the height to 0.
     */
    private float listHeight;
    private float viewHeight;

    private ObjectAnimator listAnimator;
    private ObjectAnimator viewAnimator;


    ViewTransListener listTransListener;
    ViewTransListener viewTransListener;

    public FControl(AbsListView listView, View transView) {
        this.listView = listView;
        this.transView = transView;
        // The animators exist from construction on, which setViewTransListener relies on when it
        // attaches to viewAnimator.
        initAnimators();
    }

    public void setListTransListener(ViewTransListener viewTransListener) {
        this.listTransListener = viewTransListener;
    }

    /**
     * Each call attaches a further end listener to viewAnimator; when a slide ends it reports
     * isBottom if the view rests at 0 and isTop otherwise.
     */
    public void setViewTransListener(ViewTransListener viewTransListener) {
        this.viewTransListener = viewTransListener;
        viewAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (transView.getTranslationY() == 0) {
                    FControl.this.viewTransListener.isBottom();
                } else {
                    FControl.this.viewTransListener.isTop();
                }
            }
        });

    }

    /**
     * No-op base listener, so the animators override only the callbacks they need.
     */
    class AnimatorAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private void initAnimators() {
        listAnimator = new ObjectAnimator();
        listAnimator.setTarget(listView);
        listAnimator.setPropertyName("translationY");
        // A null interpolator makes the animator interpolate linearly, so together with
        // distance-based durations the slide speed stays constant.
        listAnimator.setInterpolator(null);
        listAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                idle = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                idle = true;
                if (listTransListener != null) {
                    // A finished slide leaves the list at 0 or at minus its height, so 0 means
                    // bottom and any other value top.
                    if (listView.getTranslationY() == 0) {
                        listTransListener.isBottom();
                    } else {
                        listTransListener.isTop();
                    }
                }
            }
        });

        viewAnimator = new ObjectAnimator();
        viewAnimator.setTarget(transView);
        viewAnimator.setPropertyName("translationY");
        viewAnimator.setInterpolator(null);

    }


    /**
     * Exact float comparisons work because moveViews snaps translations to exactly 0 or minus the
     * height near the ends. Between them, transToDir(true) means the view has moved further
     * negative than at the drag's start.
     */
    private void notifyPosition(View view, float StartTranslation, float Height, ViewTransListener viewTransListener) {
        if (viewTransListener == null) {
            return;
        }

        float translationY = view.getTranslationY();
        if (translationY == 0) {
            viewTransListener.isBottom();
        } else if (-translationY == Height) {
            viewTransListener.isTop();
        } else if (StartTranslation > translationY) {
            viewTransListener.transToDir(true);
        } else {
            viewTransListener.transToDir(false);
        }
    }

    /**
     * Returns true when the event was consumed by a drag or a settle, so the caller can keep it
     * from the list.
     */
    public boolean onTouchEvent(MotionEvent event, float listHeight,float viewHeight) {
        boolean handled = false;
        this.listHeight = listHeight;
        this.viewHeight = viewHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = event.getY();
                listStartTranslation = listView.getTranslationY();
                viewStartTranslation = transView.getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                // List fully shifted and the finger above its down point: nothing can go further
                // up, so only lastY follows the finger and the event is not consumed.
                if (-listView.getTranslationY() == listHeight && downY > event.getY()) {
                    lastY = event.getY();
                    break;
                } else if (-listView.getTranslationY() == 0 && downY < event.getY()) {
                    lastY = event.getY();
                    break;
                } else if (-listView.getTranslationY() == listHeight && !isListAtTop(listView)) {
                    lastY = event.getY();
                    break;
                } else if (!idle) {
                    handled = true;
                    break;
                }

                // The offset is measured from lastY, which advances once the offset passes touchSlop.
                moveViews(event.getY(), lastY);
                // Small moves add up: at 3 pixels from lastY nothing moves, while at 7 the layers
                // shift 7 pixels and lastY catches up.
                if (Math.abs(lastY - event.getY()) > touchSlop) {
                    lastY = event.getY();
                }
                dragging = true;
                notifyPosition(listView, listStartTranslation, listHeight, listTransListener);
                notifyPosition(transView, viewStartTranslation, viewHeight, viewTransListener);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // Settling only follows a drag, so a tap returns false and can reach the list.
                if (dragging) {
                    dragging = false;
                    handled = settleViews(listStartTranslation, viewStartTranslation);
                    break;
                }
                break;
            default:
        }
        return handled;
    }

    /**
     * The offset y is positive when the finger moves up, and each layer's translation decreases by
     * it. Example: with listHeight 400, translation -380 and an 18-pixel upward move, 380 plus 18
     * exceeds 395, so the list snaps to -400.
     */
    private void moveViews(final float mDownY, final float lastY) {

        final float y = lastY - mDownY;

        float listTranslation = listView.getTranslationY();
        if (-listTranslation + y > listHeight-touchSlop) {
            listView.setTranslationY(-listHeight);
        } else if (-listTranslation + y < touchSlop) {
            listView.setTranslationY(0f);
        } else if (Math.abs(y) > touchSlop) {
            listView.setTranslationY(listTranslation + -y);
        }

        float viewTranslation = transView.getTranslationY();
        if (-viewTranslation + y > viewHeight-touchSlop) {
            transView.setTranslationY(-viewHeight);
        } else if (-viewTranslation + y < touchSlop) {
            transView.setTranslationY(0f);
        } else if (Math.abs(y) > touchSlop) {
            transView.setTranslationY(-y + viewTranslation);
        }
    }

    private boolean settleViews(float listStart,float viewStart) {
        boolean handled = false;
        boolean listIsMoving = false;
        boolean viewIsMoving = false;

        // Both layers decide from this list travel, which is positive when the list moved further
        // negative since ACTION_DOWN.
        float lsdy = listStart -listView.getTranslationY();

        float translationListY = listView.getTranslationY();
        // A layer within touchSlop of either end counts as settled and gets no animation.
        if (-translationListY > listHeight -touchSlop || -translationListY < touchSlop) {
            listIsMoving = false;
        } else {
            listIsMoving = true;
        }
        if (listIsMoving) {
            // Example with switchThreshold 100 and a start of 0: a drag to -150 gives lsdy 150 and
            // slides up to minus the height, while -60 gives 60 and slides back to 0.
            if (lsdy < 0) {
                if (-lsdy < switchThreshold) {
                    slideListUp();
                } else {
                    slideListDown();
                }
            } else {
                if (lsdy > switchThreshold) {
                    slideListUp();
                } else {
                    slideListDown();
                }
            }
        }

        float translationViewY = transView.getTranslationY();
        if (-translationViewY > viewHeight -touchSlop || -translationViewY < touchSlop) {
            viewIsMoving = false;
        } else {
            viewIsMoving = true;
        }
        if (viewIsMoving) {
            if (lsdy < 0) {
                if (-lsdy < switchThreshold) {
                    slideViewUp();
                } else {
                    slideViewDown();
                }
            } else {
                if (lsdy > switchThreshold) {
                    slideViewUp();
                } else {
                    slideViewDown();
                }
            }
        }

        // True when any slide started, telling the caller the up event was consumed.
        if (viewIsMoving || listIsMoving) {
            handled = true;
        }
        return handled;
    }

    private void slideViewUp() {
        viewAnimator.setFloatValues(transView.getTranslationY(), -viewHeight);
        // Translation is at most 0, so height plus translation is the remaining gap to minus the
        // height.
        viewAnimator.setDuration((long) ((viewHeight + transView.getTranslationY()) / speedDivisor));
        viewAnimator.start();
    }

    private void slideListUp() {
        listAnimator.setFloatValues(listView.getTranslationY(), -listHeight);
        listAnimator.setDuration((long) ((listHeight + listView.getTranslationY()) / speedDivisor));
        listAnimator.start();
    }

    private void slideViewDown() {
        viewAnimator.setFloatValues(transView.getTranslationY(), 0);
        // Minus a nonpositive translation is the nonnegative distance back to 0.
        viewAnimator.setDuration((long) (-transView.getTranslationY() / speedDivisor));
        viewAnimator.start();
    }


    private void slideListDown() {
        listAnimator.setFloatValues(listView.getTranslationY(), 0);
        listAnimator.setDuration((long) (-listView.getTranslationY() / speedDivisor));
        listAnimator.start();
    }


    /**
     * A list with no child views counts as at the top.
     */
    public boolean isListAtTop(AbsListView listView) {
        // The first adapter item must be visible and its view must start exactly at the list's top
        // edge.
        return (listView.getFirstVisiblePosition() == 0)
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0);
    }

    /**
     * isTop and isBottom fire at minus the height and at 0, and transToDir carries the drag
     * direction in between.
     */
    public interface ViewTransListener {
        void isTop();

        void isBottom();

        void transToDir(boolean dir);

    }

}
