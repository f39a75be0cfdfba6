package com.branoro.luckymoney.model;

/**
 * One red packet as the server describes it: the sender (jid), kind, amounts and counts, and for
 * the detail request the page of openings (redEnvelopeDtls) and the caller's own share.
 */
public class ReceivedItem {
    private int rid;
    private String jid;
    private int type;
    private String message;
    private int quantity;
    private int receivedCount;
    private double totalAmount;
    private double unitAmount;
    private double splitAmount;
    private double mySplitAmount;
    private boolean splitOver;
    private long duration;
    private String createTime;
    private String expiredTime;
    private String sendee;
    private String receivedId;
    private int sendRecordId;
    private PageList<RedPacketOpenRecord> redEnvelopeDtls;

    public int getRid() {
        return rid;
    }

    public String getJid() {
        return jid;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getUnitAmount() {
        return unitAmount;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public double getMySplitAmount() {
        return mySplitAmount;
    }

    public boolean isSplitOver() {
        return splitOver;
    }

    public long getDuration() {
        return duration;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getSendee() {
        return sendee;
    }

    /**
     * The chat (group or person) the packet was sent into.
     */
    public String getReceivedId() {
        return receivedId;
    }

    public int getSendRecordId() {
        return sendRecordId;
    }

    public PageList<RedPacketOpenRecord> getRedEnvelopeDtls() {
        return redEnvelopeDtls;
    }
}
