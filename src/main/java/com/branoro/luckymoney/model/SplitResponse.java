package com.branoro.luckymoney.model;

/**
 * Reply of splitRedEnvelope: code 14 when opened; data names the packet's sender (jid) and the
 * amount the caller got.
 */
public class SplitResponse extends BaseResponse {
    private SplitData data;

    public SplitData getData() {
        return data;
    }

    public static class SplitData {
        private String jid;
        private double amount;

        public String getJid() {
            return jid;
        }

        public double getAmount() {
            return amount;
        }
    }
}
