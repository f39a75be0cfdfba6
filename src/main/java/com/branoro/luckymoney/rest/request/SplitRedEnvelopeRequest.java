/*
 * Holder of two text form values, the opening user and the packet id as a String; neither is
 * checked, and an unset one stays null.
 */
package com.branoro.luckymoney.rest.request;

/**
 * Open a grabbed packet.
 */
public class SplitRedEnvelopeRequest {
    private String jid;
    private String rid;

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
}
