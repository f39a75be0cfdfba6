/*
 * Unchecked exception for failed requests. It either carries an Err pair of numeric code and
 * message, or wraps another Throwable. RequestCallback.onFailed receives it.
 */
package com.branoro.im.sdk.exception;

import android.annotation.SuppressLint;

/**
 * Request error with code and message
 */
public class IMException extends RuntimeException {
    private Err err;

    /**
     * The wrapping constructor leaves err null, so getErr callers must handle null.
     */
    public IMException(Throwable e) {
        super(e);
    }

    @SuppressLint("DefaultLocale")
    public IMException(Err err) {
        // For code 404 and msg "not found", the message reads "[404] not found". The Err values
        // are read only here, so later setters on err do not change the message.
        super(String.format("[%d] %s", err.code, err.msg));
        this.err = err;
    }

    public Err getErr() {
        return err;
    }

    public void setErr(Err err) {
        this.err = err;
    }

    public static class Err {
        private int code;
        private String msg;

        public Err(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
