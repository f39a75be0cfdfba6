/*
 * Glide transformation that clips a bitmap to a rounded rectangle on a transparent background
 * while keeping the bitmap's own size. The corner radius is given in dip and converted to pixels
 * at construction. At draw time it is multiplied by the ratio between the source and target sizes,
 * so the corners keep their look once the image is scaled to the target. margin insets the
 * rectangle on every side.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;

/**
 * 自定义的圆角变换，圆角半径按目标尺寸缩放
 */

public class CustomRoundedCornersTransformation implements Transformation<Bitmap> {

    public static final int CHAT_RADIO = 19;

    private BitmapPool bitmapPool;
    private int radius;
    private int diameter;
    private int margin;
    private int targetWidth;
    private int targetHeight;

    public CustomRoundedCornersTransformation(Context context, int radius, int margin, int targetWidth, int targetHeight) {
        this(Glide.get(context).getBitmapPool(), radius, margin, targetWidth, targetHeight);
    }

    public CustomRoundedCornersTransformation(BitmapPool pool, int radius, int margin,
                                       int targetWidth, int targetHeight) {
        bitmapPool = pool;
        // Converted from dip with the IM client context; diameter, twice this value, is used only
        // in getId.
        this.radius = ScreenUtil.dip2px(MIMClient.getContext(), radius);
        diameter = this.radius * 2;
        this.margin = margin;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<Bitmap> transform(com.bumptech.glide.load.engine.Resource<Bitmap> resource,
            int outWidth, int outHeight) {
        try {
            Bitmap source = resource.get();
            int width = source.getWidth();
            int height = source.getHeight();

            float scale = 1;
            try {
                // The smaller of the two ratios decides. Example: a 400 by 300 source with a 200
                // by 100 target gives min(2.0, 3.0) = 2.0, so a 38 px radius is drawn as 76 px.
                scale = Math.min(width * 1.0f / targetWidth, height * 1.0f / targetHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // A pooled ARGB_8888 bitmap of the source size is reused when one is available;
            // otherwise a new one is created.
            Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);

            // Example: a 400 by 300 source with margin 4 draws into (4, 4, 396, 296), leaving a
            // transparent border.
            RectF rectF = new RectF(margin, margin, width - margin, height - margin);
            // 透明背景图
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRoundRect(rectF, radius * scale, radius * scale, paint);
            return BitmapResource.obtain(result, bitmapPool);
        } catch (Throwable throwable) {
            // Any failure, including running out of memory, is printed and returns null instead of a
            // resource.
            throwable.printStackTrace();
            return null;
        }
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin="
                + margin + ", diameter=" + diameter + ")";
    }
}
