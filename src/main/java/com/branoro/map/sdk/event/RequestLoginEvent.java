package com.branoro.map.sdk.event;

/**
 * @Desciption 需要重新登录事件
 */

public class RequestLoginEvent {
}
