/*
 * A single-action callback whose doExecute may throw AccessTokenExpiredException when a fresh
 * login is needed.
 */
package com.branoro.map.sdk.rest;

import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;

/**
 * 需要AccessToken过期后重新登录的回调
 */
public interface ExecuteCallBack {

    public void doExecute() throws AccessTokenExpiredException;
}
