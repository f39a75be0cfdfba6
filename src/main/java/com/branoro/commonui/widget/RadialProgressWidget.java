/*
 * Values reach setCurrentValue from code or from onTouchEvent and are clamped to 0..100 there.
 * onDraw renders a faint full ring, a white arc clockwise from the top, the percent and the
 * optional secondary text. Setters use postInvalidate, so they may be called off the main thread.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring that fills with a value from 0 to 100, the percent in its middle and an optional text
 * under it. With touch enabled, dragging round the ring sets the value.
 */
public class RadialProgressWidget extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw and set anew each time.
     */
    private final RectF oval = new RectF();
    private int currentValue;
    private String secondaryText;
    private boolean touchEnabled = true;

    public RadialProgressWidget(Context context) {
        this(context, null);
    }

    public RadialProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
    }

    public void setCurrentValue(int value) {
        this.currentValue = Math.max(0, Math.min(100, value));
        postInvalidate();
    }

    public void setSecondaryText(String text) {
        this.secondaryText = text;
        postInvalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return super.onTouchEvent(event);
        // Angle of the touch around the centre, with 0 at twelve o'clock and growing clockwise:
        // directly above gives -90 + 90 = 0, right gives 90, below 180, left 270.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
        // Normalised into 0..360 and divided by 3.6: right of centre gives 25, below 50, left 75.
        // The result stays below 100.
        setCurrentValue((int) (((angle + 360) % 360) / 3.6));
        // Down, move and up are all consumed and each moves the value, so a drag makes the arc
        // follow the finger.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        // A square ring inset by the stroke width so the stroke is not clipped. A 200x100 view at
        // density 1 gives size 92, left 54 and top 4.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        ringPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // Starts at -90, which is twelve o'clock; a value of 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, currentValue * 3.6f, false, ringPaint);
        float cy = getHeight() / 2f;
        canvas.drawText(currentValue + "%", getWidth() / 2f, cy, textPaint);
        if (secondaryText != null) {
            // Drawn 1.2 text sizes below the percent's baseline.
            canvas.drawText(secondaryText, getWidth() / 2f, cy + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }
}
