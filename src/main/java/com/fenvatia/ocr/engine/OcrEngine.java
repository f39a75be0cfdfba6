package com.fenvatia.ocr.engine;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.ym.idcard.reg.NativeOcr;

import java.io.UnsupportedEncodingException;

/**
 * This class is an interface between NativeOcr(JNI) and the java side of OCR.
 * You must release the resources held by this class at proper time.
 *
 */
public class OcrEngine {

	/**
	 * pointer of OCRENG*(reference of OCRENG)
	 */
	protected long[] engineRef = null;	
	/**
	 * pointer of PIMAGE(reference of PIMAGE)
	 */
	protected long[] imageRef = null;
	protected long[] auxRef = null;
	/**
	 * pointer of OCRENG
	 */
	protected long ocrHandle = 0l;
	/**
	 * pointer of PIMAGE
	 */
	protected long imageHandle = 0L;
	protected long resultHandle = 0L;
	protected long cardHandle = 0L;
	/**
	 * JNI wrapper
	 */
	protected NativeOcr nativeOcr = null;
	
	/**
	 * Allocates the one-element arrays that the native side writes the engine and image handles
	 * into. The Handler is passed straight to NativeOcr.
	 */
	public OcrEngine(Handler imageHandler)
	{
		engineRef = new long[1];
		imageRef = new long[1];
		nativeOcr = new NativeOcr(imageHandler);
	}
	/**
	 * Only drops the Java references and zeroes the handles. Nothing native is closed or freed
	 * here, so closeEngine and freeImage have to run first.
	 */
	@Override
	public void finalize( )
	{
		engineRef = null;
		imageRef = null;
		auxRef = null;
		nativeOcr = null;
		ocrHandle = 0l;
		imageHandle = 0L;
		resultHandle = 0L;
	}
	public void closeEngine( )
	{
		// Does nothing once finalize has cleared engineRef or nativeOcr. Both copies of the handle
		// are zeroed after closeOCR.
		if (engineRef != null && nativeOcr != null)
		{
			nativeOcr.closeOCR(engineRef);
			engineRef[0] = 0l;
			ocrHandle = 0l;
		}
	}
	public void freeImage( )
	{
		if (nativeOcr != null)
		{
			nativeOcr.freeImage(ocrHandle, imageRef);
			imageRef[0] = 0L;
			imageHandle = 0L;
		}
	}
	/**
	 * Uses the handle given by the caller. saveImageToPath below uses the imageHandle field
	 * instead.
	 */
	public void saveImage(long imageHandle, String FileName)
	{
		if (nativeOcr != null)
		{
			// The appended char becomes a trailing NUL byte after GBK encoding. Forcing the last
			// byte to 0 guarantees the native side gets a terminated string.
			StringBuffer filename = new StringBuffer(FileName).append( (char)0 );
			byte[] bName = null;
			try
			{
				bName = filename.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			bName[ bName.length - 1 ] = 0;
			nativeOcr.SaveImage(imageHandle, bName);
		}
	}
	public void saveImageToPath(String FileName)
	{
		if (nativeOcr != null)
		{
			StringBuffer filename = new StringBuffer(FileName).append( (char)0 );
			byte[] bName = null;
			try
			{
				bName = filename.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			bName[ bName.length - 1 ] = 0;
			nativeOcr.SaveImage(imageHandle, bName);
		}
	}
	public int recognizeYuv(byte[] yuv, int width, int height, Rect area, byte[] jpgbuff)
	{
		// The native side expects the order left, top, right, bottom.
		int[] rect = new int[4];
		rect[0] = area.left;
		rect[1] = area.top;
		rect[2] = area.right;
		rect[3] = area.bottom;
		return (nativeOcr.RecYuvImg(yuv, width, height, rect, jpgbuff));
	}
	/**
	 * get card number when OCR success
	 * @return Card number string 
	 */
	public String getCardNumber( )
	{
		// Bytes up to the first NUL are decoded with the default charset; the unused tail is dropped.
		byte[] cardBuffer = new byte[32];
		{
			nativeOcr.GetCardNum(cardBuffer, cardBuffer.length);
			int len = 0;
			while (len < cardBuffer.length && cardBuffer[len] != 0)
			{
				len++;
			}
			return (new String(cardBuffer, 0, len));
		}
	}
	/**
	 * get trn image.
	 * @return trn image's handle
	 */
	public long getTrnImage( )
	{
		return (nativeOcr.GetTrnImageThread());
	}
	/**
	 * call Jni Method to get the card number rect
	 * @param RectInfo filled by jni
	 */
	public int getCardNumRect(int[] RectInfo)
	{
		return (nativeOcr.GetCardNumRectThread(RectInfo));
	}
	/**
	 * call Jni Method to get card char info 
	 * @param CharInfo filled by jni
	 */
	public int getCharInfo(int[] CharInfo)
	{
		return (nativeOcr.GetCharInfoThread(CharInfo, CharInfo.length));
	}
	/**
	 * get jpeg result
	 * @param ResJpeg JPEG buffer
	 */
	public int getResult(byte[] ResJpeg)
	{
		return (nativeOcr.GetResult(ResJpeg, ResJpeg.length));
	}
	/**
	 * get Bin info
	 * @param BinInfo Bin Buffer
	 */
	public int getCardBinInfo(byte[] BinInfo)
	{
		int result = nativeOcr.GetCardBinInfo(ocrHandle, BinInfo, BinInfo.length);
		Log.d("tag", "--x-bin-------->>" + result);
		return (result);
	}
	public long getHeadInfo(int[] RectInfo)
	{
		return (nativeOcr.GetHeadInfo(RectInfo));
	}
	public long dupImage(long image, int[] Rect)
	{
		// Stays -1 when nativeOcr is null.
		long result = -1;
		if (nativeOcr != null)
		{
			result = nativeOcr.DupImage(image, Rect);
		}
		return (result);
	}
	public String getLicenseString( )
	{
		String Str = "";
		byte[] Buff = new byte[1024];
		nativeOcr.LicenseStr(Buff);
		try
		{
			// If GBK is unavailable, the exception text is returned in place of the license
			// string.
			Str = new String(Buff, "gbk");
		} catch (UnsupportedEncodingException e)
		{
			Str = e.toString();
			e.printStackTrace();
		}
		return (Str);
	}
	public void clearAll(int ImageFlag)
	{
		nativeOcr.ClearAll(ImageFlag);
	}
}
