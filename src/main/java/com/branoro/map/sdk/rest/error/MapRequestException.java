package com.branoro.map.sdk.rest.error;

/**
 * A map server reply whose code is not a success; the code says why.
 */
public class MapRequestException extends RuntimeException {
    private final int errorCode;

    public MapRequestException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public MapRequestException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
