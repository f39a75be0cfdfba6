/*
 * Reads identity cards from JPEG bytes or image files by driving a native OCR engine through its
 * JNI wrapper and copying the recognised fields into a CardResult. Each public recognize call can
 * first check the device IMEI, the phone type and a remote license. It then reads the license.info
 * asset into a buffer, starts the engine, loads one image into engine memory, runs recognition,
 * walks the returned linked list of fields and frees the field list, the image and the engine. The
 * calls share engineHandle, imageHandle and fieldHandle, so they must run in that order: startBCR,
 * loadImageMem, doImageBCR, fillResult, freeBField, freeImage, releaseBcr.
 */
package com.fenvatia.android.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ym.idcard.reg.NativeOcr;
import com.fenvatia.android.other.FileUtils;
import com.fenvatia.android.other.LicenseManager;
import com.fenvatia.android.other.StringUtils;
import com.fenvatia.android.result.CardResult;
import com.fenvatia.ocr.core.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CardRecognizer {
	
	/** card type back 背面类型　*/
	private static final int CARD_TYPE_BACK = 21;
	
	/**
	 * MODE_THREE is also the template mode handed to getFieldText, where the value 3 sends the
	 * field bytes through the engine's codeConvert before they are decoded.
	 */
	private static final int MODE_THREE = 3;
	private static final int MODE_FOUR = 4;
	private static final int MODE_SIX = 6;
	private static final int MODE_SEVEN = 7;
	
	private static final int FIELD_ZERO = 0;
	private static final int FIELD_ONE = 1;
	private static final int FIELD_TWO = 2;
	private static final int FIELD_THREE = 3;
	/** 行识别缓冲区大小 */
	private static final int BUFFER_SIZE = 1024;
	private static final int IMAGE_HEIGHT = 720;
	
	private static final int FIELD_LEFT = 0;
	private static final int FIELD_MID = 1;
	/**
	 * In fillResult, field id 3 fills the card number and id 1 fills the name, whatever these
	 * constant names suggest.
	 */
	private static final int FIELD_NAME = 3;
	private static final int FIELD_FOUR = 4;
	private static final int FIELD_ELEVEN = 11;
	private static final int FIELD_FIVE = 5;
	private static final int FIELD_SIX = 6;
	private static final int FIELD_SEVEN = 7;
	private static final int FIELD_NINE = 9;
	private static final int FIELD_NINETY_NINE = 99;

	/**
	 * Values passed to CardResult.setResultCode. ERROR means the engine reported the other side,
	 * ONE success, THREE a quality reject, FIVE an unknown IMEI, SIX a non-CDMA phone, SEVEN and
	 * EIGHT engine start results 100 and 200, NINE any other start result, TEN a copied card,
	 * TWELVE a failed file copy.
	 */
	public static final int RESULT_NO_ENGINE = -2;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_OK = 0;
	public static final int RESULT_TYPE_ONE = 1;
	public static final int RESULT_TYPE_TWO = 2;
	public static final int RESULT_TYPE_THREE = 3;
	public static final int RESULT_TYPE_FOUR = 4;
	public static final int RESULT_TYPE_FIVE = 5;
	public static final int RESULT_TYPE_SIX = 6;
	public static final int RESULT_TYPE_SEVEN = 7;
	public static final int RESULT_TYPE_EIGHT = 8;
	public static final int RESULT_TYPE_NINE = 9;
	public static final int RESULT_TYPE_TEN = 10;
	public static final int RESULT_TYPE_ELEVEN = 11;
	public static final int RESULT_TYPE_TWELVE = 12;
	
	private static final int LEVEL_ZERO = 0;
	private static final int LEVEL_ONE = 1;
	private static final int LEVEL_TWO = 2;
	
	/**
	 * Static, so every instance shares it. skipChecks sets it, and recognizeCardFile and
	 * recognizeWithType reset it to false before the engine starts. While it is true, the image
	 * quality reject in recognizeImage and recognizeImagePath is bypassed.
	 */
	private static boolean checkSkipped = false;
	
	/**
	 * Each of these one-element arrays is an out-parameter: the native call writes a pointer into
	 * index 0. The matching long fields keep a copy of that pointer for the calls that take a
	 * plain handle.
	 */
	protected long[] engineRef = null;
	/**
	 * pointer of PIMAGE(reference of PIMAGE)
	 */
	protected long[] imageRef = null;
	/**
	 * pointer of PRESULT(reference of PRESULT)
	 */
	protected long[] resultRef = null;
	/**
	 * pointer of OCRENG
	 */
	protected long engineHandle = 0L;
	/**
	 * pointer of PIMAGE
	 */
	protected long imageHandle = 0L;
	/** * pointer of FIELD */
	protected long fieldHandle = 0L;
	/**
	 * JNI wrapper
	 */
	protected NativeOcr nativeOcr = null;
	/**
	 * Fetched lazily from the Context on the first IMEI or phone-type check, then reused.
	 */
	private TelephonyManager telephonyManager;
	/**
	 * Set by doImageBCR when the engine returns 3, and read through needsReverse.
	 */
	protected boolean reverseSide = false;
	
	/** 手机imie号码库  */
	private List<String> knownImeis = new ArrayList<String>();
	
	/** check 判读手机imei是否在号码库中 */
	private boolean checkImei = false;
	/** check 判读是否为CDMA手机 */
	private boolean checkLicense = false;
	/** check 通过LicenseManager检查注册 */
	private boolean checkLicenseRemote = false;
	/** check 判读身份证是否为复印件  */
	private boolean checkCopy = false;
	/** check 判读身份证类型 */
	private boolean checkCardType = true;
	
	/**
	 * Only Java-side state is set up here; no native engine exists until startBCR or startOCR
	 * returns 1.
	 */
	public CardRecognizer( )
	{
		engineRef = new long[1];
		imageRef = new long[1];
		resultRef = new long[1];
		nativeOcr = new NativeOcr();
	}
	/**
	 * Makes no native call. The engine, the image and the field list must already have been
	 * released through releaseBcr, freeImage and freeBField, because the handles are zeroed here.
	 */
	@Override
	public void finalize( )
	{
		engineRef = null;
		imageRef = null;
		resultRef = null;
		nativeOcr = null;
		engineHandle = 0L;
		imageHandle = 0L;
	}
	/**
	 * The native call writes the engine pointer into engineRef[0]. engineHandle is copied from it
	 * only when the call returns 1, so after any other result engineHandle keeps its earlier
	 * value.
	 */
	private int startOCR(String OCREngPath, String OCRDataPath, int EngMode, int ScanNum)
	{
		int result = -1;
		result = nativeOcr.startOCR(engineRef, StringUtils.toBytes(OCRDataPath), StringUtils.toBytes(OCREngPath), EngMode, ScanNum);
		Log.d("engine", result + "<----engine--->>");
		if (result == 1)
		{
			engineHandle = engineRef[0];
		}
		return result;
	}
	/**
	 * Takes the template mode and the license buffer. Callers map its return values: 1 means
	 * started, 100 and 200 each get their own result code, and any other value gets a third.
	 */
	private int startBCR(String BCREngPath, String BCRDataPath, int TemplateMode, byte[] buff)
	{
		int result = -1;
		result = nativeOcr.startBCR(engineRef, StringUtils.toBytes(BCRDataPath), StringUtils.toBytes(BCREngPath), TemplateMode, buff);
		DebugLog.log("--startBCR-ret->" + result);
		if (result == 1)
		{
			engineHandle = engineRef[0];
		}
		return result;
	}
	/**
	 * Closes through engineRef, then clears both the array slot and the mirrored handle.
	 * recognizeBytes also uses it after startOCR.
	 */
	private void releaseBcr( )
	{
		if (engineRef != null && nativeOcr != null)
		{
			nativeOcr.closeBCR(engineRef);
			engineRef[0] = 0l;
			engineHandle = 0l;
		}
	}
	/**
	 * The image argument is a native pointer from ImageHandle.getImageData. The result is false
	 * when that pointer is 0 or when the engine returns a 0 handle. On success, imageHandle and
	 * imageRef[0] hold the same value, which freeImage needs.
	 */
	private boolean loadImageMem(long image, int width, int height, int component)
	{
		boolean bRet = false;
		if (image != 0L)
		{
			/** 获取handle */
			imageHandle  = nativeOcr.loadImageMem(engineHandle, image, width, height, component);
			if (0L != imageHandle)
			{
				imageRef[0] = imageHandle;
				bRet = true;
			}
		}
		return bRet;
	}
	/**
	 * reverseSide is cleared first so that it reflects only this call. A return of 1 puts the head
	 * of the field list into fieldHandle; a return of 3 flags the other side. Any value other than
	 * 1 returns false.
	 */
	private boolean doImageBCR( )
	{
		reverseSide = false;
		boolean bRet = true;
		int retvalue = nativeOcr.doImageBCR(engineHandle, imageHandle, resultRef);
		if (retvalue == 1)
		{
			fieldHandle = resultRef[0];
		} else
		{
			if(retvalue == 3)
			{
				reverseSide = true;
			}
			bRet = false;
		}
		return bRet;
	}
	/**
	 * The native side writes the line text into a 1024-byte buffer, which is decoded as GBK.
	 * Trailing zero bytes decode to NUL chars, which trim removes: 16 digits followed by 1008 zero
	 * bytes come back as the 16 digits. The buffer is decoded even when the call does not return
	 * 1.
	 */
	private String recognizeLine()
	{
		int retvalue = 0;
		String cardNum = "";
		byte[] cardBuffer = new byte[BUFFER_SIZE];
		retvalue = nativeOcr.doLineOCR(engineHandle, imageHandle, resultRef, cardBuffer,cardBuffer.length);
		Log.d("engine", "----getNum---ret--->>" + retvalue);
		if (retvalue == 1)
		{
			fieldHandle = resultRef[FIELD_ZERO];
		}
		try {
			cardNum = new String(cardBuffer, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return cardNum.trim();
	}
	private boolean needsReverse()
	{
		return reverseSide;
	}
	private void freeImage( )
	{
		if (nativeOcr != null)
		{
			nativeOcr.freeImage(engineHandle, imageRef);
			imageRef[0] = 0L;
			imageHandle = 0L;
		}
	}
	/**
	 * Frees the list head held in resultRef[0] rather than fieldHandle, because fillResult moves
	 * fieldHandle down the list until it reaches 0.
	 */
	private void freeBField( )
	{
		if (nativeOcr != null)
		{
			nativeOcr.freeBField(engineHandle, resultRef[0], FIELD_ZERO);
			resultRef[0] = 0L;
			fieldHandle = 0L;
		}
	}
	/**
	 * Returns true only when imageChecking returns 2. Callers with recogCopy set treat true as a
	 * reject, unless checkSkipped is set.
	 */
	private boolean checkImageQuality( )
	{
		if (nativeOcr != null)
		{
			return (nativeOcr.imageChecking(engineHandle, imageHandle, LEVEL_ZERO) == LEVEL_TWO);
		}
		return (false);
	}
	/**
	 * The engine reports a photocopied card by returning 1.
	 */
	private boolean isCopiedCard( )
	{
		if (nativeOcr != null)
		{
			int res = nativeOcr.checkingCopyID(imageHandle);
			Log.d("tag", "<ret>" + res);
			return (res == 1);
		} else
		{
			return (false);
		}
	}
	/**
	 * @return true if the card type reported by the engine lies outside 16..24
	 */
	private boolean isCardTypeUnknown( )
	{
		int res = 0;
		if (nativeOcr != null)
		{
			res = nativeOcr.GetCardType(engineHandle, imageHandle);
			Log.d("tag", engineHandle + "<ret>" + res);
			// For example, a reported type of 20 gives false and cardTypeMatched becomes true; 25
			// or 15 gives true.
			return (res < 16 || res > 24);
		} else
		{
			return (false);
		}  
	}
	private int getFieldId( )
	{
		long fieldHandle = this.fieldHandle;
		return nativeOcr.getFieldId(fieldHandle);
	}
	/**
	 * The text is read into a 256-byte buffer. In mode 3 the engine converts the bytes in place
	 * and StringUtils.fromConvertedBytes decodes them; any other mode decodes the raw bytes.
	 * Callers pass scanSides, which is 1 or 3.
	 */
	private String getFieldText(int mode)
	{
		long fieldHandle = this.fieldHandle;
		String cardNum = "";
		byte[] cardBuffer = new byte[256];
		nativeOcr.getFieldText(fieldHandle, cardBuffer, cardBuffer.length);
		if (mode == MODE_THREE)
		{
			nativeOcr.codeConvert(this.engineHandle, cardBuffer, mode);
			cardNum = StringUtils.fromConvertedBytes(cardBuffer);
		} else
		{
			cardNum = StringUtils.fromBytes(cardBuffer);
		}
		return cardNum;
	}
	/**
	 * The native side fills the array in left, top, right, bottom order.
	 */
	private Rect getFieldRect( )
	{
		long fieldHandle = this.fieldHandle;
		Rect ret = new Rect();
		int[] rectval = new int[4];
		nativeOcr.getFieldRect(fieldHandle, rectval);
		ret.left = rectval[0];
		ret.top = rectval[1];
		ret.right = rectval[2];
		ret.bottom = rectval[3];
		return ret;
	}
	/**
	 * move field to next, the handle becomes 0 after the last one
	 */
	private void nextField( )
	{
		// getNextField returns 0 after the last node, which ends the loop in fillResult.
		if (!isFieldsEnd())
		{
			fieldHandle = nativeOcr.getNextField(fieldHandle);
		}
	}
	/**
	 * end of fields list
	 * @return whether if the end of fields is reached
	 */
	private boolean isFieldsEnd( )
	{
		return (fieldHandle == 0L ? true : false);
	}
	/**
	 * Does nothing until an engine handle exists.
	 */
	private void setProgress(boolean show)
	{
		if (engineHandle != 0L && nativeOcr != null)
		{
			nativeOcr.setProgressFunc(engineHandle, show);
		}
	}
	/**
	 * Walks from the current fieldHandle to the end of the list and skips ids it does not map. It
	 * returns true for any non-null result, even if no field matched, and leaves fieldHandle at 0.
	 */
	private boolean fillResult(CardResult result, int TemplateMode)
	{
		if (result != null)
		{
			while (!isFieldsEnd())
			{
				switch ( getFieldId() )
				{
					case FIELD_NAME:
						// The engine's "(wrong number)" marker is removed from the card number
						// text.
						result.setCardNumber(getFieldText(TemplateMode).replace("(wrong number)", ""));
						break;
						
					case FIELD_ELEVEN:
						result.setNation(getFieldText(TemplateMode));
						break;
						
					case FIELD_NINETY_NINE:
						result.setOtherInfo(getFieldText(TemplateMode));
						break;
						
					case FIELD_ONE:
						result.setName(getFieldText(TemplateMode));
						break;
						
					case FIELD_FOUR:
						result.setSex(getFieldText(TemplateMode));
						break;
						
					case FIELD_FIVE:
						result.setBirthday(getFieldText(TemplateMode));
						break;
						
					case FIELD_SIX:
						result.setAddress(getFieldText(TemplateMode));
						break;
						
					case FIELD_SEVEN:
						result.setIssueAuthority(getFieldText(TemplateMode));
						break;
						
					case FIELD_NINE:
						result.setValidPeriod(getFieldText(TemplateMode));
						break;
				}
				nextField();
			}
			return (true);
		} else
		{
			return (false);
		}
	}
	
	/**
	 * Reads only the field fieldHandle currently points at.
	 */
	private boolean fillNumber(CardResult result, int TemplateMode)
	{
		if (result != null)
		{
			result.setCardNumber(getFieldText(TemplateMode).replace("(wrong number)", ""));
			return (true);
		} else
		{
			return (false);
		}
	}
	
	/**
	 * 跳过检查
	 */
	public static void skipChecks()
	{
		checkSkipped = true;
	}
	/**
	 * @param context	Context
	 * @param data	jpeg data
	 * @param resultImg jpeg of headimage 
	 * @return	CardResult
	 */
	public CardResult recognizeCard(Context context, byte[] data, String resultImg){
		// Uses template type 2 and one image, so scanSides is 1.
		return recognizeWithType(context, 2, data, null, resultImg);
	}
	/**
	 * The second image supplies only the issue authority and the valid period.
	 */
	public CardResult recognizeCardPair(Context context, byte[] dataA, byte[] dataB, String resultImg){
		return recognizeWithType(context, 2, dataA, dataB, resultImg);
	}

	/**
	 * @param context Context
	 * @param fileName image file
	 * @param resultImg head jpeg filename
	 * @return CardResult
	 */
	public CardResult recognizeCardFile(Context context, String fileName, String resultImg){
		// Runs the same device and license checks as recognizeWithType, but always starts template
		// 2 with scanSides 1 and loads the image from a file path.
		CardResult result = new CardResult();
		if (checkImei)
		{
			if(telephonyManager == null){
				telephonyManager = 
					(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			String imei = telephonyManager.getDeviceId().trim();
			Log.d("imei", "----imei------->>" + imei);
			if (!isKnownDevice(imei)) {
				result.setResultCode(RESULT_TYPE_FIVE);//您的设备无法注册
				return result;
			}
		}
		/** check licence binding phone TYPE */
		if (checkLicense && !isCdmaPhone(context))
		{
			result.setResultCode(RESULT_TYPE_SIX);//errcode 未能通过CDMA验证
		} else
		{
			if (checkLicenseRemote)
			{
				try
				{
					// readLicense returns the license text at index 0 and the native result code
					// at index 1. Both go to LicenseManager, and its outcome does not change the
					// result code.
					List<String> msg = readLicense();
					LicenseManager mgr = new LicenseManager(context, msg.get(0), msg.get(1));
					mgr.verify();//检查是否注册
				} catch (Exception e)
				{
				}
			}
			checkSkipped = false;
			// The asset is read once, for at most 256 bytes. If it throws an IOException, startBCR
			// is still called with the buffer.
			byte[] buf = new byte[256];
			AssetManager assets=context.getAssets();
			InputStream is;
			try
			{
				is = assets.open("license.info");
				is.read(buf);
				is.close();
			} catch (IOException e)
			{
			}
			
			switch ( startBCR("", "", 2, buf) )
			{
				case 1:
					if (fileName != null)
					{
						result = recognizeImagePath(fileName, false, 1, resultImg);
					}
					// Closed only in case 1, because startBCR sets engineHandle only on a return
					// of 1.
					releaseBcr();
					break;
					
				case 100:
					result.setResultCode(RESULT_TYPE_SEVEN);
					break;
					
				case 200:
					result.setResultCode(RESULT_TYPE_EIGHT);
					break;
					
				default:
					result.setResultCode(RESULT_TYPE_NINE);
					break;
			}
		}
		
		return result;
	}
	/**
	 * Starts the line engine in mode 1 with scan number 2, reads one text line as the card number
	 * and closes the engine through releaseBcr.
	 */
	public CardResult recognizeBytes(byte[] data){
		CardResult result = new CardResult();
		
		switch ( startOCR("", "", 1, 2) ){
			case 1:
				if (data != null)
				{
					result = recognizeLineImage(data, 1);
				}
	
				releaseBcr();
				break;
				
			case 100:
				result.setResultCode(RESULT_TYPE_SEVEN);
				break;
				
			case 200:
				result.setResultCode(RESULT_TYPE_EIGHT);
				break;
				
			default:
				result.setResultCode(RESULT_TYPE_NINE);
				break;
		}
		
		return result;
	}
	/**
	 * Reads the whole file into memory, then runs it as a single image.
	 */
	private CardResult recognizeFile(Context context, int mode, String fileName, String resultImg) throws IOException{
		return recognizeWithType(context, mode, FileUtils.readBytes(new File(fileName)), null, resultImg);
	}
	
	private CardResult recognizeWithType(Context context, int type, byte[] dataA, byte[] dataB, String resultImg){
		CardResult result = new CardResult();
		
		if (checkImei)
		{
			if(telephonyManager == null){
				telephonyManager = 
					(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			
			String imei = telephonyManager.getDeviceId().trim();
			Log.d("imei", "----imei------->>" + imei);
			if (!isKnownDevice(imei)) {
				result.setResultCode(RESULT_TYPE_FIVE);//您的设备无法注册
				return result;
			}
		}
		
		/** check licence binding phone TYPE */
		if (checkLicense && !isCdmaPhone(context))
		{
			result.setResultCode(RESULT_TYPE_SIX);//errcode 未能通过CDMA验证
		} else
		{
			if (checkLicenseRemote)
			{
				try
				{
					List<String> msg = readLicense();
					LicenseManager mgr = new LicenseManager(context, msg.get(0), msg.get(1));
					mgr.verify();//检查是否注册
				} catch (Exception e)
				{
				}
			}
			
			// For example, type 21 gives scanSides 3, so field texts pass through codeConvert;
			// type 2 keeps 1.
			int scanSides = 1;	//默认只扫正面
			if (type == CARD_TYPE_BACK)
			{
				scanSides = MODE_THREE;		//扫正面+反面
			}	
			checkSkipped = false;
			byte[] buf = new byte[256];
			AssetManager assets=context.getAssets();
			InputStream is;
			try
			{
				is = assets.open("license.info");
				is.read(buf);
				is.close();
			} catch (IOException e)
			{
			}
			
			DebugLog.log("--startBCR-s->" );
			
			switch ( startBCR("", "", type, buf) )
			{
				case 1:
					if (dataA != null)
					{
						result = recognizeImage(dataA, false, scanSides, resultImg);
					}
					//如果正反面都扫描的话
					if (dataB != null)
					{
						// Only issue authority and valid period are taken from the second image, and
						// the head image stays the first side's. If dataA is null, these two fields
						// land on an otherwise empty result.
						CardResult second = recognizeImage(dataB, false, scanSides, null);
						
						result.setIssueAuthority( second.getIssueAuthority() );
						result.setValidPeriod( second.getValidPeriod() );
					}
					releaseBcr();
					break;
					
				case 100:
					result.setResultCode(RESULT_TYPE_SEVEN);
					break;
					
				case 200:
					result.setResultCode(RESULT_TYPE_EIGHT);
					break;
					
				default:
					result.setResultCode(RESULT_TYPE_NINE);
					break;
			}
		}
		
		return result;
	}
	
	/** 判断是否与设备绑定
	 * @param imei 手机imei号码
	 * @return   是 true 否false
	 * */
	private boolean isKnownDevice( String imei ){
		// The IMEI must equal a list entry exactly as a string, after the caller has trimmed it.
		knownImeis.add("000000000000001");
		knownImeis.add("000000000000002");
		knownImeis.add("000000000000003");
		knownImeis.add("000000000000004");
		for (Object ima : knownImeis) {
			if (imei.equals(ima.toString())) {
			 	return true;
			}
		}
		return false;
	}
	
	/** 判断是否与CDMA绑定
	 * @return 是 true 否false
	 * */
	private boolean isCdmaPhone(Context context){
		if(telephonyManager == null){
			telephonyManager = 
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// Only PHONE_TYPE_CDMA passes; GSM, SIP and no-phone devices fail.
		int phoneType = telephonyManager.getPhoneType();
		return phoneType == TelephonyManager.PHONE_TYPE_CDMA;
	}

	/**
	 * recognize jpeg data with the started BCR engine
	 * @param dataA jpeg data
	 * @param recogCopy whether to run the image quality check
	 * @param scanSides template mode used for the field texts
	 * @param resultImg head image file name, may be null
	 * @return CardResult
	 */
	private CardResult recognizeImage(byte[] dataA, boolean recogCopy, int scanSides, String resultImg)
    {
		// The engine is set up with FLAG_ENABLED and mode 100. Width and height are read before
		// the ImageHandle is finalized because the head image crop needs them later.
		CardResult res = new CardResult();
		
		ImageHandle imageEngine = new ImageHandle();
		if (imageEngine.initImage(ImageHandle.FLAG_ENABLED, 100))
		{
			DebugLog.log("--imageEngine.load-s->" );
			if (imageEngine.loadJpeg(dataA))
			{
				int width = imageEngine.getImageWidth();
				int height = imageEngine.getImageHeight();
				int component = imageEngine.getImageComponent();
				long image = imageEngine.getImageData();
				boolean ok = loadImageMem(image, width, height, component);
				imageEngine.finalize();
				
				if (ok)
				{
					// The copy check runs before the type check and before recognition. On a copy
					// the image is freed here because this path returns early.
					if (checkCopy && isCopiedCard())
					{
						freeImage();
						res.setResultCode( RESULT_TYPE_TEN );
						return (res);
					}
					
					if (checkCardType)
					{
						res.setCardTypeMatched( !isCardTypeUnknown() );
					}
					
					// Recognition runs unless all three hold: recogCopy is set, checkImageQuality
					// reports 2, and checkSkipped is false. Both callers pass false, so this
					// branch is always taken.
					if (!recogCopy || !checkImageQuality() || checkSkipped)
					{
						DebugLog.log("--doImageBCR.start-s->" );
						if (doImageBCR())
	          { 
							//copy and save head   jpeg to result
	        	  if(resultImg != null && resultImg.length() > LEVEL_ZERO){
	        		  // The head crop must happen before fillResult, because getHeadImgRect reads
	        		  // the current field and fillResult moves fieldHandle to 0. The full-size
	        		  // duplicate and the crop are two separate native images, and both are freed
	        		  // after saving.
	        		  Rect rect = new Rect(0,0, width, height);
	        		  long _image = dupImage(rect);
	        		  int[] d = getHeadImgRect();
	        		  long _head = dupImage(_image,d);
	        		  saveImage(_head, resultImg);
	        		  nativeOcr.freeImage(engineHandle, new long[]{_head});
	        		  nativeOcr.freeImage(engineHandle, new long[]{_image});
		        	}
					    
	            DebugLog.log("--fields2Object.START-s->" );
							if (fillResult(res, scanSides))
							{
								res.setResultCode(RESULT_TYPE_ONE);
								DebugLog.log("--fields2Object.ok->" );
							} else
							{
								DebugLog.log("--fields2Object.faild->" );
							}
							freeBField();
						} else if (needsReverse())
						{
							// A report of the other side gives RESULT_ERROR, and any partial field
							// list is freed.
							res.setResultCode(RESULT_ERROR);
							freeBField();
	          } else 
	          {
	        	  DebugLog.log("--fields2Object.faild-end->" );
	          }
						// Reached after success, after the other-side report and after a plain
						// failure, so the engine image is freed in each case.
						freeImage();
					} else
					{
						freeImage();
						res.setResultCode( RESULT_TYPE_THREE );
					}
				}
			}
		}
		return (res);
	}
	
	private CardResult recognizeImagePath(String filePath, boolean recogCopy, int scanSides, String resultImg)
    {
		CardResult res = new CardResult();
		
		ImageHandle imageEngine = new ImageHandle();
		if (imageEngine.initImage(ImageHandle.FLAG_ENABLED, 100))
		{
			// Every call copies to the same fixed file on external storage, deleting any earlier
			// one first.
			String imagePath = Environment.getExternalStorageDirectory().getPath() + "/ytemp";
			// A failed copy gives result code 12 and skips loading.
			if (!copyFile(filePath, imagePath))
			{
				res.setResultCode( RESULT_TYPE_TWELVE );
			} 
			else if (imageEngine.loadImage(imagePath))
			{
				int width = imageEngine.getImageWidth();
				int height = imageEngine.getImageHeight();
				int component = imageEngine.getImageComponent();
				long image = imageEngine.getImageData();
				boolean ok = loadImageMem(image, width, height, component);
				imageEngine.finalize();
				
				if (ok)
				{
					if (checkCopy && isCopiedCard())
					{
						freeImage();
						res.setResultCode( RESULT_TYPE_TEN );
						return (res);
					}
					
					if (checkCardType)
					{
						res.setCardTypeMatched( !isCardTypeUnknown() );
					}
					
					if (!recogCopy || !checkImageQuality() || checkSkipped)
					{
						Log.d("engine", "----doImageBCR---start-----ocr--->>");
						if (doImageBCR())
	          {  
							//copy and save head   jpeg to result
	        	  if(resultImg != null && resultImg.length() > LEVEL_ZERO){
	        		  Rect rect = new Rect(0,0, width, height);
	        		  long _image = dupImage(rect);
	        		  int[] d = getHeadImgRect();
	        		  long _head = dupImage(_image,d);
	        		  saveImage(_head, resultImg);
	        		  nativeOcr.freeImage(engineHandle, new long[]{_head});
	        		  nativeOcr.freeImage(engineHandle, new long[]{_image});
		        	}
	            Log.d("engine", "----fields2Object---START-----ocr--->>");
							if (fillResult(res, scanSides))
							{
								res.setResultCode(RESULT_TYPE_ONE);
								Log.d("engine", "----fields2Object---OK-----ocr--->>");
							} else
							{
								Log.d("engine", "----fields2Object---faild-----ocr--->>");
							}
							freeBField();
						} else if (needsReverse())
						{
							res.setResultCode(RESULT_ERROR);
							freeBField();
	          } else 
	          {
	        	  Log.d("engine", "----doImageBCR--faild-end-----ocr--->>");
	          }
						freeImage();
					} else
					{
						freeImage();
						res.setResultCode( RESULT_TYPE_THREE );
					}
				}
			}
		}

		return (res);
	}
	
	/** delete the target file, then copy src to it */
	private boolean copyFile(String src, String to){
		File file = new File(to);
		if (file.exists())
		{
			file.delete();
		}
		return FileUtils.copyFile(src, to);
	}
	/**
	 * recognize a single text line (the card number) from jpeg data
	 * @param bytePicture jpeg data
	 * @return CardResult
	 */
	private CardResult recognizeLineImage(byte[] bytePicture,int ImageSize)
    {
		// ImageHandle is set up with mode 90 here. The card number alone is filled in, with result
		// code 1 when it is non-empty.
		CardResult res = new CardResult();
		ImageHandle imageEngine = new ImageHandle();
		if (imageEngine.initImage(ImageHandle.FLAG_ENABLED, 90))
		{
			if (imageEngine.loadJpeg(bytePicture))
			{
				int width = imageEngine.getImageWidth();
				int height = imageEngine.getImageHeight();
				int component = imageEngine.getImageComponent();
				long image = imageEngine.getImageData();
				boolean ok = loadImageMem(image, width, height, component);
				imageEngine.finalize();
				if (ok)
				{
					Log.d("engine", "----doLineOCR---start-----ocr--->>");
					res.setCardNumber(recognizeLine());
					// An empty line leaves the default result code in place.
					if (res.getCardNumber().equals(""))
					{
						Log.d("engine", "----getNum---faild-----ocr--->>");
					} else 
					{
						res.setResultCode(RESULT_TYPE_ONE);
						Log.d("engine", "----getNum---ok-----ocr--->>" + res.getCardNumber());
					}
					// Freed whether or not text was found, then the image.
					freeBField( );		
					freeImage();
				}
			}
		}
		return (res);
	}

	/**
	 * 保存图片
	 * @param FileName 文件名 
	 */
	public void saveImage(long image, String FileName)
	{
		if (nativeOcr != null)
		{
			// A NUL char is appended before GBK encoding, and the last byte is forced to 0, so the
			// native side gets a zero-terminated name: "a.jpg" becomes 6 bytes ending in 0.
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
			nativeOcr.SaveImage(image, bName);
		}
		
	}
	
	/**
	 * Uses the current imageHandle and fieldHandle, so it must be called after doImageBCR and
	 * before freeBField or freeImage.
	 */
	public void saveHeadImage(String FileName){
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
			nativeOcr.getheadImg(imageHandle, fieldHandle, bName);
		}
		
	}
	
	public long dupImage(Rect rect)
	{
		// The result is -1 when no wrapper exists. A null rect passes a fresh int[4] to DupImage.
		long result = -1;
		if(rect == null){
			result = nativeOcr.DupImage(imageHandle, new int[4]);
		}else if (nativeOcr != null)
		{
			int[] rectval = new int[4];
			rectval[0] = rect.left;
			rectval[1] = rect.top;
			rectval[2] = rect.right;
			rectval[3] = rect.bottom;
			result = nativeOcr.DupImage(imageHandle, rectval);
		}
		return (result);
	}
	public int[] getHeadImgRect(){
		// Filled by the native side from the current field; when no wrapper exists the array stays
		// as allocated.
		int[] rectval = new int[4];
		if(nativeOcr != null){
			nativeOcr.getheadImgRect(fieldHandle, rectval);
		}
		return rectval;
	}
	public long dupImage(long image, int[] Rect)
	{
		// Duplicates the region of the given image in left, top, right, bottom order, and returns
		// -1 when no wrapper exists.
		long result = -1;
		if (nativeOcr != null)
		{
			result = nativeOcr.DupImage(image, Rect);
		}
		return (result);
	}

  private int getLastErr()
  {
    return (nativeOcr.getLastErr(engineHandle, "".getBytes(), 0));
  }
  /**
   * 读取license 注册信息
   * @return license string and result code
   */
  public List<String> readLicense( )
	{
  	// The 1024-byte buffer is decoded as GBK without trimming. If the encoding is unsupported,
  	// index 0 holds the exception text instead; index 1 always holds LicenseStr's return value as
  	// a string.
  	String Str = "";
		byte[] Buff = new byte[1024];
		int result = nativeOcr.LicenseStr(Buff);
		try
		{
			Str = new String(Buff, "gbk");
		} catch (UnsupportedEncodingException e)
		{
			Str = e.toString();
			e.printStackTrace();
		}
    List<String> list = new ArrayList<String>();
    list.add(Str);
    list.add(String.valueOf(result));
		return (list);
	}
}
