package com.branoro.news.rest.result;

/**
 * One comment; total (the number of comments of the article) is read from the first row.
 */
public class CommentResult {
    public String loginName;
    public String creator;
    public String orgName;
    public String comment_date;
    public String comment;
    public String total;
}
