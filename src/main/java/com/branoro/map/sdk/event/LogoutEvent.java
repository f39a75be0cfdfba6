package com.branoro.map.sdk.event;

/**
 * @Desciption 登出事件
 */

public class LogoutEvent {
}
