/*
 * Glide transformation that paints a bitmap as a rounded rectangle, inset by the margin, onto a
 * new ARGB_8888 bitmap of the same size, reused from the pool when one is available. transform
 * draws through a clamped BitmapShader, and drawRoundedRect places the shape. getId builds a
 * string from radius, margin and diameter, which Glide uses to key cached results.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    private int radius;
    private int diameter;
    private int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(Glide.get(context).getBitmapPool(), radius, margin);
    }

    public RoundedCornersTransformation(BitmapPool pool, int radius, int margin) {

        this.bitmapPool = pool;

        this.radius = radius;
        // diameter is used only in getId.
        this.diameter = this.radius * 2;
        this.margin = margin;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<Bitmap>  transform(com.bumptech.glide.load.engine.Resource<Bitmap>  resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();

        // The output keeps the source size; outWidth and outHeight are not used.
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With no shader matrix, source pixels land on the same coordinates of the new bitmap, and
        // CLAMP repeats the edge pixels anywhere the shape reaches past the source.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        drawRoundedRect(canvas, paint,width, height);

        // Wrapping the bitmap with the pool lets the bitmap go back to that pool when the resource
        // is released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    private void drawRoundedRect(Canvas canvas, Paint paint, float width, float height) {


        float right = width - margin;
        float bottom = height - margin;


        float min = Math.min(width, height);

        // For example, a 100x80 source with margin 5 gives the rectangle (5,5)-(95,75), with
        // corners of the given radius in both x and y; pixels outside it are not drawn.
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
    }



    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", diameter="
                + diameter + ")";
    }

}
