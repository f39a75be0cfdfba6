package com.branoro.news.rest.result;

import java.util.List;

/**
 * An attachment converted to page images; result 1 means converted.
 */
public class TransFileResult {
    private int result;
    private List<Page> pages;

    public int getResult() {
        return result;
    }

    public List<Page> getPages() {
        return pages;
    }

    public static class Page {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
