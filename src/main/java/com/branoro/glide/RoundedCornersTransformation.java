package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.a.c_2;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.d;

/**
 * Paints the source into a rounded rectangle inset by margin on every side; the output keeps the
 * source size.
 */
public class RoundedCornersTransformation implements g<Bitmap> {

    private c_2 bitmapPool;

    private int radius;
    private int diameter;
    private int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(l.b(context).c(), radius, margin);
    }

    public RoundedCornersTransformation(c_2 pool, int radius, int margin) {

        this.bitmapPool = pool;

        this.radius = radius;
        // diameter is only used in getId.
        this.diameter = this.radius * 2;
        this.margin = margin;
    }

    @Override
    public com.bumptech.glide.load.engine.l<Bitmap>  transform(com.bumptech.glide.load.engine.l<Bitmap>  resource, int outWidth, int outHeight) {

        Bitmap source = resource.b();

        int width = source.getWidth();
        int height = source.getHeight();

        // Reuse a pooled bitmap of the same size when available and allocate only on a miss;
        // ARGB_8888 keeps an alpha channel for the corners.
        Bitmap bitmap = bitmapPool.a(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP repeats edge pixels if the rectangle reaches past the source.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        drawRoundedRect(canvas, paint,width, height);

        return d.a(bitmap, bitmapPool);
    }

    private void drawRoundedRect(Canvas canvas, Paint paint, float width, float height) {


        // E.g. 100x80 with margin 4 draws from (4,4) to (96,76).
        float right = width - margin;
        float bottom = height - margin;


        float min = Math.min(width, height);

        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
    }



    @Override
    public String getId() {
        // Every parameter is in the id, so different radii or margins get separate cache entries.
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", diameter="
                + diameter + ")";
    }

}
