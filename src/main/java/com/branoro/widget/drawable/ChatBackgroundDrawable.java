/*
 * Paints a background colour, then tiles the text in staggered rows over a canvas rotated by ANGLE
 * about the bounds' centre. The text size is set in sp, from the system display metrics or, in the
 * Context constructor, from that context's metrics; that second setting overrides the size the
 * delegated constructor set. A null text becomes empty, and then only the colour is drawn.
 * setAlpha and setColorFilter change only the text paint, so the background colour is drawn
 * unchanged.
 */
package com.branoro.widget.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.branoro.map.sdk.MapSDK;

/**
 * Watermark background: the text repeated in faint grey rows, tilted, over a background colour.
 */
public class ChatBackgroundDrawable extends Drawable {

    /**
     * Black with alpha 0x1A out of 0xFF, so the text shows only faintly.
     */
    private static final int TEXT_COLOR = 0x1A000000;
    private static final float TEXT_SIZE_SP = 14;
    /**
     * In degrees; Canvas.rotate turns clockwise for positive values, so the rows tilt
     * counter-clockwise.
     */
    private static final float ANGLE = -20;

    private final String text;
    private final int backgroundColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Watermark of the text over a transparent background.
     */
    public ChatBackgroundDrawable(String text) {
        this(text, Color.TRANSPARENT);
    }

    public ChatBackgroundDrawable(String text, int backgroundColor) {
        this.text = text == null ? "" : text;
        this.backgroundColor = backgroundColor;
        paint.setColor(TEXT_COLOR);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Watermark of the signed-in user's account.
     */
    public ChatBackgroundDrawable(Context context, int backgroundColor) {
        // The text comes from MapSDK.getUid().
        this(MapSDK.getUid(), backgroundColor);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(backgroundColor);
        if (text.isEmpty()) {
            return;
        }
        float textWidth = paint.measureText(text);
        // The gap after each copy is three text sizes; for example, a 42px text size and a 100px
        // text width give stepX = 100 + 126 = 226.
        float stepX = textWidth + paint.getTextSize() * 3;
        // Rows are six text sizes apart, so a 42px size gives a 252px pitch.
        float stepY = paint.getTextSize() * 6;
        // The rotated grid must still cover the corners, so it spans the bounds' diagonal.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        // Rotating about the centre keeps the grid centred on the bounds whatever the angle.
        canvas.rotate(ANGLE, bounds.centerX(), bounds.centerY());
        int row = 0;
        // Rows run across the diagonal span centred on the bounds; for 300x400 bounds the diagonal
        // is 500, so y goes from centerY-250 up to centerY+250.
        for (float y = bounds.centerY() - diagonal / 2f; y < bounds.centerY() + diagonal / 2f; y += stepY, row++) {
            // Every other row is shifted by half a step, so the texts form a staggered pattern.
            float start = bounds.centerX() - diagonal / 2f - (row % 2) * stepX / 2;
            for (float x = start; x < bounds.centerX() + diagonal / 2f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        // Restores the unrotated canvas for whatever draws after this drawable.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE only when the background alpha is 255; the default Color.TRANSPARENT
        // gives TRANSLUCENT.
        return Color.alpha(backgroundColor) == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
