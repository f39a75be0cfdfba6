/*
 * Combines two sub-filters with a logical OR, so a message is dropped when either of them reports
 * true.
 */
package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 第一级过滤: 文件类消息 (本方发送的在线文件, 重复的文件提示)
 */
public class PrimaryMsgFilter implements MsgFilter {
    private final MsgFilter onlineFileSenderFilter = new OnlineFileSenderFilter();
    private final MsgFilter fileTipFilter = new FileTipFilter();

    @Override
    public boolean filter(IMMessage message) {
        // Short-circuits, so fileTipFilter is not consulted once the online-file check has already
        // returned true.
        return onlineFileSenderFilter.filter(message) || fileTipFilter.filter(message);
    }
}
