/*
 * Holder of three text form values for a thank-you note: the user, the packet id as a String, and
 * the note itself. None is trimmed or checked, and an unset one stays null.
 */
package com.branoro.luckymoney.rest.request;

/**
 * Thank-you note of user jid on packet rid.
 */
public class SaveMessageRequest {
    private String jid;
    private String rid;
    private String msg;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
