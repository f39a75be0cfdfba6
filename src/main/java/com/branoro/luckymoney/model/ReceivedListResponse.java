package com.branoro.luckymoney.model;

/**
 * Reply of getRedEnvelopeByReceivedId: one page of packets the user opened.
 */
public class ReceivedListResponse extends BaseResponse {
    private PageList<ReceivedItem> data;

    public PageList<ReceivedItem> getData() {
        return data;
    }
}
