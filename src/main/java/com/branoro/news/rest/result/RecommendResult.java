package com.branoro.news.rest.result;

/**
 * One headline row or carousel page; docType "headline" marks a headline.
 */
public class RecommendResult {
    public String fdId;
    public String title;
    public String picURL;
    public String themeImageUrl;
    public String docType;
    public String commentsize;
}
