package com.branoro.news.rest.result;

/**
 * One row of an internal or external news list.
 */
public class NewsResult {
    public String fdId;
    public String title;
    public String picURL;
    public String commentsize;
}
