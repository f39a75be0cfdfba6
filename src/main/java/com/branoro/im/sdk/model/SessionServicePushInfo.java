package com.branoro.im.sdk.model;

/**
 * 服务号推送消息 (type 7) 的 body, 由 IMMessage.serial 解析; 字段由 Gson 按 body 填写
 */
public class SessionServicePushInfo {
}
