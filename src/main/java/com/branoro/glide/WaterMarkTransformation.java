/*
 * Glide transformation that stamps a text watermark in the bottom-right corner of a bitmap.
 * Padding and text size are fixed fractions of the bitmap width. The text is drawn twice with two
 * shared static paints, first a half-transparent gray outline and then a white fill. The bitmap
 * passed in is drawn on and returned, not copied, and getId mixes in the current time.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.branoro.common.sdk.log.MLog;

import java.util.Date;

public class WaterMarkTransformation extends BitmapTransformation {
    /**
     * 右边距占整图宽度的比例
     */
    private static final double rightPaddingRatio = 0.032;
    /**
     * 底边距占整图宽度的比例
     */
    private static final double bottomPaddingRatio = 0.016;
    /**
     * 文字大小占整图宽度的比例
     */
    private static final double textSizeRatio = 0.032;
    /**
     * Shared by all instances; drawWaterMark resets their text size on every draw, which is why
     * transform holds a class-wide lock.
     */
    private static Paint fillPaint = null;
    private static Paint strokePaint = null;

    static {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAlpha(128);
    }

    private String waterMark;

    public WaterMarkTransformation(Context context, String waterMark) {
        super(context);
        this.waterMark = waterMark;
    }

    private Bitmap drawWaterMark(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int width_right_padding = (int) (bitmapWidth * rightPaddingRatio);
        int width_bottom_padding = (int) (bitmapWidth * bottomPaddingRatio);
        // For a 1000-pixel-wide bitmap: right padding 32, bottom padding 16 and text size 32, each
        // truncated to an int.
        int textSize = (int) (bitmapWidth * textSizeRatio);
        fillPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        float waterMaskWidth = fillPaint.measureText(waterMark);
        // Canvas needs a mutable bitmap, so toTransform must be mutable or this throws.
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(bitmap, 0, 0, null);

        // x is the left edge of the text and y is its baseline; with the numbers above and text
        // 200 pixels wide on a 1000x600 bitmap, x = 768 and y = 584.
        int x = (int) (bitmapWidth - waterMaskWidth - width_right_padding);
        int y = bitmapHeight - width_bottom_padding;

        // The watermark is skipped when x or y is zero or less, which happens if the text is wider
        // than the bitmap minus the padding or the bitmap is too short.
        if (x > 0 && y > 0) {
            MLog.i("waterMark on (" + x + "," + y + ") ,width_right_padding:" + width_right_padding + ",width:" + bitmapWidth + ",waterMaskWidth:" + waterMaskWidth);
            // The stroke is drawn first so that the white fill covers its inner half, leaving a
            // gray rim.
            canvas.drawText(waterMark, x, y, strokePaint);
            canvas.drawText(waterMark, x, y, fillPaint);
        }

        return bitmap;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap;
        synchronized (WaterMarkTransformation.class) {
            bitmap = drawWaterMark(toTransform);
        }
        return bitmap;
    }

    @Override
    public String getId() {
        // The current time in milliseconds makes ids from calls in different milliseconds differ,
        // so those calls do not share a cached result by id.
        return "com.branoro.glide.WaterMarkTransformation" + waterMark + new Date().getTime();
    }
}
