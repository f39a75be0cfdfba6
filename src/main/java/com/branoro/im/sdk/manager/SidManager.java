/*
 * Declares how session ids are built from two user ids, classified by SidType, and taken apart for
 * cross-domain use into delimiter, app key, target id and the original sid.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.type.SidType;

/**
 * 会话id (sid) 的构造与解析
 */
public interface SidManager {

    String getChatSid(String userId1, String userId2);

    SidType getType(String sid);

    String getNickName(String sid);

    String getCrossDomainDelimiter();

    String createUniqueSid(String sid, String sendAppKey, String targetAppKey);

    String getOriginalSid(String sid);

    String getCrossDomainAppkey(String sid);

    String getToId(String sid, String delimiter);
}
