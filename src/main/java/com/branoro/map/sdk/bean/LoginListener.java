package com.branoro.map.sdk.bean;

import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;
import com.branoro.map.sdk.rest.result.Result;

/**
 * 开始登录
 */
public interface LoginListener {

    /**
     * 登录成功
     */
    void onSuccess(Result res) throws AccessTokenExpiredException;

    /**
     * 登录失败
     */
    void onFailed(Throwable t);

}
