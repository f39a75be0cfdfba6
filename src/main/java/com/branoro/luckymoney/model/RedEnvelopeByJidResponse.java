package com.branoro.luckymoney.model;

/**
 * Reply of getRedEnvelopeByJid: one page of packets the user sent.
 */
public class RedEnvelopeByJidResponse extends BaseResponse {
    private PageList<ReceivedItem> data;

    public PageList<ReceivedItem> getData() {
        return data;
    }
}
