/*
 * Decodes camera frames with the ZBar native scanner and wraps the first symbol found in a ZXing
 * Result, so callers get the same type as from ZXingDecoder. loadNativeLibrary() sets a flag
 * shared by all instances. Until that load succeeds, decode() only logs an error and returns null.
 */
package com.branoro.brcode.decode;

import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.brcode.camera.CameraManager;

import java.util.Iterator;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarDecoder implements Decoder {

	private static boolean libraryLoaded = false;

	private ImageScanner scanner;

	public static void loadNativeLibrary() {
		try {
			System.loadLibrary("iconv");
			libraryLoaded = true;
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public ZBarDecoder() {
		scanner = new ImageScanner();
		// X and Y scan density
		scanner.setConfig(0, 256, 3);
		scanner.setConfig(0, 257, 3);
	}

	@Override
	public Result decode(byte[] data, int width, int height) {

		Result zxingResult = null;

		if (!libraryLoaded) {
			Log.e("ZBarDecoder", "请先调用 ZBarDecoder.init() 方法!!");
		} else {

			Rect cropRect = CameraManager.get().getFramingRect();

			// Y800 treats the bytes as an 8-bit grayscale plane of width by height.
			Image image = new Image(width, height, "Y800");
			image.setData(data);

			// Without a framing rectangle, the whole frame is scanned.
			if (cropRect != null) {// 图像裁剪区域
				image.setCrop(cropRect.left, cropRect.top, cropRect.width(),
						cropRect.height());
			}

			int result = scanner.scanImage(image);

			if (result != 0) {

				SymbolSet syms = scanner.getResults();

				if (syms != null && !syms.isEmpty()) {

					Iterator<Symbol> itr = syms.iterator();

					// Only the first symbol is used, and any others in the set are dropped.
					if (itr.hasNext()) {

						Symbol sym = itr.next();

						// ZBar supplies no raw bytes or result points, so those stay null.
						zxingResult = new Result(sym.getData(), null, null,
								toBarcodeFormat(sym.getType()));

					}

				}

			}

			Log.i("ZBarDecoder", "decode by zbar :"
					+ (zxingResult != null ? zxingResult.getText() + "-----"
							+ zxingResult.getBarcodeFormat() : ""));

		}

		return zxingResult;

	}

	/**
	 * Maps ZBar symbol type codes onto ZXing formats. A code with no case falls back to CODABAR,
	 * as does 38.
	 */
	BarcodeFormat toBarcodeFormat(int zbarType){
		
		BarcodeFormat fo = BarcodeFormat.CODABAR;
		
		switch (zbarType) {
		case Symbol.QRCODE:
			fo = BarcodeFormat.QR_CODE;
			break;
		case 9:
			fo = BarcodeFormat.UPC_E;
			break;
		case 8:
			fo = BarcodeFormat.EAN_8;
			break;
		case 13:
			fo = BarcodeFormat.EAN_13;
			break;
		case 12:
			fo = BarcodeFormat.UPC_A;
			break;
		case 34:
			fo = BarcodeFormat.RSS_14;
			break;
		case 39:
			fo = BarcodeFormat.CODE_39;
			break;
		case 93:
			fo = BarcodeFormat.CODE_93;
			break;
		case 128:
			fo = BarcodeFormat.CODE_128;
			break;
		case 57:
			fo = BarcodeFormat.PDF_417;
			break;
		case 38:
			fo = BarcodeFormat.CODABAR;
			break;
		}
		
		return fo;
	}
}
