package com.branoro.im.sdk.type;

/**
 * 会话类型(由sid判断)
 */
public enum SidType {
    CONTACT,//单聊
    GROUPCHAT,//群聊
    GROUP_NOTICE,//群通知
    SERVICE_NO,//服务号
    GROUP_ASSISTANT,//群发助手
    SN_AID,//服务号助手
    GROUP_AID//群助手
}
