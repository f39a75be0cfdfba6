/*
 * Decodes camera frames with ZXing's MultiFormatReader, using the hints given at construction,
 * after turning each frame a quarter turn. The luminance source of the last frame is kept so
 * DecodeHandler can render it as a bitmap.
 */
package com.branoro.brcode.decode;

import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.camera.FrameSource;

import java.util.Hashtable;

public class ZXingDecoder implements Decoder {

	private final MultiFormatReader reader;

	private FrameSource source;

	public ZXingDecoder(Hashtable<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	@Override
	public Result decode(byte[] data, int width, int height) {

		Result zxingResult = null;

		// Rotate the frame by 90 degrees
		byte[] rotatedData = new byte[data.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++){
				// Pixel (x, y) lands at row x, column height-1-y of an image height wide. For
				// example, with width 4 and height 2, index 1 goes to 3. Bytes past width*height
				// stay zero, and the source takes the swapped dimensions.
				rotatedData[x * height + height - y - 1] = data[x + y * width];
			}
		}

		source = CameraManager.get().buildLuminanceSource(rotatedData, height, width);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			zxingResult = reader.decodeWithState(bitmap);
		} catch (ReaderException re) {
		} finally {
			// A failed decode leaves the result null. Reset runs either way, clearing reader state
			// between frames.
			reader.reset();
		}

		Log.i("ZXingDecoder", "decode by zxing :"
				+ (zxingResult != null ? zxingResult.getText() : ""));

		return zxingResult;

	}

	public FrameSource getSource() {
		return source;
	}
}
