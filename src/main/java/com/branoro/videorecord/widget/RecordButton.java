/*
 * Draws a round capture button as two filled circles. A tap requests a photo; a hold of 500 ms
 * grows the circles, and if the press is still held when that 100 ms animation ends, recording
 * starts and a progress arc sweeps over mDuration. On release, the listener is told whether the
 * recording was short (under 1.5 s) or complete, and reaching the time limit ends the recording on
 * its own. The touch handler, the delayed runnables and the animator callbacks share mState (the
 * kind of press) and isRecorder (whether recording is running). mButtonState decides which of
 * photo and video are allowed, and a vertical drag while recording is reported as zoom.
 */
package com.branoro.videorecord.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.branoro.videorecord.R;

public class RecordButton extends View {

    //初始状态
    public static final int STATE_NULL = 0;
    //点击事件
    public static final int STATE_PRESS_CLICK = 1;
    //暂停状态
    public static final int STATE_UNPRESS_CLICK = 2;
    //长按事件
    public static final int STATE_PRESS_LONG_CLICK = 3;
    //长按结束
    public static final int STATE_UNPRESS_LONG_CLICK = 4;

    //只能拍照
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    //只能录像
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    //两种按钮都可
    public static final int BUTTON_STATE_BOTH = 0x103;

    /**
     * 监听回调
     */
    private CaptureLisenter mCaptureLisenter;

    /**
     * Decides which gestures act: a tap takes a picture unless only recording is allowed, and a
     * hold records unless only capture is allowed.
     */
    private int mButtonState = BUTTON_STATE_BOTH;

    //内部颜色
    private int mInnerCycleColor;
    //外部颜色
    private int mOutsideCycleColor;
    //进度条颜色
    private int mProgressColor;

    /**
     * One Paint is reused for the fills and the arc; onDraw resets the style and colour on each
     * pass, but the stroke width set for the arc stays.
     */
    private Paint mPaint;

    private float mStrokeWidth;

    //最小圆点
    private float mInnerRadius;
    //最大圆点
    private float mOutsideRadius;
    //最大圆点大小
    private float mOutsideAddSize;
    //内部圆点的大小
    private float mInnerReduceSize;

    /**
     * Bounds of the progress arc, recomputed on every measure.
     */
    private RectF mRectF;

    private int mWidth;
    private int mHeight;
    private int mSideLength;
    private int mCenterX;
    private int mCenterY;
    /**
     * Half the shorter side; during a long press the outer circle grows to this radius.
     */
    private float mRadius;

    //长按事件
    private LongPressRunnable mLongPressRunnable;
    //录制视频
    private RecordRunnable mRecordRunnable;

    //动画
    private ValueAnimator mRecordAnim = ValueAnimator.ofFloat(0, 362);
    /**
     * Holds the latest pair created by startAnimation, so resetRecordAnim can finish a resize that
     * is still running.
     */
    private ValueAnimator mOutsideAnim;
    private ValueAnimator mInsideAnim;
    //进度条对应角度
    private float mProgress;

    //最长录像时间
    private int mDuration = 10 * 1000;

    //当前按压状态
    private int mState;

