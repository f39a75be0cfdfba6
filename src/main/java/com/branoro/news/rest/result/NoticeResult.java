package com.branoro.news.rest.result;

/**
 * One row of the notice list; createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class NoticeResult {
    public String fdId;
    public String title;
    public String createTime;
}
