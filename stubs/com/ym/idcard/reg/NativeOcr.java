// Stand-in for the vendor's ID/bank card OCR engine (com.ym.idcard.reg.NativeOcr, JNI over libBcEngine).
// The native engine and its licence verification are not available on this machine, and no licence is
// made for it: the engine refuses to start (startBCR/startOCR/RecYuvImg answer LICENCE_REFUSED, 100),
// reports no licence string, and every other call answers as an engine that holds nothing (0 handles).
package com.ym.idcard.reg;

import android.os.Handler;
import android.util.Log;

/**
 * Each method answers a fixed value and ignores its inputs: image bytes, paths and licence bytes
 * are never read, the Handler is only stored, and any handle written back through a long[] is set
 * to 0. The vendor's native engine, unlike this stub, reads and recognises the images it is given.
 */
public class NativeOcr {

    /** The engine's answer when its licence does not let it start. */
    public static final int LICENCE_REFUSED = 100;

    private static final String TAG = "NativeOcr";

    private final Handler handler;

    public NativeOcr() {
        this(null);
    }

    public NativeOcr(Handler handler) {
        this.handler = handler;
    }

    public int startBCR(long[] engine, byte[] dataPath, byte[] engPath, int templateMode, byte[] licence) {
        Log.w(TAG, "card engine refused: no valid licence");
        engine[0] = 0L;
        return LICENCE_REFUSED;
    }

    public int startOCR(long[] engine, byte[] dataPath, byte[] engPath, int engMode, int scanNum) {
        Log.w(TAG, "line engine refused: no valid licence");
        engine[0] = 0L;
        return LICENCE_REFUSED;
    }

    public int RecYuvImg(byte[] yuv, int width, int height, int[] rect, byte[] jpeg) {
        return LICENCE_REFUSED;
    }

    public int LicenseStr(byte[] licence) {
        return 0;
    }

    public int closeBCR(long[] engine) {
        engine[0] = 0L;
        return 1;
    }

    public int closeOCR(long[] engine) {
        engine[0] = 0L;
        return 1;
    }

    public long loadImageMem(long engine, long image, int width, int height, int component) {
        return 0L;
    }

    public int doImageBCR(long engine, long image, long[] result) {
        return 0;
    }

    public int doLineOCR(long engine, long image, long[] result, byte[] text, int length) {
        return 0;
    }

    public int freeImage(long engine, long[] image) {
        image[0] = 0L;
        return 1;
    }

    public int freeBField(long engine, long field, int flag) {
        return 1;
    }

    public int imageChecking(long engine, long image, int level) {
        return 0;
    }

    public int checkingCopyID(long image) {
        return 0;
    }

    public int GetCardType(long engine, long image) {
        return 0;
    }

    public int getFieldId(long field) {
        return 0;
    }

    public int getFieldText(long field, byte[] text, int length) {
        return 0;
    }

    public int codeConvert(long engine, byte[] text, int mode) {
        return 0;
    }

    public int getFieldRect(long field, int[] rect) {
        return 0;
    }

    public long getNextField(long field) {
        return 0L;
    }

    public int setProgressFunc(long engine, boolean show) {
        return 0;
    }

    public int SaveImage(long image, byte[] fileName) {
        return 0;
    }

    public int getheadImg(long image, long field, byte[] fileName) {
        return 0;
    }

    public int getheadImgRect(long field, int[] rect) {
        return 0;
    }

    public long DupImage(long image, int[] rect) {
        return 0L;
    }

    public int getLastErr(long engine, byte[] text, int length) {
        return LICENCE_REFUSED;
    }

    public int GetCardNum(byte[] number, int length) {
        return 0;
    }

    public long GetTrnImageThread() {
        return 0L;
    }

    public int GetCardNumRectThread(int[] rect) {
        return 0;
    }

    public int GetCharInfoThread(int[] chars, int count) {
        return 0;
    }

    public int GetResult(byte[] jpeg, int length) {
        return 0;
    }

    public int GetCardBinInfo(long engine, byte[] bin, int length) {
        return 0;
    }

    public long GetHeadInfo(int[] rect) {
        return 0L;
    }

    public int ClearAll(int imageFlag) {
        return 1;
    }
}
