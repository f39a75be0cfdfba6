/*
 * Draws the normal image first, then a shade and a percent label on top while percent is below 1.
 * setPercent stores the value and redraws. setImageDrawable hands each non-null image on to the
 * listener.
 */
package com.branoro.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image that shows its transfer progress (a shade and the percent) while below 100%, and tells
 * its listener when an image has been set.
 */
public class LoadingImageView extends AppCompatImageView {

    public interface OnLoadImageListener {
        void onLoad();
    }

    private final Paint shadePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 1 means finished, so no overlay is drawn until setPercent gives a smaller value; values are
     * stored unclamped.
     */
    private float percent = 1.0f;
    private OnLoadImageListener listener;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(128, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the label follows the user's font size setting.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        this.listener = listener;
    }

    /** Progress from 0 to 1. */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the image with null does not count as a load.
        if (drawable != null && listener != null) {
            listener.onLoad();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent < 1.0f) {
            int height = getHeight();
            // The shade covers the top (1 - percent) of the height: at 0.3 and 200px it spans 0 to
            // 140, leaving the bottom 60px uncovered.
            canvas.drawRect(0, 0, getWidth(), height * (1 - percent), shadePaint);
            // The cast truncates, so 0.999 shows 99%; the text baseline sits at mid-height.
            canvas.drawText((int) (percent * 100) + "%", getWidth() / 2f, height / 2f, textPaint);
        }
    }
}
