package ym.bankcard.ocr;

import android.os.Handler;
import android.util.Log;

public class NativeBcOcr {
	
	private static final String TAG = "BcEngine";
	/**
	 * Static, so every instance shares one handler, and the one most recently passed to a
	 * constructor is the one handleState messages.
	 */
	private static Handler handler;
	
	static{
		try{
			// A failed load is caught, so the class still initializes and the failure shows only
			// when a native method is first called.
			System.loadLibrary("BcEngine");
		}catch(Exception | UnsatisfiedLinkError e){
			
		}
	}
	public NativeBcOcr(Handler paramHandler)
	  {
	    handler = paramHandler;
	  }
	
	/**
	 * Leaves the shared handler as it was, so handleState needs a handler set earlier through the
	 * other constructor.
	 */
	public NativeBcOcr()
	  {
	    
	  }
	
	 // Forwards engine state codes to the handler as UI messages
	 private static int handleState(int state)
	  {
		 Log.d("tag","-----state--1-------->"+state);
	    // Example: state 200 and state 300 both send message 204, while an unlisted state such as
	    // 5 sends nothing.
	    switch (state)
	    {
		    case 1:
			    handler.sendEmptyMessage(201);
			    break;
			  
		    case 2:
			    handler.sendEmptyMessage(208);
			    break;
			    
		    case 100:
			    handler.sendEmptyMessage(203);
			    break;
			    
		    case 200:
			    handler.sendEmptyMessage(204);
			    break;
			    
		    case 300:
			    handler.sendEmptyMessage(204);
			    break;
		    
		    default:
		   	    break;
	    }
	    // The same value is returned whatever the state, including unlisted ones.
	    return 1234;
	}
	  
	
	//Native methods
	public native int LicenseStr(byte[] strLicense);
	
	public native long GetCardNum(byte[] format, int modelType);
	
	public native long SaveImageJpg(long cvFrame, byte[] saveImgPath);
	
	public native long GetTrnImageThread();
	
	public native int GetCharInfoThread(int[] CharRect, int nCharCount);
	
	public native int GetCardNumRectThread(int[] CardNumRect);
	
	public native int GetCardBinInfo(long binSearcher, byte[] cardnum, int length);
	
	public native int closeOCR(long[] cardimage);
	
	public native int freeImage(long cardimage1, long[] cardimage2);
	
	public native int RecYuvImg(byte[] imageData, int yuvWidth, int yuvHeight, int[] Rect, int[] Rect1, byte[] cardnum);

}
