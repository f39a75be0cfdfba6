/*
 * Static helpers for Android bitmap work: decoding streams, byte arrays and files at a reduced
 * sample size, reshaping bitmaps (shadow, grayscale, rounded corners, square crop, nine-patch
 * backgrounds and masks), sizing chat images and wrapping text into lines. The sampled decoders
 * first read only the image bounds and pass them to calculateInSampleSize before decoding pixels.
 * getImageSize reads file bounds and relies on computeScale with the nested Size and ScaleType
 * types. wrapText measures lines through getLineHeight. The class keeps no state between calls.
 */
package com.branoro.serviceno.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextPaint;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

public class BitmapUtil2 {

	/**
	 * Returns a bitmap 96 px wider and taller than bm, with bm drawn at (48, 48) over a white
	 * blurred copy of its alpha; the 48 px border leaves room for the 15 px blur.
	 */
	public static Bitmap addShadow(Bitmap bm) {
		int padding = 48;
		Bitmap output = Bitmap.createBitmap(bm.getWidth() + padding * 2, bm.getHeight() + padding * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.NORMAL));
		int[] offsetXY = new int[2];
		// With a blur mask, extractAlpha returns a larger alpha-only bitmap and writes into
		// offsetXY where its top-left lies relative to bm, negative for a blur, so adding padding
		// lines the shadow up under the image.
		Bitmap shadow = bm.extractAlpha(shadowPaint, offsetXY);
		Paint shadowPaintBg = new Paint();
		// -1 is 0xFFFFFFFF, so the alpha-only shadow is painted opaque white.
		shadowPaintBg.setColor(-1);
		canvas.drawBitmap(shadow, (float) (padding + offsetXY[0]), (float) (padding + offsetXY[1]), shadowPaintBg);
		shadow.recycle();
		canvas.drawBitmap(bm, (float) padding, (float) padding, (Paint) null);
		return output;
	}

	/**
	 * Draws only the blurred shadow of bm, placed at the extractAlpha offset from the canvas
	 * origin; the caller draws bm itself, and shadow parts at negative offsets fall outside the
	 * canvas.
	 */
	public static void drawShadow(Bitmap bm, Canvas canvas, int color) {
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.NORMAL));
		int[] offsetXY = new int[2];
		Bitmap shadow = bm.extractAlpha(shadowPaint, offsetXY);
		Paint shadowPaintBg = new Paint();
		shadowPaintBg.setColor(color);
		canvas.drawBitmap(shadow, (float) offsetXY[0], (float) offsetXY[1], shadowPaintBg);
		shadow.recycle();
	}

	public static Bitmap toBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned directly rather than drawn into a new one, so
		// recycling the result affects the drawable.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		} else {
			// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below
			// 1, so such a drawable (a colour) is drawn into 1 x 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
	}

	/**
	 * Decodes at full size as RGB_565, two bytes per pixel with no alpha channel.
	 */
	public static Bitmap decodeRgb565Stream(InputStream inputstream) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeStream(inputstream, (Rect) null, opts);
	}

	public static Bitmap decodeSampledStream(InputStream inputStream,
											 int reqWidth, int reqHeight) {
		// The stream is buffered and marked with the same 512 KiB limit so it can be rewound after
		// the bounds-only pass; if that pass reads past the limit, reset can fail, the catch runs
		// and null is returned.
		int MAX_SIZE_BITMAP = 512;
		int MAX_SIZE_BYTE = MAX_SIZE_BITMAP * 1024;
		Bitmap d = null;
		BufferedInputStream is = null;
		try {

			is = new BufferedInputStream(inputStream, MAX_SIZE_BYTE);
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			is.mark(MAX_SIZE_BYTE);
			// Bounds-only pass: fills options.outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeStream(is, null, options);
			is.reset();
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = options.inSampleSize;
			d = BitmapFactory.decodeStream(is, null, opts);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			d = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
		return d;
	}

	/**
	 * Reads inStream to its end in 1 KiB chunks and returns all bytes; inStream is closed too, so
	 * the caller cannot reuse it.
	 */
	public static byte[] readBytes(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	public static Bitmap decodeSampledByteArray(byte[] byteArr,
												int reqWidth, int reqHeight) {
		Bitmap d = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The same options object is reused, so inJustDecodeBounds must be cleared or the second
		// decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		d = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);
		return d;
	}

	/**
	 * Takes the larger of the two source-to-requested ratios, truncated to int: 4000x3000 for
	 * 1000x1000 gives 4.0 and 3.0 and a sample of 4, while 2500x1000 gives 2.5, truncated to 2.
	 * Images within both requested sizes keep 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		float inSampleWidth = (float) options.outWidth / reqWidth;
		float inSampleHeight = (float) options.outHeight / reqHeight;
		if (!(inSampleWidth <= 1 && inSampleHeight <= 1)) {
			if (inSampleWidth > inSampleHeight) {
				inSampleSize = (int) (inSampleWidth);
			} else {
				inSampleSize = (int) (inSampleHeight);
			}
		}

		return inSampleSize;
	}

	/**
	 * Creates the parent directories when the file does not exist yet, then asks a camera app
	 * through IMAGE_CAPTURE to write the photo to that file Uri; the result comes back to activity
	 * with requestCode.
	 */
	public static void startCameraCapture(Activity activity, int requestCode, String imagePath) {
		File file = new File(imagePath);
		if (!file.exists())
			file.getParentFile().mkdirs();

		Uri localUri = Uri.fromFile(file);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", localUri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Changes the given drawable in place: saturation 0 turns its colours gray while alpha is
	 * kept.
	 */
	public static void setGrayscale(Drawable drawable) {
		ColorMatrix grayScaleColorMatrix = new ColorMatrix();
		grayScaleColorMatrix.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(grayScaleColorMatrix));
	}

	/**
	 * Unlike setGrayscale, leaves bitmap untouched and returns a new ARGB_8888 copy drawn through
	 * the zero-saturation filter.
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap grayscaleBitmap = Bitmap.createBitmap
				(bitmap.getWidth(), bitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(grayscaleBitmap); // 创建画布
		Paint p = new Paint(); // 创建画笔
		ColorMatrix cm = new ColorMatrix(); // 创建颜色矩阵对象
		cm.setSaturation(0); // 设置饱和度
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm); // 使用颜色矩阵创建颜色过滤器对象
		p.setColorFilter(f); // 设置画笔的颜色过滤器
		c.drawBitmap(bitmap, 0, 0, p); // 使用带有灰度设置的画笔绘制原图
		return grayscaleBitmap;
	}

	public static Bitmap toRoundedCorners(Bitmap bitmap, int cornerRadius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is drawn first as the shape; SRC_IN then keeps bitmap pixels only
		// where that shape has alpha, so the corners outside the radius stay transparent.
		canvas.drawRoundRect(rectF, (float) cornerRadius, (float) cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Encodes the whole bitmap as lossless PNG into memory, where the quality value 100 has no
	 * effect, and returns a stream over those bytes.
	 */
	public static InputStream bitmapToStream(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return new ByteArrayInputStream(os.toByteArray());
	}

	/**
	 * Crops from the top-left corner to a square whose side is the shorter edge rounded down to
	 * even: 301x400 gives half 150 and a 300x300 square.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int half = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
		return Bitmap.createBitmap(bitmap, 0, 0, half * 2, half * 2);
	}

	/**
	 * Returns null when bgRes is not positive; otherwise decodes the resource with its nine-patch
	 * chunk and draws it stretched to viewWidth x viewHeight into a new bitmap that replaces the
	 * decoded one in bg.
	 */
	public static Bitmap createNinePatchBitmap(Context context, int bgRes, int viewWidth, int viewHeight) {
		Bitmap bg = null;
		if (bgRes > 0) {
			Resources r = context.getResources();
			bg = BitmapFactory.decodeResource(r, bgRes);
			byte[] chunk = bg.getNinePatchChunk();
			Rect mPadding = new Rect();
			NinePatchDrawable bgNinePatch =
					new NinePatchDrawable(r, bg, chunk, mPadding, null);
			bgNinePatch.setBounds(0, 0, viewWidth, viewHeight);
			bg = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bg);
			bgNinePatch.draw(canvas);
		}
		return bg;
	}

	/**
	 * 以bgSrc为形状，通过SRC_IN取交集，把缩放到viewWidth x viewHeight的overlayMask画在其中
	 */
	public static Bitmap applyMask(Bitmap bgSrc, Bitmap overlayMask, int viewWidth, int viewHeight) {
		Bitmap bg = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bg);

		Paint paint = new Paint();
		// These factors stretch overlayMask to fill the view: 200x100 into 400x300 gives x 2 and y
		// 3.
		float xScale = (float) viewWidth / overlayMask.getWidth();
		float yScale = (float) viewHeight / overlayMask.getHeight();
		Matrix shader = new Matrix();
		shader.setScale(xScale, yScale);

		paint.setAntiAlias(true);
		//source bitmap
		canvas.drawBitmap(bgSrc, 0, 0, paint);

		// From here SRC_IN keeps overlay pixels only where bgSrc left alpha; bgSrc was drawn
		// unscaled at the origin, so only the area it covers shows the overlay.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The matrix is set only after bgSrc is drawn, so it scales the overlay alone.
		canvas.setMatrix(shader);
		canvas.drawBitmap(overlayMask, 0, 0, paint);
		return bg;
	}

	/**
	 * Splits text into lines no wider than lineWidth, keeping at most as many lines as maxHeight
	 * holds (280 high at 28 per line gives 10). Each character's width is rounded up and summed as
	 * an int.
	 */
	public static Vector<String> wrapText(TextPaint p, String text, float lineWidth, float maxHeight) {
		int lines = (int) (maxHeight / getLineHeight(p));
		Vector textLines = new Vector();
		int i = 0;
		int start = 0;
		int widthRemain = 0;

		for (int len = text.length(); i < len; ++i) {
			char ch = text.charAt(i);
			float[] charWidthArr = new float[1];
			p.getTextWidths(String.valueOf(ch), charWidthArr);
			float charWidth = charWidthArr[0];
			// 10 is '\n': the line ends before it and the newline itself is dropped.
			if (ch == 10) {
				textLines.addElement(text.substring(start, i));
				start = i + 1;
				widthRemain = 0;
			} else {
				widthRemain += (int) Math.ceil((double) charWidth);
				if ((float) widthRemain > lineWidth) {
					textLines.addElement(text.substring(start, i));
					widthRemain = 0;
					// The overflowing character is not consumed: start points at it and i--
					// cancels the loop's ++i, so it is measured again as the first character of
					// the next line.
					start = i--;
				} else if (i == len - 1) {
					// At the last character without overflow the rest becomes the final line; text
					// ending in '\n' gets no empty trailing line.
					textLines.addElement(text.substring(start, len));
				}
			}

			// Stops as soon as the line limit is reached, even when text remains.
			if (textLines.size() == lines) {
				int index = textLines.size() - 1;
				if (textLines.size() < 2 || ((String) textLines.get(index)).length() == 0 || ((String) textLines.get(index)).length() < ((String) textLines.get(index - 1)).length()) {
					break;
				}

				// Replaces the last character of the final line with "..." unless that line is
				// empty or shorter than the one before it.
				textLines.set(index, ((String) textLines.get(index)).substring(0, ((String) textLines.get(index)).length() - 1) + "...");
				break;
			}
		}

		return textLines;
	}

	/**
	 * Appends '\n' after every line, including the last.
	 */
	private static String joinLines(Vector<String> lines) {
		StringBuffer sb = new StringBuffer();
		Iterator iterator = lines.iterator();

		while (iterator.hasNext()) {
			String s = (String) iterator.next();
			sb.append(s + "\n");
		}

		return sb.toString();
	}

	/**
	 * bottom minus top is the font's full vertical extent, from the highest to the lowest point
	 * any glyph may reach.
	 */
	private static float getLineHeight(TextPaint paint) {
		float ret = 0.0F;
		Paint.FontMetrics fm = paint.getFontMetrics();
		ret = fm.bottom - fm.top;
		return ret;
	}

	/**
	 * Gives a display size for the image file: maxSize x maxSize when bounds cannot be read, a fit
	 * inside a maxSize square keeping aspect when either side is larger, width raised to minSize
	 * for narrow images, otherwise the original size.
	 */
	public static IntPair getImageSize(String path, int maxSize, int minSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		Size decodingBounds = new Size(opts.outWidth, opts.outHeight);
		Size maxImageSize = new Size(maxSize, maxSize);

		int outHeight;
		int outWidth;
		if (opts.outWidth <= 0) {
			outWidth = maxSize;
			outHeight = maxSize;
		} else {
			if (opts.outWidth > maxSize || opts.outHeight > maxSize) {
				// For 2000x1000 with maxSize 500, computeScale yields 0.25, so the result is
				// 500x250.
				float scale1 = computeScale(decodingBounds, maxImageSize, ScaleType.FIT_INSIDE, true);
				if ((double) scale1 < 1.0D) {
					outWidth = Math.round((float) opts.outWidth * scale1);
					outHeight = Math.round((float) opts.outHeight * scale1);
				} else {
					outWidth = opts.outWidth;
					outHeight = opts.outHeight;
				}
			} else if (opts.outWidth < minSize) {
				outWidth = minSize;
				outHeight = Math.round(opts.outHeight * minSize * 1.0F / opts.outWidth);
			} else {
				outWidth = opts.outWidth;
				outHeight = opts.outHeight;
			}
		}

		return new IntPair(outWidth, outHeight);
	}

	/**
	 * Rounds calculateSampleSize up to a power of two when it is 8 or less (3 gives 4) and up to a
	 * multiple of 8 above that (9 gives 16).
	 */
	public static int computeSampleSize(BitmapFactory.Options opts, int w, int h) {
		int initialSize = calculateSampleSize(opts, w, h);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;

			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * w为最小边长，h为最大像素数，-1表示不限制
	 */
	private static int calculateSampleSize(BitmapFactory.Options opts, int w, int h) {
		double lowerBound = (double) opts.outWidth;
		double upperBound = (double) opts.outHeight;
		// lower is the smallest sample keeping the pixel count within h: 4000x3000 with h
		// 1,000,000 gives ceil(sqrt(12)) = 4; with h -1 it is 1.
		int lower = h == -1 ? 1 : (int) Math.ceil(Math.sqrt(lowerBound * upperBound / (double) h));
		// maxSampleSize is the largest sample keeping both sides at least w: with w 500 it is
		// min(8, 6) = 6; with w -1 it is 128.
		int maxSampleSize = w == -1 ? 128 : (int) Math.min(Math.floor(lowerBound / (double) w), Math.floor(upperBound / (double) w));
		// When w is set and maxSampleSize is not below lower, maxSampleSize wins, so the 4000x3000
		// example returns 6, which computeSampleSize turns into 8.
		if (maxSampleSize >= lower) {
			if (h == -1 && w == -1) {
				lower = 1;
			} else if (w != -1) {
				lower = maxSampleSize;
			}
		}
		return lower;
	}

	/**
	 * FIT_INSIDE holds the side with the larger ratio at the box size and derives the other; CROP
	 * holds the smaller-ratio side. With allowUpscale the factor is destWidth/srcWidth whenever
	 * both sides change, else 1; without it only a shrink on both sides gives a factor.
	 */
	public static float computeScale(Size srcSize, Size maxSize, ScaleType type, boolean allowUpscale) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int destWidth = maxSize.getWidth();
		int destHeight = maxSize.getHeight();
		float widthScale = (float) srcWidth / (float) destWidth;
		float heightScale = (float) srcHeight / (float) destHeight;
		if (type == ScaleType.FIT_INSIDE && widthScale >= heightScale || type == ScaleType.CROP && widthScale < heightScale) {
			destHeight = (int) ((float) srcHeight / widthScale);
		} else {
			destWidth = (int) ((float) srcWidth / heightScale);
		}

		float scale;
		if (!allowUpscale && destWidth < srcWidth && destHeight < srcHeight || allowUpscale && destWidth != srcWidth && destHeight != srcHeight) {
			scale = (float) destWidth / (float) srcWidth;
		} else {
			scale = 1.0F;
		}

		return scale;
	}

	/**
	 * Mutable width and height pair used as computeScale's input.
	 */
	public static class Size {
		private int width;
		private int height;

		public Size(int w, int h) {
			this.width = w;
			this.height = h;
		}

		public int getWidth() {
			return this.width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return this.height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}

	/**
	 * Chooses in computeScale which side is held at the box size.
	 */
	public static enum ScaleType {
		FIT_INSIDE,
		CROP;

	}
}
