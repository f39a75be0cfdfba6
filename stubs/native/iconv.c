/*
 * Stand-in for libiconv, the native library ZBar's scanner needs on a device (ZBarDecoder loads it
 * before scanning). ZBar's work is done in Java here (net.sourceforge.zbar hands on to ZXing), so
 * the library is empty: System.loadLibrary("iconv") succeeds and the scanner is let run.
 */
