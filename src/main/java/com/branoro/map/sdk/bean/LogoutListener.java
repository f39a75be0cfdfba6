package com.branoro.map.sdk.bean;

import com.branoro.map.sdk.rest.result.Result;

/**
 * 开始登出
 */
public interface LogoutListener {


    /**
     * 登出失败
     */
    void onFailed(Throwable throwable);

    /**
     * 登出结束(服务器端返回了消息)
     */
    void afterLogout(Result res);
}
