package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A button that fills with its progress (0 to 100) while a download runs. State 0 is the plain
 * action ("add", "download"), 3 is "open"; in between the progress is drawn.
 */
public class ProgressButton extends AppCompatTextView {

    private final Paint progressPaint = new Paint();
    private float progress;
    private int state;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(Color.argb(64, 0, 120, 215));
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setCurrentText(int resId) {
        setText(resId);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state != 0 && state != 3 && progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
