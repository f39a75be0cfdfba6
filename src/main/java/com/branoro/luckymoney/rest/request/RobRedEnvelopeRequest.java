package com.branoro.luckymoney.rest.request;

/**
 * Grab a packet: the grabbing user (jid), the packet (rid) and the send record it came with.
 */
public class RobRedEnvelopeRequest {
    private String jid;
    private String rid;
    private String sendRecordId;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSendRecordId() {
        return sendRecordId;
    }

    public void setSendRecordId(String sendRecordId) {
        this.sendRecordId = sendRecordId;
    }
}
