/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern, returning "unknow" when
 * formatting throws, such as for a rejected pattern.
 */
package com.branoro.serviceno.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 时间转换
	 * 
	 * @param format
	 *            日期格式
	 */
	public static String formatDate(long timeStamp, String format) {

		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			return simpleDateFormat.format(new Date(timeStamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "unknow";
	}
}