    /**
     * True from the moment the grow animation ends with the press still held until recordEnd; on
     * release it decides whether a recording is reported or only the animation is reset.
     */
    private boolean isRecorder;
    /**
     * Y of the initial touch; zoom is measured as the upward distance from this point.
     */
    private float mEventY;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the three colours from the RecordButton styleable, using default colours when the
     * attributes are absent; sizes are only set later, in onMeasure.
     */
    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.RecordButton, defStyleAttr, 0);

        mInnerCycleColor = typedArray.getColor(R.styleable.RecordButton_inner_cycle_color, Color.WHITE);
        mOutsideCycleColor = typedArray.getColor(R.styleable.RecordButton_outside_cycle_color, 0xEECCCCCC);
        mProgressColor = typedArray.getColor(R.styleable.RecordButton_progress_color, 0x9900CC00);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mProgress = 0;

        mLongPressRunnable = new LongPressRunnable();
        mRecordRunnable = new RecordRunnable();

        // Returns the TypedArray to its pool; it must not be read after this call.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Geometry is rebuilt on every measure, which also sets any animated radii back to their
        // resting sizes.
        initValues();
    }

    /**
     * For a 200 px square view: radius 100, grow size 20, outer 80, inner 60, inner shrink 15,
     * stroke 80/12 ≈ 6.67 and centre (100,100).
     */
    private void initValues() {
        //取出最小边长
        mSideLength = Math.min(mWidth, mHeight);
        //半径等于边长的一半
        mRadius = mSideLength / 2f;
        //最大圆点大小为半径的1/5
        mOutsideAddSize = mRadius / 5f;
        //最大圆点为，半径减去大小
        mOutsideRadius = mRadius - mOutsideAddSize;
        //内圆半径，为最大圆点半径的3/4
        mInnerRadius = mOutsideRadius * 3f / 4f;
        //内圆半径的1/4为，内圆动画结束后，要减去的半径
        mInnerReduceSize = mInnerRadius / 4f;
        //圆圈线的粗度
        mStrokeWidth = mOutsideRadius / 12f;
        //中心点坐标
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;

        mRectF = new RectF(
                mCenterX - (mOutsideRadius + mOutsideAddSize + mStrokeWidth / 2),
                mCenterY - (mOutsideRadius + mOutsideAddSize + mStrokeWidth / 2),
                mCenterX + (mOutsideRadius + mOutsideAddSize + mStrokeWidth / 2),
                mCenterY + (mOutsideRadius + mOutsideAddSize + mStrokeWidth / 2));

        // This box replaces the one above. It spans the sideLength square centred on the view,
        // inset by half the stroke so the stroke is not clipped.
        mRectF = new RectF(
                mCenterX - mRadius + mStrokeWidth / 2,
                mCenterY - mRadius + mStrokeWidth / 2,
                mCenterX + mRadius - mStrokeWidth / 2,
                mCenterY + mRadius - mStrokeWidth / 2);
    }

    /**
     * Draws the outer disc and then the inner one over it; the arc is drawn only during a long
     * press, starting at the top (-90°) and sweeping clockwise by mProgress degrees.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);

        //外圆
        mPaint.setColor(mOutsideCycleColor);
        canvas.drawCircle(mCenterX, mCenterY, mOutsideRadius, mPaint);
        //内圆
        mPaint.setColor(mInnerCycleColor);
        canvas.drawCircle(mCenterX, mCenterY, mInnerRadius, mPaint);

        if (mState == STATE_PRESS_LONG_CLICK) {
            mPaint.setAntiAlias(true);
            mPaint.setColor(mProgressColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            // mProgress runs from 0 to 362, so the arc closes a little before the timer ends.
            canvas.drawArc(mRectF, -90, mProgress, false, mPaint);
        }
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture after DOWN.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN with more than one pointer is ignored, and mState keeps its previous
                // value.
                if (event.getPointerCount() > 1) {
                    break;
                }
                mEventY = event.getY();
                mState = STATE_PRESS_CLICK;
                //带点延时触发，长按事件
                //500毫秒防抖
                if (!isRecorder) {
                    if (mButtonState == BUTTON_STATE_ONLY_RECORDER || mButtonState == BUTTON_STATE_BOTH) {
                        // UP and CANCEL remove this runnable, so a release within 500 ms remains a
                        // tap.
                        postDelayed(mLongPressRunnable, 500);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                handlerUnpressByState();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled tap is cleared first so that it takes no picture, while a cancelled
                // long press still ends the recording.
                if (mState == STATE_PRESS_CLICK) {
                    mState = STATE_NULL;
                }
                handlerUnpressByState();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCaptureLisenter != null) {
                    if (mState == STATE_PRESS_LONG_CLICK) {
                        if (mButtonState == BUTTON_STATE_ONLY_RECORDER || mButtonState == BUTTON_STATE_BOTH) {
                            // The value is positive when the finger has moved up from where it
                            // went down, and it is sent on every move during a long press.
                            mCaptureLisenter.recordZoom(mEventY - event.getY());
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Runs on UP and CANCEL: it cancels the pending long press, acts on the kind of press and
     * always leaves mState at STATE_NULL.
     */
    private void handlerUnpressByState() {
        //长按延迟作废
        removeCallbacks(mLongPressRunnable);
        switch (mState) {
            case STATE_PRESS_CLICK://点击
                if (mCaptureLisenter != null) {
                    //触发拍照
                    if (mButtonState == BUTTON_STATE_ONLY_CAPTURE || mButtonState == BUTTON_STATE_BOTH) {
                        mCaptureLisenter.takePictures();
                    }
                }
                break;
            case STATE_PRESS_LONG_CLICK:
                // mState changes first so that ending the grow animation inside resetRecordAnim
                // does not start recording.
                mState = STATE_UNPRESS_LONG_CLICK;
                //长按抬起，录制结束
                //删除录制视频runnable
                removeCallbacks(mRecordRunnable);
                // A release during the 100 ms grow, before recording has begun, only shrinks the
                // circles back and calls no listener.
                if (isRecorder) {
                    recordEnd(false);
                } else {
                    resetRecordAnim();
                }
                break;
            default:
                break;
        }
        mState = STATE_NULL;
    }

    /**
     * times is true when the time limit ran out, and then mDuration is reported. Otherwise the
     * elapsed play time of mRecordAnim decides: under 1500 ms calls recordShort, and anything
     * longer calls recordEnd with that time. For example, release at 900 ms gives recordShort(900)
     * and release at 4000 ms gives recordEnd(4000).
     */
    private void recordEnd(boolean times) {
        //长按结束
        mState = STATE_UNPRESS_LONG_CLICK;
        isRecorder = false;
        if (mCaptureLisenter != null) {
            //防抖处理
            if (mRecordAnim.getCurrentPlayTime() < 1.5 * 1000 && !times) {
                mCaptureLisenter.recordShort(mRecordAnim.getCurrentPlayTime());
            } else if (times) {
                mCaptureLisenter.recordEnd(mDuration);
            } else {
                mCaptureLisenter.recordEnd(mRecordAnim.getCurrentPlayTime());
            }
        }
        //录制内容储存完毕后，将内部恢复
        resetRecordAnim();
    }

    private void resetRecordAnim() {
        // Cancelling fires the end listener of mRecordAnim, but by then mState is no longer
        // STATE_PRESS_LONG_CLICK, so recordEnd is not entered again.
        mRecordAnim.cancel();
        if (mOutsideAnim != null && mOutsideAnim.isRunning()) {
            // Ends a resize that is still running so its final value is applied before the reverse
            // animation starts from mOutsideRadius.
            mOutsideAnim.end();
            mInsideAnim.end();
        }
        mProgress = 0;
        invalidate();
        // After a full grow with the example sizes, the outer circle runs from 100 to 80 and the
        // inner one from 45 to 60.
        startAnimation(mOutsideRadius,
                mOutsideRadius - mOutsideAddSize, mInnerRadius,
                mInnerRadius + mInnerReduceSize);
    }

    public void setCaptureLisenter(CaptureLisenter captureLisenter) {
        mCaptureLisenter = captureLisenter;
    }

    /**
     * 长按触发执行的动画
     */
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // Marks the press as long before animating; the grow animation's end listener checks
            // this value to start recording.
            mState = STATE_PRESS_LONG_CLICK;
            startAnimation(mOutsideRadius,
                    mRadius, mInnerRadius,
                    mInnerRadius - mInnerReduceSize);
        }
    }

    /**
     * 启动一个属性动画，改变圆点的大小
     */
    private void startAnimation(float outside_start, float outside_end,
                                float inside_start, float insize_end) {
        // Both animations run 100 ms side by side, and only the outer one's end listener acts.
        ValueAnimator outside_anim = ValueAnimator.ofFloat(outside_start, outside_end);
        ValueAnimator inside_anim = ValueAnimator.ofFloat(inside_start, insize_end);
        mOutsideAnim = outside_anim;
        mInsideAnim = inside_anim;
        outside_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Animated radii overwrite the resting values, so the next animation starts from
                // wherever the last one left them.
                mOutsideRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        inside_anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mInnerRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        outside_anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Recording starts only if the press is still a long press; a release or cancel
                // during the 100 ms has already changed mState.
                if (mState == STATE_PRESS_LONG_CLICK) {
                    isRecorder = true;
                    if (mCaptureLisenter != null) {
                        mCaptureLisenter.recordStart();
                    }
                    // post runs the progress timer on a later turn of the message loop, after
                    // recordStart has returned.
                    post(mRecordRunnable);
                }
            }
        });
        outside_anim.setDuration(100);
        inside_anim.setDuration(100);
        outside_anim.start();
        inside_anim.start();
    }

    private class RecordRunnable implements Runnable {

        @Override
        public void run() {
            // The same animator is reused for every recording, so the previous run's listeners are
            // removed before new ones are added.
            mRecordAnim.removeAllUpdateListeners();
            mRecordAnim.removeAllListeners();
            mRecordAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Progress advances only while the press is held, but the view redraws either
                    // way.
                    if (mState == STATE_PRESS_LONG_CLICK) {
                        mProgress = (float) animation.getAnimatedValue();
                    }
                    invalidate();
                }
            });
            mRecordAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs on both a natural end and a cancel; only on a natural timeout is mState
                    // still STATE_PRESS_LONG_CLICK, and that case ends with times = true.
                    if (mState == STATE_PRESS_LONG_CLICK) {
                        recordEnd(true);
                    }
                }
            });
            mRecordAnim.setInterpolator(new LinearInterpolator());
            // The linear timing over mDuration makes degrees track elapsed time: with 10 s, 181
            // degrees is about 5 s.
            mRecordAnim.setDuration(mDuration);
            mRecordAnim.start();
        }
    }

    /**
     * Called on the UI thread from touch and animator callbacks; the times passed are in
     * milliseconds.
     */
    public interface CaptureLisenter {

        /**
         * 拍照
         */
        void takePictures();

        /**
         * 开始录像
         */
        void recordStart();

        /**
         * 录像失败
         */
        void recordError();

        /**
         * 录像短
         *
         * @param time
         */
        void recordShort(long time);

        /**
         * 录像完成
         *
         * @param time
         */
        void recordEnd(long time);

        /**
         * 变焦
         *
         * @param zoom
         */
        void recordZoom(float zoom);
    }

    /**
     * Takes seconds and stores milliseconds, so 15 becomes 15000; it affects the next recording
     * because RecordRunnable sets the animator's duration each time it runs.
     */
    public void setDuration(int duration) {
        mDuration = duration * 1000;
    }

}
