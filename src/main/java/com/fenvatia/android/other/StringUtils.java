package com.fenvatia.android.other;

import java.io.UnsupportedEncodingException;

/**
 * Strings to and from the NUL-terminated GBK byte buffers of the OCR engine.
 */
public class StringUtils {

	private static final String ENGINE_CHARSET = "gbk";
	private static final String CONVERTED_CHARSET = "UTF-8";

	/**
	 * GBK bytes with a terminating 0.
	 */
	public static byte[] toBytes(String str) {
		byte[] bytes;
		try {
			bytes = (str == null ? "" : str).getBytes(ENGINE_CHARSET);
		} catch (UnsupportedEncodingException e) {
			bytes = (str == null ? "" : str).getBytes();
		}
		byte[] result = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		return result;
	}

	/**
	 * The GBK text of the buffer up to its first 0.
	 */
	public static String fromBytes(byte[] buffer) {
		return decode(buffer, ENGINE_CHARSET);
	}

	/**
	 * The text of a buffer the engine has converted (codeConvert) to UTF-8, up to its first 0.
	 */
	public static String fromConvertedBytes(byte[] buffer) {
		return decode(buffer, CONVERTED_CHARSET);
	}

	private static String decode(byte[] buffer, String charset) {
		int end = 0;
		while (end < buffer.length && buffer[end] != 0) {
			end++;
		}
		try {
			return new String(buffer, 0, end, charset).trim();
		} catch (UnsupportedEncodingException e) {
			return new String(buffer, 0, end).trim();
		}
	}
}
