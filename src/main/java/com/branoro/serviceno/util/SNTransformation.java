/*
 * Glide transformation that redraws a bitmap as a rounded rectangle inset by margin, with
 * transparent corners. The corner radius is given in dp and converted to pixels once in the
 * constructor; when maxWidth and maxHeight are both positive, transform scales the radius by how
 * far the source differs from that box. getId folds every setting into the cache key.
 */
package com.branoro.serviceno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.branoro.commonui.CommonApplication;
import com.branoro.common.sdk.util.ScreenUtil;

public class SNTransformation implements Transformation<Bitmap> {
	private BitmapPool bitmapPool;
	private int radius;
	private int diameter;
	private int margin;
	private int maxWidth;
	private int maxHeight;
	/**
	 * Used by the single-context constructor, which also passes zero margin and no max box.
	 */
	public static final int DEFAULT_RADIUS_DP = 19;

	public SNTransformation(Context context) {
		this(Glide.get(context).getBitmapPool(), DEFAULT_RADIUS_DP, 0, 0, 0);
	}

	public SNTransformation(Context context, int radiusDp, int margin, int maxWidth, int maxHeight) {
		this(Glide.get(context).getBitmapPool(), radiusDp, margin, maxWidth, maxHeight);
	}

	public SNTransformation(BitmapPool pool, int radiusDp, int margin, int maxWidth, int maxHeight) {
		this.bitmapPool = pool;
		this.radius = ScreenUtil.dip2px(CommonApplication.getAppContext(), radiusDp);
		this.diameter = this.radius * 2;
		this.margin = margin;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
		BitmapResource result = null;
		try {
			float compressRatio = 1.0F;
			Bitmap source = resource.get();
			int width = source.getWidth();
			int height = source.getHeight();
			try {
				float w = 1.0F * width;
				float h = 1.0F * height;
				// Takes the smaller axis ratio of source to box: 1000x800 with a 500x500 box gives
				// min(2.0, 1.6) = 1.6, so a 38 px radius is drawn as 60.8 px. With either max not
				// positive it stays 1.
				compressRatio = (maxWidth > 0 && maxHeight > 0)
						? Math.min(w / maxWidth, h / maxHeight) : 1.0F;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A pooled bitmap of the same size is reused when available and may hold old pixels,
			// hence the CLEAR before drawing.
			Bitmap bitmap = this.bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap
						(width, height, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The shader paints source pixels at their own coordinates, so the round rect reveals
			// the source in place rather than scaling it into the inset area.
			paint.setShader
					(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			float right = (float) (width - this.margin);
			float bottom = (float) (height - this.margin);
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawRoundRect(new RectF((float) this.margin,
					(float) this.margin, right, bottom),
					this.radius * compressRatio, this.radius * compressRatio, paint);
			result = BitmapResource.obtain(bitmap, this.bitmapPool);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return result;
	}

	@Override
	public String getId() {
		return "RoundedTransformation(radius=" + this.radius + ", margin=" + this.margin + ", diameter=" + this.diameter
				+ ", maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ")";
	}
}
