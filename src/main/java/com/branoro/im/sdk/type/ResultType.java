/*
 * Two-state outcome with no payload; callers branch on SUCCESS or FAIL.
 */
package com.branoro.im.sdk.type;

/**
 * 请求结果
 */
public enum ResultType {
    SUCCESS,
    FAIL
}
