package com.branoro.im.sdk.type;

/**
 * 状态码
 */
public enum StatusCode {
    /**
     * The constants carry no codes. Any use of ordinal() depends on this order.
     */
    CONNECTING,//初始化链接
    FORBIDDEN,   //已禁止登陆
    INVALID, //无效账户
    KICK_BY_OTHER_CLIENT,//互斥的端口登录：PC和iOS状态下所有端互踢
    KICKOUT,     //被踢掉
    LOGINED,  //认证成功(返回token)
    LOGINING, //正在登录
    NET_BROKEN,//断网
    PWD_ERROR,//密码错误
    SYNCING,     //正在同步数据
    UNLOGIN,   //未登录
    VER_ERROR//版本过低
}
