/*
 * QR codes for contact cards are built here in two ways. create2DCode renders any string into a
 * bitmap with ZXing. createVcardData packs contact fields into an Intent bundle, and
 * createVcard2DCode passes that Intent to VCardEncoder for rendering. completeWidth converts a dp
 * size to pixels so callers can request a width that suits the screen.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.branoro.brcode.encode.VCardEncoder;

/**
 * 创建二维名片
 */
public class VCardUtil {

	public static Bitmap create2DCode(String str, int width) throws WriterException {
		// width x width is only a request, so the real size is read back from the matrix just
		// below.
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, width, width);
		width = matrix.getWidth();
		int height = matrix.getHeight();
		// int arrays start at 0, which is fully transparent in ARGB, so only set modules become
		// opaque black; with width 25, module (3, 2) lands at index 2*25+3 = 53.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}

			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because the rows in pixels are packed with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;

	}

	public static int completeWidth(int width, Resources resource) {
		// The dp value is scaled by screen density and then truncated by the cast; 101 dp at
		// density 1.5 gives 151.5, stored as 151.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				width, resource.getDisplayMetrics());

	}

	/**生成名片二维码数据
	 * @param name 名字
	 * @param company 公司或者部门
	 * @param prof 职业
	 * @param tel 工作电话
	 * @param cellPhone 手机号
	 * @param e_mail 邮箱
	 * @param JID
	 * @return
	 */
	public static Intent createVcardData(String name, String company, String prof,
			String tel, String cellPhone, String e_mail,String JID){
		Intent intent = new Intent();
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
		// The format, type and data bundle go under the keys ENCODE_FORMAT, ENCODE_TYPE and
		// ENCODE_DATA; createVcard2DCode hands this Intent to VCardEncoder.
		intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("company", company);
		bundle.putString("job_title", prof);
		// The cell phone is stored as the primary "phone" and the work number as
		// "secondary_phone", each with its numeric type passed on as given.
		bundle.putString("phone",cellPhone);
		bundle.putInt("phone_type", 2);
		bundle.putString("secondary_phone", tel);
		bundle.putInt("secondary_phone_type", 17);
		bundle.putString("email", e_mail);
		bundle.putString("X-IDENTITY", JID);
		intent.putExtra("ENCODE_DATA", bundle);
		return intent;
	}

	private static void logVcardFields(String name, String company, String prof,
									   String tel, String cellPhone, String e_mail,String JID) {
		// All seven fields go into one line, each after its label, in the same order as the
		// parameters.
		StringBuilder builder = new StringBuilder();
		builder.append("FN : ");
		builder.append(name);
		builder.append(" ORG : ");
		builder.append(company);
		builder.append(" TITLE : ");
		builder.append(prof);
		builder.append(" Work Phone : ");
		builder.append(tel);
		builder.append(" PHONE : ");
		builder.append(cellPhone);
		builder.append(" EMAIL : ");
		builder.append(e_mail);
		builder.append(" JID : ");
		builder.append(JID);
		String msg = builder.toString();
		Log.e("", msg);
	}

	public static Bitmap createVcard2DCode(Context context, Intent intent, int width) throws WriterException{
		VCardEncoder encoder = new VCardEncoder(context, intent, width, true);
		Bitmap bitmap = encoder.encodeAsBitmap();
		// A null result from the encoder is logged and returned as null; a WriterException is not
		// caught and goes to the caller.
		if(bitmap == null) {
			Log.e("", "Could not encode barcode");
			return null;
		}
		return bitmap;
	}
}
