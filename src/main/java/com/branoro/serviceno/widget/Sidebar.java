/*
 * Draws a vertical column of strings in the top three quarters of the view, one per equal-height
 * slot, centred horizontally, and turns touches into slot picks. onDraw computes the shared height
 * and slot size from the current string array, and dispatchTouchEvent reads that height to map a
 * touch's Y to an index. A changed index highlights that slot, shows its string in the optional
 * TextView and tells the listener; lifting or cancelling the touch clears the pick and hides the
 * TextView.
 */
package com.branoro.serviceno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branoro.serviceno.R;

/**
 * 侧边快捷字母索引控件
 */
public class Sidebar extends View {

    /**
     * Starts empty, so drawing and touch handling do nothing until setLetter supplies strings.
     */
    private String[] letter = new String[0];
    /**
     * Index of the highlighted slot; -1 means no slot is picked.
     */
    private int choose = -1;
    private Paint mPaint = new Paint();
    private TextView mDialog;
    private int height;
    private int singleHeight;
    private OnTouchingChangedListener onTouchingChangedListener;

    public Sidebar(Context context) {
        super(context);
    }


    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLetter(String[] letter) {
        this.letter = letter;
        invalidate();
    }

    public void setDialog(TextView mDialog) {
        this.mDialog = mDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only three quarters of the measured height is used; for example a 800px view gives 600,
        // and with 20 strings each slot is 30px.
        height = getMeasuredHeight() * 3 / 4;
        if (letter.length > 0) {
            singleHeight = height / letter.length;//获取每一个字母的高度
        } else {
            // Reached only with no strings, where the drawing loop below does not run.
            singleHeight = height;
        }
        int colorId = getResources().getColor(R.color.blue);
        // 12sp converted to pixels for the current display, so text scales with the user's font
        // size setting.
        float sp_12 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        if (letter.length > 0) {
            for (int i = 0; i < letter.length; i++) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // 设置字体抗锯齿
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.GRAY);
                mPaint.setTextSize(sp_12);

                if (choose != -1 && choose == i) {//如果手指停留在当前字母上则改变颜色和加粗
                    mPaint.setColor(colorId);
                    mPaint.setFakeBoldText(true);
                }

                float xPos;
                xPos = (getWidth() - mPaint.measureText(letter[i])) / 2;
                // This is the text baseline at the bottom of slot i; with 30px slots, i = 0 draws
                // at 30 and i = 2 at 90.
                float yPos = singleHeight * i + singleHeight;//根据每个字母的高度以及个数计算每个字母所在的位置
                //在画布上画字母 xyPos字母出现的位置
                //从上到下第 i 个字母在画布上，所在的坐标.
                canvas.drawText(letter[i], xPos, yPos, mPaint);
                // Clears the highlight colour and fake bold so they do not carry over to the next
                // string; that is why every property is set again at the top of each pass.
                mPaint.reset();
            }
        }


    }

    /**
     * 根据触摸位置计算选中的字母，并通知监听器和提示框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letter.length > 0) {
            final int action = event.getAction();
            // Uses the height from the last onDraw; for example Y = 95 with height 600 and 20
            // strings gives 95 / 600 * 20 = 3.17, which truncates to slot 3.
            int i = (int) (event.getY() / height * letter.length);
            final int oldChoose = choose;
            switch (action) {
                //当 手指 放开 侧边栏。
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing the pick lets the next press on the same slot count as a change and
                    // fire again.
                    choose = -1;//在手指弹起的时候，应该更换标志位.
                    setBackgroundColor(Color.TRANSPARENT);
                    invalidate();
                    if (mDialog != null) {
                        mDialog.setVisibility(INVISIBLE);
                    }
                    break;
                //默认，即按下或移动
                default:
                    setBackgroundColor(Color.TRANSPARENT);
                    // Work happens only when the slot changes, so moving inside one slot does not
                    // repeat the callback.
                    if (oldChoose != i) {
                        //防止 抖动情况.
                        if (i >= 0 && i < letter.length) {
                            if (onTouchingChangedListener != null) {
                                onTouchingChangedListener.onTouchingChanged(letter[i]);
                            }
                            if (mDialog != null) {
                                mDialog.setText(letter[i]);
                                mDialog.setVisibility(VISIBLE);
                            }
                        }
                        // Stored even when out of range, so no slot is highlighted and moving back
                        // into a slot counts as a change.
                        choose = i;//选中项
                        invalidate();
                    }
                    break;
            }
        }
        // Every event is consumed, even with no strings, so the view keeps receiving the whole
        // gesture.
        return true;
    }


    public void setOnTouchingChangedListener(OnTouchingChangedListener onTouchingChangedListener) {
        this.onTouchingChangedListener = onTouchingChangedListener;
    }

    /**
     * 选中字母变化时的回调
     */
    public interface OnTouchingChangedListener {
        /**
         * Receives the string of the newly picked slot.
         */
        void onTouchingChanged(String s);
    }

}
