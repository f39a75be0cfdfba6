package com.branoro.luckymoney.model;

import java.util.List;

/**
 * One page of a list reply.
 */
public class PageList<T> {
    private boolean hasNextPage;
    private List<T> list;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<T> getList() {
        return list;
    }
}
