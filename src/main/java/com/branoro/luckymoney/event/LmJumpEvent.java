package com.branoro.luckymoney.event;

/**
 * Asks the wallet to open (log in) for packet rid.
 */
public class LmJumpEvent {
    private int rid;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }
}
