/*
 * Plain holder of the four form values for one page of the packets a user opened in a year. All
 * values are Strings set by the caller, none is checked, and an unset field stays null.
 */
package com.branoro.luckymoney.rest.request;

/**
 * One page of the packets user jid opened in a year.
 */
public class GetRedEnvelopeByReceivedIdRequest {
    private String jid;
    private String year;
    private String pageIndex;
    private String pageSize;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
