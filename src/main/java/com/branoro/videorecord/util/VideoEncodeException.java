/*
 * Throwable subclass carrying an integer error code, which stays 0 unless setmErrorCode is called.
 */
package com.branoro.videorecord.util;

public class VideoEncodeException extends Throwable {

    private int mErrorCode;

    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }
}
