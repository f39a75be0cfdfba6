package com.branoro.luckymoney.model;

/**
 * One opening of a red packet: who, how much, when, the thank-you note, and whether it was the
 * largest share.
 */
public class RedPacketOpenRecord {
    private String jid;
    private double amount;
    private String openTime;
    private String message;
    private boolean bestLuck;

    public String getJid() {
        return jid;
    }

    public double getAmount() {
        return amount;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isBestLuck() {
        return bestLuck;
    }

    /**
     * One user opens a packet once, so the opener and the time name the record.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RedPacketOpenRecord)) return false;
        RedPacketOpenRecord r = (RedPacketOpenRecord) o;
        return java.util.Objects.equals(jid, r.jid) && java.util.Objects.equals(openTime, r.openTime);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(jid, openTime);
    }
}
