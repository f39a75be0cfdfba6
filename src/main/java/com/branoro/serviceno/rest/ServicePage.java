package com.branoro.serviceno.rest;

import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/**
 * 未关注公众号的一页
 */
public class ServicePage {
    private int pageNum;
    private int pageSize;
    private int total;
    private boolean hasNextPage;
    private List<ServiceInfo> list;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<ServiceInfo> getList() {
        return list;
    }
}
