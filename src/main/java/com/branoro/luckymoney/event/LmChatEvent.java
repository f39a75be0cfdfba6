/*
 * Mutable holder of one red-packet announcement for chat: the packet id, the greeting text, the
 * kind code and the sender and receiver identifiers. Each field has a plain getter and setter with
 * no checks, so any field left unset reads as 0 or null after serialising.
 */
package com.branoro.luckymoney.event;

/**
 * A paid packet to announce in chat; ChatBean sends it, serialised, as the red-packet message body (the fields of IMMessage.ElementLuckyMoney).
 */
public class LmChatEvent {
    private int rid;
    private String message;
    /**
     * Kind code as in RedEnvelopeType: 1 Lucky, 2 Common, 3 Direct. RedEnvelopeType.getLmType
     * reads any other value as Lucky, including an unset 0.
     */
    private int lmType;
    private int sendRecordId;
    private String sendId;
    private String receiveId;
    private String receiveUid;
    private String reveiveIds;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLmType() {
        return lmType;
    }

    public void setLmType(int lmType) {
        this.lmType = lmType;
    }

    public int getSendRecordId() {
        return sendRecordId;
    }

    public void setSendRecordId(int sendRecordId) {
        this.sendRecordId = sendRecordId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getReceiveUid() {
        return receiveUid;
    }

    public void setReceiveUid(String receiveUid) {
        this.receiveUid = receiveUid;
    }

    public String getReveiveIds() {
        return reveiveIds;
    }

    public void setReveiveIds(String reveiveIds) {
        this.reveiveIds = reveiveIds;
    }
}
