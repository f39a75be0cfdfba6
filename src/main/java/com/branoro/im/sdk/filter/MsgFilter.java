package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 收到的消息过滤器: 返回 true 的消息不入库也不通知 (MessageDispatcher)
 */
public interface MsgFilter {
    boolean filter(IMMessage message);
}
