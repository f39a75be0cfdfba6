package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * One page of comments; pages is the page count and total the comment count.
 */
public class CommentList {
    private int pages;
    private int total;
    private List<Comment> list;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }
}
