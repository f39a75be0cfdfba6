package com.branoro.im.sdk.decorate;

/**
 * 宿主应用提供给SDK的回调 (MIMClient.init)
 */
public interface IMOptionCallBack {

    /**
     * 上报SDK内部异常
     */
    void report(Exception e);

    /**
     * SDK未记住用户名时, 由宿主给出最后登录的用户
     */
    String getUsername();
}
