/*
 * Reply envelope whose data holds three totals for one year: a packet count, a best-luck count and
 * a summed amount. Both statistics calls of LMRxRestClient, the sent one and the opened one, parse
 * into this same shape.
 */
package com.branoro.luckymoney.model;

/**
 * Year totals of sent or received packets.
 */
public class RedEnvelopeStatisticalResponse extends BaseResponse {
    private StatisticalData data;

    public StatisticalData getData() {
        return data;
    }

    public static class StatisticalData {
        private int quantity;
        private int bestLuckQuantity;
        private double totalAmount;

        public int getQuantity() {
            return quantity;
        }

        public int getBestLuckQuantity() {
            return bestLuckQuantity;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }
}
