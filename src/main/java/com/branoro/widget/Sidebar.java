/*
 * Draws a column of index letters and turns a finger's vertical position into one of them. The
 * letters share the top three quarters of the view's height evenly. onDraw stores that height and
 * the slot size, and dispatchTouchEvent uses the stored height to map a touch to a letter. It then
 * highlights that letter, reports it to the listener and shows it in the optional dialog TextView.
 */
package com.branoro.widget;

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

import com.branoro.R;

public class Sidebar extends View {
	private Paint mPaint = new Paint();
	private TextView mDialog;
	private String[] letter = new String[]{};
	/**
	 * Index of the highlighted letter, or -1 when no finger is down.
	 */
	private int choose = -1;
	private int height;
	private int singleHeight;
	private OnTouchingChangedListener onTouchingChangedListener;

	public interface OnTouchingChangedListener {
		void onTouchingChanged(String str);
	}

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

		height = getMeasuredHeight() * 3 / 4;
		if(letter.length>0) {
			singleHeight = height / letter.length;
		} else {
			singleHeight = height;
		}
		int blue = getResources().getColor(R.color.blue);
		//初始化画笔
		int color = 0xff7b7b7b;
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources()
				.getDisplayMetrics());
		if(letter.length>0) {
			for (int i = 0; i < letter.length; i++) {
				mPaint.setTypeface(Typeface.DEFAULT_BOLD);
				mPaint.setAntiAlias(true);
				mPaint.setColor(color);
				mPaint.setTextSize(textSize);
				// The selected letter is drawn in the blue resource color with fake bold. reset()
				// after each letter keeps that style from reaching the next one.
				if (choose != -1 && choose == i) {
					mPaint.setColor(blue);
					mPaint.setFakeBoldText(true);
				}
				float xPos = (getWidth() - mPaint.measureText(letter[i])) / 2;
				// The baseline sits at the bottom of slot i, so the first letter is drawn at y =
				// singleHeight.
				float yPos = singleHeight * i + singleHeight;
				canvas.drawText(letter[i], xPos, yPos, mPaint);
				mPaint.reset();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(letter.length>0) {
			final int action = event.getAction();
			final int oldChoose = choose;
			// Example: height 300 and 26 letters with a touch at y = 150 give c = 13. Touches in
			// the bottom quarter give c >= letter.length. choose still takes that value, so no
			// letter is highlighted and nothing is reported.
			final int c = (int) (event.getY() / height * letter.length);
			switch (action) {
				// ACTION_UP and ACTION_CANCEL clear the selection. Every other action goes
				// to default.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					choose = -1;
					setBackgroundColor(Color.TRANSPARENT);
					invalidate();
					if (mDialog != null) {
						mDialog.setVisibility(View.INVISIBLE);
					}
					break;

				default:
					setBackgroundColor(Color.TRANSPARENT);
					if (oldChoose != c) {
						if (c >= 0 && c < letter.length) {
							if (onTouchingChangedListener != null) {
								onTouchingChangedListener.onTouchingChanged(letter[c]);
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
		// Returning true without calling super consumes every event, so this view's touch listener
		// and onTouchEvent are never reached.
		return true;
	}

	public void setOnTouchingChangedListener(
			OnTouchingChangedListener onTouchingChangedListener) {
		this.onTouchingChangedListener = onTouchingChangedListener;
	}

}
