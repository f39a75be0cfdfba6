/*
 * Reads a whole file into memory and copies one file to another, both through 8 KB buffers.
 * readBytes passes an IOException on to its caller, while copyFile turns one into false.
 */
package com.fenvatia.android.other;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the OCR module.
 */
public class FileUtils {

	public static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Sized up front from the file length so the buffer usually does not need to grow.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The input is closed whether reading succeeds or throws.
			in.close();
		}
	}

	/**
	 * Copies src to to; false when anything fails.
	 */
	public static boolean copyFile(String src, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// FileOutputStream creates the destination or truncates an existing one.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// An error while closing is ignored and does not change the value already returned.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
