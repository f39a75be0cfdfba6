/*
 * Holds the two mode values that DecodeHandler switches between on a toggle.
 */
package com.branoro.brcode.decode;

/**
 * 扫描模式
 *
 */
public class ScanMode {
	public final static int MODE_PRIMARY = 0x01;
	
	public final static int MODE_SECONDARY = 0x02;
}
