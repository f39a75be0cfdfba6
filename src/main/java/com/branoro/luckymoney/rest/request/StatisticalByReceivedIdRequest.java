/*
 * Holder of the user and the year, both as text, for the yearly totals of opened packets; neither
 * is checked, and an unset one stays null.
 */
package com.branoro.luckymoney.rest.request;

/**
 * Year totals of the packets user jid opened.
 */
public class StatisticalByReceivedIdRequest {
    private String jid;
    private String year;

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
}
