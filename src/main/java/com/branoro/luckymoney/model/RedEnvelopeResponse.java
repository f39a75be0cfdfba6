package com.branoro.luckymoney.model;

/**
 * Reply of packRedEnvelope and getRedEnvelope: one packet.
 */
public class RedEnvelopeResponse extends BaseResponse {
    private ReceivedItem data;

    public ReceivedItem getData() {
        return data;
    }
}
