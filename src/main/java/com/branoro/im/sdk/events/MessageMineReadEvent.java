/*
 * Lists session ids and message ids that were read, and answers by linear scan whether a given id
 * is among them.
 */
package com.branoro.im.sdk.events;

import android.text.TextUtils;

/**
 * 已读回执事件
 */
public class MessageMineReadEvent {
    private String[] sids;  // 已读的会话id
    private String[] mids;  // 已读的消息id

    /**
     * Takes message ids first and session ids second, the reverse of the field order.
     */
    public MessageMineReadEvent(String[] mids, String[] sids) {
        super();
        this.sids = sids;
        this.mids = mids;
    }

    public String[] getSids() {
        return sids;
    }

    public void setSids(String[] sids) {
        this.sids = sids;
    }

    public String[] getMids() {
        return mids;
    }

    public void setMids(String[] mids) {
        this.mids = mids;
    }

    /**
     * A null array gives false. TextUtils.equals also matches null to null, so a null sid is found
     * when the array holds a null.
     */
    public boolean containSid(String sid) {
        if (sids != null) {
            for (String i : sids) {
                if (TextUtils.equals(i, sid))
                    return true;
            }
        }
        return false;
    }

    public boolean containMid(String mid) {
        if (mids != null) {
            for (String i : mids) {
                if (TextUtils.equals(i, mid))
                    return true;
            }
        }
        return false;
    }
}
