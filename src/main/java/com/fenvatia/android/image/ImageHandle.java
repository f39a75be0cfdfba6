package com.fenvatia.android.image;

import android.util.Log;

import com.ym.ocr.img.NativeImage;

import java.io.UnsupportedEncodingException;

/**
 * this class is a image class.you can use any image via this class.
 * you must call finalize() to free any native resource allocated to image which used by this class.
 *
 */
public class ImageHandle{
	public static final int RESULT_INVALID = -3;
	public static final int RESULT_ERROR = -2;
	public static final int RESULT_FAILED = -1;
	public static final int FLAG_DISABLED = 0;
	public static final int FLAG_ENABLED = 1;
	public static final int MODE_NONE = 0;
	public static final int MODE_DEFAULT = 1;
	/**
	 * MODE_ONE is an alias, so MODE_ONE and MODE_DEFAULT are both 1.
	 */
	public static final int MODE_ONE = MODE_DEFAULT;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	/**
	 * handle of the native image engine
	 */
	protected long engineHandle = 0L;
	/**
	 * JNI wrapper
	 */
	protected NativeImage nativeImage = null;
	/**
	 * construct a ImageHandle. do initialization of image engine.
	 */
	public ImageHandle()
	{
		// The native engine is created as soon as the object is built, and every later call passes
		// engineHandle to it.
		nativeImage = new NativeImage();
		engineHandle = nativeImage.createEngine();
	}
	/**
	 * free any native resource allocated to image.
	 * call this function before the memory of this image is free.
	 */
	@Override
	public void finalize( )
	{
		// Frees the image before closing the engine that owns it. Zeroing engineHandle makes a
		// second call a no-op.
		if (nativeImage != null && engineHandle != 0l)
		{
			nativeImage.freeImage(engineHandle);
			nativeImage.closeEngine(engineHandle);
			engineHandle = 0L;
		}
	}
	/**
	 * interface for initialize the image engine. 
	 * @param ImageSize option for working mode.
	 * @param mode option for working mode.
	 * @return 
	 * true: if the initialization of image engine successed
	 * false: if any initialization above failed. 
	 */
	public boolean initImage( int ImageSize, int mode)
	{
		if (nativeImage != null)
		{
			// Only a native return of 1 counts as success. Any other value gives false.
			if (nativeImage.initImage(engineHandle, ImageSize, mode) == 1)
			{
				return (true);
			} else  
			{
				return (false);
			}
		} else
		{
			return (false);
		}
	}
	/**
	 * interface for loading image's data which from Jpeg in memory.
	 * @param jpegData jpeg data in memory,
	 * @return
	 * true: if the loading successed,
	 * false: if the loading failed.
	 */
	public boolean loadJpeg(byte[] jpegData)
	{
		if (nativeImage != null)
		{
			// jpegData must not be null, because its length is read here.
			if (nativeImage.loadmemjpg(engineHandle, jpegData, jpegData.length) == 1)
			{
				return (true);
			} else
			{
				return (false);
			}
		} else
		{
			return (false);
		}
	}
	/**
	 * interface for loading image's data from a file on disk.
	 * @param fileName file name string. The name can be full path! ex, c:\\yunmai\\temp.bmp
	 * @return 
	 * true: if the loading successed,
	 * false: if the loading failed.
	 */
	public boolean loadImage(String fileName)
	{
		// Appends a NUL char and encodes as GBK, then forces the last byte to 0, so the native
		// side receives a terminated path.
		StringBuffer filename = new StringBuffer(fileName).append( (char)0 );
		byte[] bName = null;
		try
		{
			bName = filename.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		bName[ bName.length - 1 ] = 0;
		if (nativeImage != null)
		{
			// Files are always loaded with MODE_NONE.
			int res = nativeImage.loadImage(engineHandle, bName, ImageHandle.MODE_NONE);
			if (res == 1)
			{
				return (true);
			} else
			{
				Log.d("tag", res + "<path>" + fileName);
				return (false);
			}
		} else
		{
			return (false);
		}
	}
	
	/**
	 * interface for getting image's data. The image's data must be loaded before call this function.
	 * @return image data pointer
	 */
	public long getImageData( )
	{
		// Returns 0 when nativeImage is null, the same value as an unloaded image.
		if (nativeImage != null)
		{
			return (nativeImage.getImageDataEx(engineHandle));
		} else
		{
			return (0);
		}
	} 
	/**
	 * get Image width
	 * @return image width
	 */
	public int getImageWidth( ){
		if (nativeImage != null)
		{
			return (nativeImage.getImageWidth(engineHandle));
		} else
		{
			return (0);
		}
	}
	/**
	 * get Image height
	 * @return image height
	 */
	public int getImageHeight( ){
		if (nativeImage != null)
		{
			return (nativeImage.getImageHeight(engineHandle));
		} else
		{
			return (0);
		}
	}
	/**
	 * get Image Component
	 * @return image component
	 */
	public int getImageComponent( ){
		if (nativeImage != null)
		{
			return (nativeImage.getImageComponent(engineHandle));
		} else
		{
			return (0);
		}
	}
}
