/*
 * Gives ZXing the grey values of one preview frame, limited to a crop rectangle within it. Rows
 * and the matrix are read straight from the frame's first dataWidth × dataHeight bytes, starting
 * at offset top × dataWidth + left. renderBitmap turns the same crop into an opaque grey image.
 */
package com.branoro.brcode.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance plane of one camera preview frame (YUV, e.g. NV21: the first width x height bytes
 * are the grey values), cropped to the scan frame.
 */
public final class FrameSource extends LuminanceSource {

	private final byte[] yuvData;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public FrameSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
					   int width, int height) {
		super(width, height);
		// The crop's right and bottom edges must lie within the frame, e.g. left 100 plus width
		// 500 on a 480-wide frame is rejected.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			// A missing or too short buffer is replaced by a new one; a longer one is reused, and
			// bytes past width are left as they were.
			row = new byte[width];
		}
		// Crop row y starts at (y + top) * dataWidth + left, e.g. top 10, left 20, dataWidth 640
		// and y 0 give 6420.
		System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		if (width == dataWidth && height == dataHeight) {
			// An uncropped source returns its frame array itself, not a copy.
			return yuvData;
		}
		byte[] matrix = new byte[width * height];
		int inputOffset = top * dataWidth + left;
		for (int y = 0; y < height; y++) {
			// Crop rows are copied packed, so the matrix has a stride of width instead of
			// dataWidth.
			System.arraycopy(yuvData, inputOffset, matrix, y * width, width);
			inputOffset += dataWidth;
		}
		return matrix;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	public int getDataWidth() {
		return dataWidth;
	}

	public int getDataHeight() {
		return dataHeight;
	}

	/**
	 * The cropped frame as a grey bitmap, shown with the result.
	 */
	public Bitmap renderBitmap() {
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		int inputOffset = top * dataWidth + left;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				int grey = yuvData[inputOffset + x] & 0xff;
				// Multiplying by 0x010101 copies the grey byte into red, green and blue under full
				// alpha, e.g. grey 0x80 gives 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
			}
			inputOffset += dataWidth;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
