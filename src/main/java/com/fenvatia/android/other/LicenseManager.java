package com.fenvatia.android.other;

import android.content.Context;

/**
 * Checks that the OCR engine is registered: the engine's licence string (LicenseStr) and its
 * answer code must show a valid licence. verify() throws when they don't.
 */
public class LicenseManager {

	/** The engine's answer for a valid licence. */
	private static final String LICENSED = "1";

	private final String license;
	private final String resultCode;

	public LicenseManager(Context context, String license, String resultCode) {
		this.license = license == null ? "" : license.trim();
		this.resultCode = resultCode;
	}

	public void verify() throws LicenseException {
		if (!LICENSED.equals(resultCode) || license.length() == 0) {
			throw new LicenseException("OCR engine is not registered (" + resultCode + ")");
		}
	}

	public static class LicenseException extends Exception {
		public LicenseException(String message) {
			super(message);
		}
	}
}
