/*
 * Static helpers, behind a private constructor, that decode, resize, composite, caption and save
 * Android bitmaps. Decoding follows a two-pass pattern: a bounds-only decode fills
 * BitmapFactory.Options, then calcInSampleSize or computeImageInSampleSize picks a subsampling
 * factor for the real decode. compressImage chains that pass with getExifRotation and rotateBitmap
 * before writing a JPEG to a temp directory. The display-size helpers share mutable static bounds,
 * which init scales once from the display width the first time calcImageSize needs them.
 * mergeLocationBitmap draws its caption with getTextLinesVector, which wraps and caps the text,
 * and joinLines, which rejoins it for a StaticLayout.
 */
package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.model.ImageSizeInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class BitmapUtil {

	private BitmapUtil() {
	}

	// 有模糊效果

	public static Bitmap highlightImage(Bitmap source) {
		// 获取图片的宽高
		int width = source.getWidth();
		int height = source.getHeight();

		// 产生reSize后的Bitmap对象
		Bitmap reSize = Bitmap.createBitmap(width + 3 * 32, height + 3 * 32, Bitmap.Config.ARGB_8888);
		// reSize is 96 px (3 * 32) larger in each dimension so the blur halo fits, and the source
		// is placed at 48, the middle of that padding; a 100 x 80 source yields a 196 x 176
		// bitmap.
		Canvas canvas = new Canvas(reSize);
		// Clears the new bitmap to transparent so only the halo and the source show.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		// 设置模糊效果，越大越模糊，还可以设置造型效果NORMAL, SOLID, INNER和OUTER。
		Paint ptBlur = new Paint();

		// Blur radius 15 spreads the mask's alpha beyond the source's own edges.
		ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		// extractAlpha writes into offsetXY where the blurred mask starts relative to the source's
		// origin, so adding it to 48 lines the halo up with the source.
		int[] offsetXY = new int[2];
		// 得到模糊效果的边界， 也就是pBlur的效果范围
		Bitmap bmp2 = source.extractAlpha(ptBlur, offsetXY);

		// 创建一个相关颜色的画笔，定义边框颜色
		Paint ptAlphaColor = new Paint();
		// The mask from extractAlpha carries only alpha, so this paint colour becomes the halo
		// colour.
		ptAlphaColor.setColor(0xFFFFFFFF);
		// 绘制阴影
		canvas.drawBitmap(bmp2, 48 + offsetXY[0], 48 + offsetXY[1], ptAlphaColor);

		// 将被模糊的图片回收掉
		bmp2.recycle();

		// 在源图片上画上原来的源图片
		canvas.drawBitmap(source, 48, 48, null);
		return reSize;
	}

	/**
	 * Draws only the blurred halo, in the given colour, at the mask offset relative to the canvas
	 * origin; the source bitmap itself is not drawn here.
	 */
	public static void drawHighlight(Bitmap source, Canvas canvas, int color) {
		Paint ptBlur = new Paint();
		ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		int[] offsetXY = new int[2];
		// 得到模糊效果的边界， 也就是pBlur的效果范围
		Bitmap bmp2 = source.extractAlpha(ptBlur, offsetXY);

		// 创建一个相关颜色的画笔，定义边框颜色
		Paint ptAlphaColor = new Paint();
		ptAlphaColor.setColor(color);
		// 绘制阴影
		canvas.drawBitmap(bmp2, offsetXY[0], offsetXY[1], ptAlphaColor);

		// 将被模糊的图片回收掉
		bmp2.recycle();
	}

	/**
	 * Drawable转换成Bitmap
	 *
	 * @param drawable
	 *            可以是 Drawable.createFromPath(path);
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns the drawable's own bitmap, not a copy, so recycling the result also affects the
		// drawable.
		if (drawable instanceof BitmapDrawable) { // 如果是BitmapDrawable 直接转换
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}
		// Drawables without an intrinsic size report -1, which createBitmap rejects, so such a
		// drawable (a colour) is drawn into 1 x 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable
				.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw because a drawable paints into its bounds; here they
		// cover the whole bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap loadBitmap(InputStream inputStream) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Requests RGB_565, 2 bytes per pixel with no alpha, to halve memory compared with
		// ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// Returns null when the stream cannot be decoded; the stream is left open for the caller.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
		return bitmap;
	}

	public static Bitmap safeLoadBitmap(InputStream inputStream, int width, int height) {
		Bitmap bitmap = null;
		try {
			// The 512 KB buffer and matching mark let one stream be read twice: bounds first, then
			// reset for the real decode. If the bounds pass reads past the mark limit, reset
			// throws and the catch returns null.
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 512 * 1024);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bufferedInputStream.mark(512 * 1024);
			BitmapFactory.decodeStream(bufferedInputStream, null, options);
			bufferedInputStream.reset();

			// The subsampling factor comes from the bounds pass; the fresh Options below drop
			// inJustDecodeBounds so pixels are decoded.
			int inSampleSize = calcInSampleSize(options, width, height);

			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;

			bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
			// The buffered stream, and with it inputStream, is closed here; on an exception the
			// catch closes inputStream.
			bufferedInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unreadable image, yields null after closing the caller's
			// stream.
			bitmap = null;
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 从输入流中获取字节数组
	 *
	 * @param inputStream
	 * @return
	 * @throws
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Copies in 1 KB chunks until read returns -1, then closes both streams, so the caller's
		// input stream is consumed and closed.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inputStream.close();
		return data;
	}

	/**
	 * @类名: BitmapUtil
	 * @描述: 加载合适的图片，显示的时候不至于内存溢出
	 * @外部接口:
	 */
	public static Bitmap decodeBitmapFromBytes(byte[] buff, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
		// 调用calcInSampleSize计算inSampleSize值
		options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		// The same Options, now carrying the sample size and with bounds-only off, drive the real
		// decode.
		Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
		return bitmap;
	}

	/**
	 * Takes the larger of the width and height ratios and truncates it, so the longer-ratio side
	 * stays at or above the request. Example: 1000 x 500 for 300 x 300 gives 3.33 and 1.67, so 3,
	 * which the decoder rounds down to the power of two 2, giving 500 x 250. When the image
	 * already fits, or the bounds decode failed and outWidth is -1, both ratios are at most 1 and
	 * 1 is returned.
	 */
	private static int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		float sampleW = width / (float) reqWidth, sampleH = height / (float) reqHeight;
		if (sampleW > 1 || sampleH > 1) {
			if (sampleW > sampleH) {
				inSampleSize = (int) sampleW;
			} else {
				inSampleSize = (int) sampleH;
			}
		}
		return inSampleSize;
	}

	/**
	 * 拍照
	 *
	 * @param photoPath
	 *            照片存储位置
	 */
	public static void takePhoto(Activity context, int code, String photoPath) {
		File photo = new File(photoPath);
		// Only the parent directories are created; the camera app writes the file itself at
		// EXTRA_OUTPUT.
		if (!photo.exists()) {
			photo.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The capture result comes back through the activity's onActivityResult with this request
		// code.
		context.startActivityForResult(intent, code);
	}

	/**
	 * 将drawable转变成灰白色
	 */
	public static void grayDrawable(Drawable drawable) {
		// Saturation 0 reduces each colour to its luminance; the filter is set on the drawable
		// itself, so it changes how that object draws rather than returning a copy.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorFilter filter1 = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(filter1);
	}

	/**
	 * 将bm图片转变成灰白色，并返回新的图片
	 */
	public static Bitmap grayBitmap(Bitmap bm) {
		// Draws the source through the desaturating filter into a new ARGB_8888 bitmap, keeping
		// alpha and leaving the source unchanged.
		Bitmap grayImg = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(grayImg);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(f);
		canvas.drawBitmap(bm, 0, 0, paint);
		return grayImg;
	}

	/**
	 * 根据原图和圆角半径绘制圆角图片
	 *
	 * @param source
	 * @param radius
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap source, int radius) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = radius;

		paint.setAntiAlias(true);
		// Starts fully transparent so the cut-off corners stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is an opaque mask; with SRC_IN the source is then kept only where
		// the mask is, which removes the corners.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return result;
	}

	public static InputStream bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; the whole encoding is held in
		// memory.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public static Bitmap cropSquareBimtap(Bitmap bitmap) {
		// Halving then doubling rounds the shorter side down to an even number, and the crop
		// starts at the top-left, not the centre: a 101 x 150 bitmap gives min 50 and a 100 x 100
		// crop from (0,0).
		int min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
		return Bitmap.createBitmap(bitmap, 0, 0, min * 2, min * 2);
	}

	public static Bitmap getNinePatch(Context context, int resId, int xLen, int yLen) {
		Bitmap bitmap = null;
		// A resId of 0 or below returns null without touching resources.
		if (resId > 0) {
			Resources res = context.getResources();
			Bitmap bmt = BitmapFactory.decodeResource(res, resId);
			// The chunk holds the stretch regions of the compiled nine-patch resource;
			// NinePatchDrawable uses it to stretch only those regions to xLen x yLen.
			byte[] chunk = bmt.getNinePatchChunk();
			NinePatchDrawable ninePatch = new NinePatchDrawable(res, bmt, chunk, new Rect(), null);
			ninePatch.setBounds(0, 0, xLen, yLen);
			bitmap = Bitmap.createBitmap(xLen, yLen, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			ninePatch.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * @param mainBitmap
	 *            背景图
	 * @param mergeBitmap
	 *            需要合并的图
	 * @param changeX
	 *            输出图片的宽度
	 * @param changeY
	 *            输出图片的高度
	 * @return
	 */
	public static Bitmap mergeBitmap(Bitmap mainBitmap, Bitmap mergeBitmap, int changeX, int changeY) {
		Bitmap bitmap = Bitmap.createBitmap(changeX, changeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Scales are separate per axis, so mergeBitmap is stretched to fill the output exactly
		// regardless of its aspect ratio; 50 x 100 into 200 x 200 gives 4 and 2.
		float scaleX = (float) changeX / (float) mergeBitmap.getWidth();
		float scaleY = (float) changeY / (float) mergeBitmap.getHeight();

		Matrix rMatrix = new Matrix();
		rMatrix.setScale(scaleX, scaleY);

		paint.setAntiAlias(true);
		// mainBitmap is drawn unscaled at the origin and acts as the mask for the next draw.
		canvas.drawBitmap(mainBitmap, 0, 0, paint);
		// SRC_IN keeps the merged image only where mainBitmap left non-transparent pixels, taking
		// their alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The matrix is set after the main draw so only mergeBitmap is scaled.
		canvas.setMatrix(rMatrix);
		canvas.drawBitmap(mergeBitmap, 0, 0, paint);
		return bitmap;
	}

	/**
	 * @param mainBitmap
	 *            背景图
	 * @param mergeBitmap
	 *            需要合并的图
	 * @param changeX
	 *            输出图片的宽度
	 * @param changeY
	 *            输出图片的高度
	 * @return
	 */
	public static Bitmap mergeBitmap(Bitmap mainBitmap, Bitmap mergeBitmap, int changeX, int changeY, boolean recyle) {
		Bitmap bitmap = Bitmap.createBitmap(changeX, changeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		float scaleX = (float) changeX / (float) mergeBitmap.getWidth();
		float scaleY = (float) changeY / (float) mergeBitmap.getHeight();

		Matrix rMatrix = new Matrix();
		rMatrix.setScale(scaleX, scaleY);

		paint.setAntiAlias(true);
		canvas.drawBitmap(mainBitmap, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.setMatrix(rMatrix);
		canvas.drawBitmap(mergeBitmap, 0, 0, paint);

		// Both inputs are recycled here when recyle is true, so callers must not use them afterwards.
		if (recyle) {
			mainBitmap.recycle();
			mergeBitmap.recycle();
		}

		return bitmap;
	}

	/**
	 * @param mainBitmap
	 *            背景图
	 * @param mergeBitmap
	 *            需要合并的图
	 * @param changeX
	 *            输出图片的宽度
	 * @param changeY
	 *            输出图片的高度
	 * @return
	 */
	public static Bitmap mergeLocationBitmap(Bitmap mainBitmap, Bitmap mergeBitmap, String location, int changeX, int changeY) {
		Context context = CommonApplication.getAppContext();
		Bitmap bitmap = Bitmap.createBitmap(changeX, changeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		float scaleX = (float) changeX / (float) mergeBitmap.getWidth();
		int lHeight = changeY;
		// The divisor is mergeBitmap's width scaled to the output's aspect ratio, which makes
		// scaleY equal scaleX apart from integer rounding, so the merged image scales uniformly by
		// width and its height is not used. Example: output 200 x 100 and merge width 400 give 400
		// * 100 / 200 = 200, so scaleY = 0.5 = scaleX.
		float scaleY = (float) changeY / (float) (mergeBitmap.getWidth() * lHeight / changeX);

		Matrix rMatrix = new Matrix();
		rMatrix.setScale(scaleX, scaleY);

		paint.setAntiAlias(true);
		canvas.drawBitmap(mainBitmap, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.setMatrix(rMatrix);
		canvas.drawBitmap(mergeBitmap, 0, 0, paint);
		// Clears the matrix so the caption is drawn in output pixels rather than scaled.
		canvas.setMatrix(null);

		//绘制地理位置文字
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(ScreenUtil.sp2px(context, 12));
		textPaint.setAntiAlias(true);
		textPaint.setStrokeJoin(Paint.Join.ROUND);
		// paint still carries SRC_IN, so the translucent black band appears only where the
		// composite already has pixels.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x90000000);
		// The band covers the bottom two fifths; for a height of 100 it spans y 60 to 100.
		Rect textBackRect = new Rect(0,lHeight*3/5,changeX, lHeight);
		canvas.drawRect(textBackRect,paint);
		StaticLayout layout;

		// Leaves 22 dp of the band's width: the 10 dp left inset used in translate below plus a
		// right margin.
		int width = textBackRect.width() - ScreenUtil.dip2px(context, 22);
		// The 2 dp subtracted matches the top inset, so only as many lines as fit in the band are
		// kept.
		Vector<String> locationVector = getTextLinesVector(textPaint, location, width, textBackRect.height()-ScreenUtil.dip2px(context, 2));
		// joinLines restores the breaks chosen above, and StaticLayout honours the newlines as it
		// wraps within the same width.
		String locationString = joinLines(locationVector);
		layout = new StaticLayout(locationString, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		canvas.save();
		textPaint.setTextAlign(Paint.Align.LEFT);
		// StaticLayout draws from (0,0), so the origin is moved to the band's top-left plus 10 dp
		// and 2 dp.
		canvas.translate(textBackRect.left + ScreenUtil.dip2px(context, 10), textBackRect.top + ScreenUtil.dip2px(context, 2));
		layout.draw(canvas);
		canvas.restore();
		return bitmap;
	}

	/**
	 * @param textStr
	 * @param contentWidth
	 * @param contentHeight
	 * @return
	 */
	public static Vector<String> getTextLinesVector(TextPaint textPaint, final String textStr, final float contentWidth, final float contentHeight) {
		final Vector<String> textLines = new Vector<String>();
		// A null string gives an empty vector; any other string is walked char by char.
		if (textStr == null) {
			return textLines;
		}
		String text = new String(textStr);
		// 文本长度
		final int textLength = text.length();
		// 每一行可以打印的最大宽度
		float textLineWidth = contentWidth;
		// 每一行可以打印文本的高度
		float textLineHeight = getTextLineHeight(textPaint);
		// The line cap below is the content height divided by the font's full line height,
		// truncated; if it is 0, a first char that ends no line leaves countLine at 0 and the cap
		// check stops the loop with nothing added.
		int countLine = 0;
		// 最多可以显示的行数
		int height = (int) (contentHeight / textLineHeight);
		// 当前行的起始位置
		int start = 0;
		int widthCount = 0;
		for (int i = 0; i < textLength;) {
			// 一个字符一个字符判断
			char item = text.charAt(i);
			float[] widths = new float[1];
			// Each char is measured alone, so pairs that render differently together are not
			// accounted for.
			textPaint.getTextWidths(String.valueOf(item), widths);
			// An explicit newline ends the line; the '\n' itself is not included.
			if (item == '\n') {
				// 遇到换行符时换行
				String substring = text.substring(start, i);
				textLines.addElement(substring);
				start = i + 1;
				++countLine;
				widthCount = 0;
			} else {
				// Rounding each width up means the running total never underestimates the line.
				int ceil = (int) Math.ceil(widths[0]);
				widthCount += ceil;
				if (widthCount > textLineWidth) {
					textLines.addElement(text.substring(start, i));
					++countLine;
					widthCount = 0;
					// start = i-- makes the overflowing char the start of the next line and steps
					// back, so the ++i below revisits it. Example: width 30 and chars 10 wide
					// each: 'abc' fills 30, 'd' makes 40, 'abc' is emitted and 'd' begins the next
					// line.
					start = i--;
				} else if (i == textLength - 1) {
					++countLine;
					textLines.addElement(text.substring(start, textLength));
				}
			}
			// 限制最大行数时，用省略号代替
			if (countLine == height) {
				// At the cap, the last line has one char replaced by an ellipsis only if it is at
				// least as long as the line before; the rest of the text is dropped either way.
				int size = countLine - 1;
				if (countLine >= 2 && textLines.get(size).length() >= textLines.get(size - 1).length()) {
					// 去除最后一个字符
					String temp = textLines.get(size);
					temp = temp.substring(0, temp.length() - 1);
					// 设置省略号
					temp += "...";
					textLines.set(size, temp);
				}
				break;
			}
			++i;
		}
		return textLines;
	}

	/**
	 * Appends '\n' after every line, the last included, so the result ends with a newline; an
	 * empty vector gives an empty string.
	 */
	private static String joinLines(Vector<String> locationVector) {
		StringBuffer stringBuffer = new StringBuffer();
		Iterator<String> iterator = locationVector.iterator();
		while (iterator.hasNext()) {
			String line = iterator.next();
			stringBuffer.append(line+"\n");
		}
		return stringBuffer.toString();
	}

	/**
	 * 获取行高
	 *
	 * @param tp
	 * @return
	 */
	private static float getTextLineHeight(TextPaint tp) {
		// bottom - top spans the font's full extent, a conservative height for one line.
		final Paint.FontMetrics fontMetrics = tp.getFontMetrics();
		return fontMetrics.bottom - fontMetrics.top;
	}

	/**
	 * Scales so the shorter side equals actualSize and the longer keeps the aspect ratio, in
	 * integer math; 400 x 200 with actualSize 100 gives {200, 100}.
	 */
	public static int[] calcGalleryImageSize(String path, int actualSize) {
		int actualWidth = actualSize;
		int actualHeight = actualSize;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(path, opts);
		int orig_width = opts.outWidth;
		int orig_height = opts.outHeight;

		// A height of 0 returns a fixed 300 x 200 instead of dividing by zero below.
		if (orig_height == 0) {
			return new int[]{300, 200};
		}

		if (orig_width >= orig_height) {//横着显示
			actualWidth = actualSize * orig_width / orig_height;
			actualHeight = actualSize;
		} else {//竖着显示
			actualWidth = actualSize;
			actualHeight = actualSize * orig_height / orig_width;
		}

		return new int[]{actualWidth, actualHeight};
	}

	/**
	 * Bounds-only decode; an unreadable file leaves outWidth and outHeight at -1, which the main
	 * overload answers with DEF_IMAGE_SIZE_INFO.
	 */
	public static ImageSizeInfo calcImageSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(path, opts);
		return calcImageSize(opts.outWidth, opts.outHeight);
	}

	/**
	 * Runs init lazily; if MIMClient has no context yet it logs, uses the unscaled 100 to 500
	 * bounds, and retries init on the next call.
	 */
	public static ImageSizeInfo calcImageSize(int orig_width, int orig_height) {
		if (!sizeInitialized) {
			if (!init()) {
				MLog.e("image size init failed ! MIMClient.getContext() is null");
			}
		}
		return calcImageSize(orig_width, orig_height, minWidth, maxWidth, minHeight, maxHeight, DEF_IMAGE_SIZE_INFO);
	}

	/**
	 * Same, but the maximum width is two thirds of the scaled value, so 648 becomes 432.
	 */
	public static ImageSizeInfo calcImageSize23(int orig_width, int orig_height) {
		if (!sizeInitialized) {
			if (!init()) {
				MLog.e("image size init failed ! MIMClient.getContext() is null");
			}
		}
		return calcImageSize(orig_width, orig_height, minWidth, maxWidth * 2 / 3, minHeight, maxHeight, DEF_IMAGE_SIZE_INFO);
	}

	/**
	 * Set once init succeeds, so the in-place multiplications in init happen only once.
	 */
	private static boolean sizeInitialized = false;
	/**
	 * Pixel bounds before scaling; init multiplies all four by one factor, keeping the 1 : 5 ratio
	 * between each minimum and maximum.
	 */
	private static float minWidth = 100;
	private static float maxWidth = 500;
	private static float minHeight = 100;
	private static float maxHeight = 500;

	/**
	 * Returned for invalid dimensions and replaced by init with the scaled minimums; the same
	 * instance goes to every such caller.
	 */
	public static ImageSizeInfo DEF_IMAGE_SIZE_INFO = new ImageSizeInfo((int) minWidth, (int) minHeight);

	private static boolean init() {
		if (MIMClient.getContext() != null) {
			int w = ScreenUtil.getDisplayWidth(MIMClient.getContext());
			// Factor that makes maxWidth three fifths of the display width; w * 3 is integer math
			// before the float division. Example: width 1080 gives 648 / 500 = 1.296, so the
			// bounds become 129.6 to 648 on both axes.
			float rate = (w * 3 / 5.0f) / maxWidth;
			minWidth *= rate;
			maxWidth *= rate;
			minHeight *= rate;
			maxHeight *= rate;
			DEF_IMAGE_SIZE_INFO = new ImageSizeInfo((int) minWidth, (int) minHeight);
			MLog.i("image size init :" + minWidth + "," + maxWidth + "," + minHeight + "," + maxHeight);
			sizeInitialized = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算图片要显示的大小和原始比例scale
	 * <p>
	 * 第一步，如果图片宽度或高度小于最小宽度或高度，拉伸图片宽高<br>
	 * 第二步，如果图片宽度或高度大于最大宽度或高度，压缩图片宽高
	 *
	 * @param orig_width
	 *            图片的实际宽度
	 * @param orig_height
	 *            图片的实际高度
	 * @param mim_w
	 *            最小宽度
	 * @param mim_h
	 *            最小高度
	 * @param mam_w
	 *            最大宽度
	 * @param mam_h
	 *            最大高度
	 * @param defaultImageSizeInfo
	 *            图片宽高无效时返回的值
	 * @return 计算后的图片宽度、高度和压缩或拉伸比例
	 */
	public static ImageSizeInfo calcImageSize(int orig_width, int orig_height, float mim_w, float mam_w, float mim_h, float mam_h, ImageSizeInfo defaultImageSizeInfo) {
		int width = orig_width;
		int height = orig_height;
		// A non-positive width or height returns defaultImageSizeInfo itself, not a copy.
		if (width > 0 && height > 0) {
			ImageSizeInfo imageSizeInfo = new ImageSizeInfo(width, height);

			float rate = orig_width * 1.0f / orig_height;

			// Ratio at or below minimum width / maximum height (0.2 with 100 and 500) means a very
			// tall image: height is fixed at the maximum, width clamped to the range, and
			// CENTER_CROP trims the rest. Example: 50 x 1000 gives 100 x 500 with scale 2.
			if (rate <= mim_w / mam_h) {//图片很长,宽度或高度已经是最合适的值
				imageSizeInfo.scaleType = ImageView.ScaleType.CENTER_CROP;
				imageSizeInfo.width = width < mim_w ? (int) mim_w : width >= mam_w ? (int) mam_w : width;
				imageSizeInfo.height = (int) mam_h;//全拉升
				imageSizeInfo.scale = imageSizeInfo.width * 1.0f / orig_width;
			} else if (rate >= mam_w / mim_h) {//图片很扁,宽度或高度已经是最合适的值
				imageSizeInfo.scaleType = ImageView.ScaleType.CENTER_CROP;
				imageSizeInfo.width = (int) mam_w;
				imageSizeInfo.height = height < mim_h ? (int) mim_h : height >= mam_h ? (int) mam_h : height;//全拉升
				imageSizeInfo.scale = imageSizeInfo.height * 1.0f / orig_height;
			} else {//图片宽高有一个比设定的宽高小，则至少保证宽或高刚好有要求的值，等比例拉伸
				// Enlarges by the larger factor so both sides reach their minimum; 60 x 80 with
				// minimums of 100 gives 1.667 and 100 x 133.
				if (width < mim_w || height < mim_h) {//宽或高小于设定的值
					float temp_scale = Math.max(mim_w / width, mim_h / height);//拉伸多少倍
					width = (int) (width * temp_scale + 0.5);//四舍五入
					height = (int) (height * temp_scale + 0.5);
				}

				//宽高与设定的大小比较 缩小宽高
				if (width > mam_w || height > mam_h) {
					// Shrinks by the smaller factor so both sides fit; 1000 x 800 with maximums of
					// 500 gives 0.5 and 500 x 400. Since the ratio lies between the two limits
					// tested above, neither side drops below its minimum here apart from rounding.
					float temp_scale = Math.min(mam_w / width, mam_h / height);//压缩多少倍 取较小
					width = (int) (width * temp_scale + 0.5);//四舍五入
					height = (int) (height * temp_scale + 0.5);
				}
				imageSizeInfo.setWidth(width);
				imageSizeInfo.setHeight(height);
				// Scale is measured on width only, and this branch keeps the scaleType set when
				// ImageSizeInfo was constructed.
				imageSizeInfo.setScale(1.0f * width / orig_width);//压缩或拉伸比例
			}
			return imageSizeInfo;
		}
		return defaultImageSizeInfo;
	}

	/**
	 * Uses the view's current size, so the view must already be laid out; createBitmap throws for
	 * a width or height of 0.
	 */
	public static Bitmap viewToBitmap(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Drawable drawable = v.getBackground();
		// The background is drawn first with its current bounds; without one the bitmap is filled
		// white so the result is not transparent.
		if (drawable != null) {
			drawable.draw(c);
		} else {
			c.drawColor(Color.WHITE);
		}
		// v.draw renders the view, including its background and children, on top.
		v.draw(c);
		return bitmap;
	}

	/**
	 * 将当前布局生成图片保存
	 */
	public static String viewSaveToImage(@NonNull String fileName, @NonNull View view) {
		String path = null;
		// These settings affect the view's drawing cache, which finally destroys; the saved image
		// itself comes from viewToBitmap.
		view.setDrawingCacheEnabled(true);
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);//设置生成的图片质量
		view.setDrawingCacheBackgroundColor(Color.WHITE);

		// 获取屏幕截图
		Bitmap bmp = viewToBitmap(view);
		FileOutputStream fos = null;
		try {
			// External cache directory when storage is mounted, otherwise the internal cache
			// directory.
			File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
					view.getContext().getExternalCacheDir() :
					view.getContext().getCacheDir();

			// 指定输出的图片目录
			File file = new File(dir, fileName + ".PNG");
			// An existing file with the same name is replaced.
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);// 创建文件输出流
			bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);// 按png格式写入输出流
			fos.flush();
			// path is set only after the write succeeds, so any exception returns null.
			path = file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			view.destroyDrawingCache();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return path;
	}

	/**
	 * 计算 Image 的 InSampleSize
	 *
	 * @param width
	 *            图像宽度
	 * @param height
	 *            图像高度
	 * @param targetWidth
	 *            目标宽度
	 * @param targetHeight
	 *            目标高度
	 * @return 采样率
	 */
	public static int computeImageInSampleSize(int width, int height, int targetWidth, int targetHeight) {
		// Rounds each ratio to the nearest integer and takes the larger, whereas calcInSampleSize
		// truncates. Example: 4000 x 3000 for a 1080 x 1920 screen gives round(3.70) = 4 and
		// round(1.56) = 2, so 4.
		int inSampleSize = 1;
		if (height > targetHeight || width > targetWidth) {
			final int heightRatio = Math.round((float) height / (float) targetHeight);
			final int widthRatio = Math.round((float) width / (float) targetWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	private static int getExifRotation(String picPath) {
		try {
			ExifInterface exif = new ExifInterface(picPath);
			int orientation = ExifInterface.ORIENTATION_UNDEFINED;
			// A missing tag reads as ORIENTATION_NORMAL, meaning no rotation.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotation = 0;
			// Only the three pure rotations map to degrees; mirrored or transposed orientations
			// fall through to 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_UNDEFINED:
				break;
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
			return rotation;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 旋转图片
	private static Bitmap rotateBitmap(Bitmap bm, int rotation) {
		if (bm == null) {
			return null;
		} else {
			int w = bm.getWidth();
			int h = bm.getHeight();
			Matrix mx = new Matrix();
			mx.postRotate(rotation);
			// A 90 or 270 degree rotation swaps the result's width and height; filter smooths the
			// resampling, and the input bitmap is not recycled here.
			return Bitmap.createBitmap(bm, 0, 0, w, h, mx, true);
		}
	}

	/**
	 * 从图片文件读取图片宽度和高度
	 *
	 * @param imgPath
	 *            图片文件路径
	 * @return int[0] 图片宽度, int[1] 图片高度
	 */
	public static int[] getImageWidthHeight(String imgPath) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(imgPath, opts);
			int orientation = new ExifInterface(imgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			// For 90 or 270 degree orientations the stored dimensions are swapped, giving the
			// width and height as displayed.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return new int[]{opts.outHeight, opts.outWidth};
			}
			return new int[]{opts.outWidth, opts.outHeight};
		} catch (Exception e) {
			// Any failure, such as an unreadable EXIF header, yields {0, 0}.
			e.printStackTrace();
		}
		return new int[]{0, 0};
	}

	/**
	 * 压缩图片
	 *
	 * @param context
	 * @param imgPath
	 *            图片路径
	 * @return 压缩的图片路径
	 */
	public static String compressImage(Context context, String imgPath) {
		// The original path is returned for GIFs, a failed decode, or any error.
		String res = imgPath;

		File imgFile = new File(imgPath);

		Bitmap bitmap = null;
		FileOutputStream fos = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(imgFile.getPath(), opts);
			// GIFs are returned untouched, since encoding them as JPEG would keep a single frame.
			if (!TextUtils.isEmpty(opts.outMimeType) && opts.outMimeType.contains("gif")) {
				return res;
			}
			int orig_width = opts.outWidth;
			int orig_height = opts.outHeight;

			int actualWidth = ScreenUtil.getDisplayWidth(context);
			int actualHeight = ScreenUtil.getDisplayHeight(context);

			int inSampleSize = 1;
			// Subsamples against the display size, so the decoded image is roughly screen-sized.
			inSampleSize = computeImageInSampleSize(orig_width, orig_height, actualWidth, actualHeight);

			opts.inSampleSize = inSampleSize;
			opts.inJustDecodeBounds = false;

			opts.inPurgeable = true;// 同时设置才会有效
			opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			opts.inDither = false;// 防止内存溢出
			// null lets the decoder choose the bitmap config.
			opts.inPreferredConfig = null;
			bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opts);

			if (bitmap != null) {
				int rotation = BitmapUtil.getExifRotation(imgPath);
				// The rotation is applied to the pixels because the JPEG written below carries no
				// EXIF orientation.
				bitmap = BitmapUtil.rotateBitmap(bitmap, rotation);
				// The timestamp prefix keeps repeated compressions of one file from sharing a name
				// in the temp directory.
				File savedImage = new File(URL.CHAT_SEND_TEMP_FILE, new Date().getTime() + "_" + imgFile.getName());
				if (!savedImage.exists()) {
					savedImage.createNewFile();
				}
				fos = new FileOutputStream(savedImage);
				// The path is returned after the JPEG (quality 80) is written; finally still runs,
				// closing the stream and recycling the bitmap.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				return savedImage.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so this separate catch is what turns
			// an oversized decode into the original-path fallback.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
			if (bitmap != null) {
				bitmap.recycle();
				System.gc();
			}
		}
		return res;
	}

	 /**
	  * Writes a PNG (quality ignored) to fullName and recycles bit afterwards even if the write
	  * failed, so the caller must not use it again; errors are only logged and nothing reports
	  * success.
	  */
	 public static void saveBitmap(Bitmap bit,String fullName){
		 FileOutputStream fos = null;
		 try {
			 fos = new FileOutputStream(fullName);
			 bit.compress(Bitmap.CompressFormat.PNG,80,fos);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }finally {
			 try {
				 if(fos != null) {
					 fos.close();
				 }
				 if(bit != null) {
					 bit.recycle();
					 System.gc();
				 }
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 }
	 }

}
