package com.branoro.rest.result;

/**
 * Extended info of a group on the contact server: its head photo URL.
 */
public class GroupExtInfo {

    private String headPhoto;

    public String getHeadPhoto() {
        return headPhoto;
    }
}
