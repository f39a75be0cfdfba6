/*
 * Builds and interprets conversation ids (sids) for the logged-in user. One-to-one sids are two
 * account names joined by the client's sid delimiter in sorted order; a cross-domain sid adds
 * CROSS_DOMAIN_DELIMITER and the other side's app key, which getOriginalSid and
 * getCrossDomainAppkey split off again. getType classifies a sid against the current username, and
 * createUniqueSid relies on that classification while getToId works on the stripped sid.
 */
package com.branoro.im.sdk.manager.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.SidType;
import com.branoro.im.sdk.utils.RegexUtils;

public class SidManagerImpl implements SidManager {

    // 跨域消息分隔符
    private static final String CROSS_DOMAIN_DELIMITER = "{&}";

    @Override
    public String getChatSid(String userId1, String userId2) {
        // Nulls become empty strings so compareTo cannot throw; sorting makes the sid symmetric,
        // e.g. ("bob", "alice") and ("alice", "bob") both give "alice", delimiter, "bob".
        // compareTo is case-sensitive, so "Bob" sorts before "alice".
        userId1 = userId1 == null ? "" : userId1;
        userId2 = userId2 == null ? "" : userId2;
        int result = userId1.compareTo(userId2);
        if (result <= 0) {
            return userId1 + MIMClient.getSidDelimiter() + userId2;
        }
        return userId2 + MIMClient.getSidDelimiter() + userId1;
    }

    @Override
    public SidType getType(String sid) {
        // Built outside the try so the catch block can fall back on them.
        String prefix = "team" + MIMClient.getSidDelimiter();
        String tailfix = MIMClient.getSidDelimiter() + "team";
        try {
            String username = MIMClient.getUsername();
            // Check order matters: service prefix, group notice, case-sensitive contact, fixed
            // names, case-insensitive contact, then group chat as the default.
            if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(username)) {
                return SidType.CONTACT;
            }
            if (sid.startsWith("service_no_")) {
                return SidType.SERVICE_NO;
            }
            // Exact, case-insensitive match: with username "Amy", "team", delimiter, "amy" is a
            // group notice, while a longer sid containing it is not.
            if (TextUtils.equals(sid.toLowerCase(), prefix + username.toLowerCase())
                    || TextUtils.equals(sid.toLowerCase(), username.toLowerCase() + tailfix)) {
                return SidType.GROUP_NOTICE;
            }
            if (sid.contains(MIMClient.getSidDelimiter() + username)
                    || sid.contains(username + MIMClient.getSidDelimiter())) {
                return SidType.CONTACT;
            }
            if (TextUtils.equals(sid, "group_assistant")) {
                return com.branoro.im.sdk.type.SidType.GROUP_ASSISTANT;
            }
            if (sid.equals("sn_aid")) {
                return com.branoro.im.sdk.type.SidType.SN_AID;
            }
            if (sid.equals("group_aid")) {
                return com.branoro.im.sdk.type.SidType.GROUP_AID;
            }
            // Catches sids whose username part differs from the username only in case, which the
            // earlier contact check misses.
            if (sid.toLowerCase().contains(MIMClient.getSidDelimiter() + username.toLowerCase())
                    || sid.toLowerCase().contains(username.toLowerCase() + MIMClient.getSidDelimiter())) {
                return com.branoro.im.sdk.type.SidType.CONTACT;
            }
            return com.branoro.im.sdk.type.SidType.GROUPCHAT;
        } catch (Exception e) {
            e.printStackTrace();
            if (sid.startsWith(prefix)) {
                return com.branoro.im.sdk.type.SidType.GROUP_NOTICE;
            }
            if (sid.endsWith(tailfix)) {
                return com.branoro.im.sdk.type.SidType.GROUP_NOTICE;
            }
            return sid.contains(MIMClient.getSidDelimiter()) ? com.branoro.im.sdk.type.SidType.CONTACT : com.branoro.im.sdk.type.SidType.GROUPCHAT;
        }
    }

    @Override
    public String getNickName(String sid) {
        return sid;
    }

    @Override
    public String getCrossDomainDelimiter() {
        return CROSS_DOMAIN_DELIMITER;
    }

    @Override
    public String createUniqueSid(String sid, String sendAppKey, String targetAppKey) {
        if (TextUtils.isEmpty(sendAppKey)) {
            sendAppKey = MIMClient.getAppKey();
        }
        if (TextUtils.isEmpty(targetAppKey)) {
            targetAppKey = MIMClient.getAppKey();
        }
        if (TextUtils.equals(sendAppKey, targetAppKey)) {
            return sid;
        }
        if (!TextUtils.isEmpty(sid) && sid.contains(CROSS_DOMAIN_DELIMITER)) {
            return sid;
        }
        SidType sidType = getType(sid);
        if (sidType == SidType.CONTACT) {
            if (TextUtils.equals(MIMClient.getAppKey(), sendAppKey)) {
                sid = sid + CROSS_DOMAIN_DELIMITER + targetAppKey;
            } else if (TextUtils.equals(MIMClient.getAppKey(), targetAppKey)) {
                sid = sid + CROSS_DOMAIN_DELIMITER + sendAppKey;
            }
        }
        return sid;
    }

    @Override
    public String getOriginalSid(String sid) {
        if (!TextUtils.isEmpty(sid) && sid.contains(CROSS_DOMAIN_DELIMITER)) {
            // Cuts at the first occurrence, so "x{&}B" becomes "x".
            return sid.substring(0, sid.indexOf(CROSS_DOMAIN_DELIMITER));
        }
        return sid;
    }

    @Override
    public String getCrossDomainAppkey(String sid) {
        if (!TextUtils.isEmpty(sid) && sid.contains(CROSS_DOMAIN_DELIMITER)) {
            // Everything after the first delimiter, e.g. "B" for "x{&}B"; a sid without it belongs
            // to the client's own app key.
            return sid.substring(sid.indexOf(CROSS_DOMAIN_DELIMITER) + CROSS_DOMAIN_DELIMITER.length());
        }
        return MIMClient.getAppKey();
    }

    @Override
    public String getToId(@NonNull String sid, String delimiter) {
        String originalSid = getOriginalSid(sid);
        // A sid without the delimiter is returned whole, cross-domain suffix included.
        if(!originalSid.contains(delimiter))return sid;
        // split takes a regular expression, hence the escaped delimiter; the first part not equal
        // to the username (case-sensitive) wins, and a self-chat whose parts all equal the
        // username falls through to the full sid.
        String[] parts = originalSid.split(RegexUtils.escape(delimiter));
        for (String part : parts) {
            if (!TextUtils.equals(part, MIMClient.getUsername())) {
                return part;
            }
        }
        return sid;
    }
}
