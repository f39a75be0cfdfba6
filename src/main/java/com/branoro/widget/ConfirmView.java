/*
 * Draws a white outlined circle with a check mark inside. All sizes come from the shorter side of
 * the view and are recomputed on every draw, so it scales to any layout size.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The check mark in a circle that a confirm dialog shows once its action succeeded.
 */
public class ConfirmView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ConfirmView(Context context) {
        this(context, null);
    }

    public ConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a sixteenth of the shorter side; a 64 px view draws 4 px lines.
        float stroke = size / 16f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is shrunk by a full stroke: with 64 px, radius 28 plus half a stroke of 2
        // puts the outer edge at 30, 2 px inside the bounds.
        canvas.drawCircle(cx, cy, size / 2f - stroke, paint);
        // The path field is reused across draws, so it must be cleared or each frame would add
        // another check mark.
        path.reset();
        // Three points as fractions of the size around the centre: the left tip, the bottom
        // corner, then the long stroke up to the right tip.
        path.moveTo(cx - size * 0.22f, cy);
        path.lineTo(cx - size * 0.05f, cy + size * 0.17f);
        path.lineTo(cx + size * 0.24f, cy - size * 0.15f);
        canvas.drawPath(path, paint);
    }
}
