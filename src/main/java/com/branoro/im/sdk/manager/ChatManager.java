/*
 * Outbound chat operations: single, forwarded and group-assistant sends, raw byte sends, and
 * upkeep of sent messages keyed by an Integer sequence number.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.IMMessage;

import java.util.List;

public interface ChatManager {

    void sendMsg(IMMessage msg);

    void forwardMsg(IMMessage msg);

    void sendBytes(byte[] bytes);

    void sendGroupAssistantMsg(List<IMMessage> imMessage);

    void removeSentMessage(Integer sq);

    void clearSentMessage();
}
