package com.branoro.news.rest.result;

/**
 * One hit of a news or notice search.
 */
public class SearchResult {
    public String fdId;
    public String title;
    public String createTime;
}
