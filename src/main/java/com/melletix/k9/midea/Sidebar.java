/*
 * Draws a vertical strip of index strings spread evenly over the view's height and turns touches
 * on it into the string under the finger. The touch handler works out the slot from the y
 * position, stores it in choose for highlighting, redraws, and reports the string to the listener
 * and an optional TextView. Release or cancel clears all of this.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melletix.k9.R;

public class Sidebar extends View {
    private TextView mDialog;
    private Paint mPaint = new Paint();
    /**
     * Empty until setLetter is called; while empty nothing is drawn and touches are consumed
     * without effect.
     */
    private String[] letter = {};
    /**
     * Height of one slot, recomputed on each draw as view height divided by the count with integer
     * division; for example, 520 px over 26 strings gives 20.
     */
    private int singleHeight;
    /**
     * Index of the highlighted slot, or -1 for none; after a drag past the bottom it can hold an
     * index beyond the last string.
     */
    private int choose = -1;

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLetter(String[] letterArr) {
       letter = letterArr;
        invalidate();
    }
    public void setDialog(TextView mTextDialog) {
        this.mDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();

        if (letter.length > 0){
            singleHeight = height / letter.length;
        }else {
            singleHeight = height;
        }

        int blueColor = getResources().getColor(R.color.mail_sidebar_blue);

        float scaledTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                14, getResources().getDisplayMetrics());

        if (letter.length > 0) {
            for (int i = 0; i < letter.length; i++) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                mPaint.setAntiAlias(true);
                mPaint.setColor(0XFF7B7B7B);
                mPaint.setTextSize(scaledTextSize);

                if (choose != -1 && choose == i) {
                    mPaint.setColor(blueColor);
                    mPaint.setFakeBoldText(true);
                }

                float xPos = (getWidth() - mPaint.measureText(letter[i])) / 2;
                // The baseline sits at the bottom of slot i, that is singleHeight * (i + 1); with
                // 20 px slots the third string (i = 2) is drawn at y 60.
                float yPos = singleHeight * i + singleHeight;
                canvas.drawText(letter[i], xPos, yPos, mPaint);
                // The paint is reset after each string so the highlight color and fake bold do not
                // carry into the next one, which is why every setting is reapplied at the top of
                // the loop.
                mPaint.reset();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letter.length > 0) {
            final int action = event.getAction();
            final int oldChoose = choose;
            final OnTouchingChangedListener listener = onTouchingChangedListener;
            // Slot under the finger: with height 520 and 26 strings, y = 130 gives 130 / 520 * 26
            // = 6.5, truncated to 6. A y at or past the bottom gives 26 or more, which the range
            // check below ignores.
            final int c = (int) (event.getY() / getHeight() * letter.length);

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    choose = -1;
                    setBackgroundColor(0x00000000);
                    invalidate();
                    if (mDialog != null) {
                        mDialog.setVisibility(View.INVISIBLE);
                    }
                    break;

                default:
                    setBackgroundColor(0x00000000);
                    // The listener and dialog are told only when the slot changes, so moving
                    // within one slot fires once; an out-of-range slot is still stored in choose
                    // but reported to no one.
                    if (oldChoose != c) {
                        if (c >= 0 && c < letter.length) {
                            if (listener != null) {
                                listener.onTouchingChanged(letter[c]);
                            }
                            if (mDialog != null) {
                                mDialog.setText(letter[c]);
                                mDialog.setVisibility(View.VISIBLE);
                            }
                        }
                        choose = c;
                        invalidate();
                    }

                    break;
            }
        }
        // Always consumes the event, even with no strings, so this view keeps receiving the rest
        // of the gesture.
        return true;

    }
    public void setOnTouchingChangedListener(
            OnTouchingChangedListener onTouchingChangedListener) {
        this.onTouchingChangedListener = onTouchingChangedListener;
    }

    private OnTouchingChangedListener onTouchingChangedListener;

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String letter);
    }
}
