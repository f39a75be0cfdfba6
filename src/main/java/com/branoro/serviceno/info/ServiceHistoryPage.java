/*
 * One page of a service account's push history: its number and size, the total count, whether it
 * is the last page, and that page's pushes.
 */
package com.branoro.serviceno.info;

import java.util.List;

/**
 * 推送历史的一页
 */
public class ServiceHistoryPage {
    private int pageNum;
    private int pageSize;
    private int total;
    private boolean isLastPage;
    private List<ServicePushInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public List<ServicePushInfo> getList() {
        return list;
    }
}
