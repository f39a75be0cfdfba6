/*
 * Holds one menu entry's text fields (group, name, English name, href content, icon) plus an
 * integer seq, exposed only through plain setters and getters.
 */
package com.branoro.map.sdk.rest.result;

/**
 * Fields stay null, and seq stays zero, until their setters run; no setter checks or changes its
 * input.
 */
public class FindMenuList {
    private String findMenuGroup;
    private String findMenuName;
    private String findMenuNameEn;
    private String hrefContent;
    private String icon;
    private int seq;

    public void setFindMenuGroup(String findMenuGroup) {
        this.findMenuGroup = findMenuGroup;
    }

    public String getFindMenuGroup() {
        return findMenuGroup;
    }

    public void setFindMenuName(String findMenuName) {
        this.findMenuName = findMenuName;
    }

    public String getFindMenuName() {
        return findMenuName;
    }

    public void setFindMenuNameEn(String findMenuNameEn) {
        this.findMenuNameEn = findMenuNameEn;
    }

    public String getFindMenuNameEn() {
        return findMenuNameEn;
    }

    public void setHrefContent(String hrefContent) {
        this.hrefContent = hrefContent;
    }

    public String getHrefContent() {
        return hrefContent;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getSeq() {
        return seq;
    }
}
