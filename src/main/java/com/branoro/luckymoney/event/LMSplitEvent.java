/*
 * Holds the data of one packet-opening notice in seven independent string fields with plain
 * accessors; nothing links or checks them, so any field left unset stays null.
 */
package com.branoro.luckymoney.event;

/**
 * Someone opened a packet; ChatBean sends it, serialised, as the chat notice (the fields of IMMessage.ElementSplitLucyMoney).
 */
public class LMSplitEvent {
    private String uid;
    private String sid;
    /**
     * rid is a String here, while LmJumpEvent holds rid as an int, so convert when passing one to
     * the other.
     */
    private String rid;
    private String sendToName;
    /**
     * Each name field has a matching id field below it; setting one does not set the other.
     */
    private String splitName;
    private String sendToId;
    private String splitId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSendToName() {
        return sendToName;
    }

    public void setSendToName(String sendToName) {
        this.sendToName = sendToName;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public String getSendToId() {
        return sendToId;
    }

    public void setSendToId(String sendToId) {
        this.sendToId = sendToId;
    }

    public String getSplitId() {
        return splitId;
    }

    public void setSplitId(String splitId) {
        this.splitId = splitId;
    }
}
