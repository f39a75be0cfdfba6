/*
 * Signals an expired secret key, passing a numeric code and an optional message to
 * MapRequestException.
 */
package com.branoro.map.sdk.rest.error;

/**
 * 需要重新登录
 */
public final class SecretKeyExpiredException extends MapRequestException {
    public SecretKeyExpiredException(int code) {
        super(code);
    }

    public SecretKeyExpiredException(int code, String msg) {
        super(code, msg);
    }
}
