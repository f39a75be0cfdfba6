/*
 * Data holder for one login-screen link, holding its name, content, icon, placement and order,
 * each read and written through plain accessors.
 */
package com.branoro.map.sdk.rest.result;

/**
 * A link shown on the login screen; position 0 center, 1 left, 2 right.
 */
public class LoginHref {
    private String hrefName;
    private String hrefContent;
    private String icon;
    private int position;
    /**
     * seq is stored as given and this class does no sorting, so any ordering by seq is left to the
     * caller.
     */
    private int seq;

    public String getHrefName() {
        return hrefName;
    }

    public void setHrefName(String hrefName) {
        this.hrefName = hrefName;
    }

    public String getHrefContent() {
        return hrefContent;
    }

    public void setHrefContent(String hrefContent) {
        this.hrefContent = hrefContent;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
