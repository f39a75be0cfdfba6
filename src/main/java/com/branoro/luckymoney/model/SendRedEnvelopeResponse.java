package com.branoro.luckymoney.model;

/**
 * Reply of sendRedEnvelope: the id of the new send record.
 */
public class SendRedEnvelopeResponse extends BaseResponse {
    private SendData data;

    public SendData getData() {
        return data;
    }

    public static class SendData {
        private int sendRecordId;

        public int getSendRecordId() {
            return sendRecordId;
        }
    }
}
