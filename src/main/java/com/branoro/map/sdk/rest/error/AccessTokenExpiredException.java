/*
 * Signals an expired access token, passing a numeric code and an optional message to
 * MapRequestException.
 */
package com.branoro.map.sdk.rest.error;

/**
 * 需要重新登录
 */
public final class AccessTokenExpiredException extends MapRequestException {
    public AccessTokenExpiredException(int code) {
        super(code);
    }

    public AccessTokenExpiredException(int code, String msg) {
        super(code, msg);
    }
}
