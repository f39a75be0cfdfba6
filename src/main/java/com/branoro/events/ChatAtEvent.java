/*
 * Bundles a message string with two string arrays of ids and app keys. The constructor and setters
 * store the array references as passed, not copies, so later changes to those arrays show through
 * the getters.
 */
package com.branoro.events;

public class ChatAtEvent {

    private String msg;

    private String[] atIds, atAppkeys;

    public ChatAtEvent(String msg, String[] atIds, String[] atAppkeys) {
        this.msg = msg;
        this.atIds = atIds;
        this.atAppkeys = atAppkeys;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String[] getAtIds() {
        return atIds;
    }

    public void setAtIds(String[] atIds) {
        this.atIds = atIds;
    }

    public String[] getAtAppkeys() {
        return atAppkeys;
    }

    public void setAtAppkeys(String[] atAppkeys) {
        this.atAppkeys = atAppkeys;
    }
}
