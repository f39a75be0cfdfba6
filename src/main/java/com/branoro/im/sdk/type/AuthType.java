package com.branoro.im.sdk.type;

/**
 * 连接/登录状态
 */
public enum AuthType {
    UNKNOWN,//未知
    CONNECTING,//正在连接
    CONNECTED,//已连接
    LOGIN_SUCCESS,//登录成功
    LOGIN_FAILED,//登录失败
    NETWORK_ERROR,//无网络
    CONNECT_FAILED,//连接失败/断开
    TIMEOUT,//超时
    DISCONNECT,//主动断开
    KICKED//被踢下线
}
