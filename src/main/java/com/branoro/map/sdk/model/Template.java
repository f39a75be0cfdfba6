/*
 * Plain data holder for one feedback template, carrying an id and a summary text that are read and
 * written through simple accessors.
 */
package com.branoro.map.sdk.model;

/**
 * A feedback template offered by app/feedback/template.
 */
public class Template {
    private String id;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
