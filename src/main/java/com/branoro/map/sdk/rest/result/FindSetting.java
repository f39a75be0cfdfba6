/*
 * Holds the list of FindMenuList entries, stored and returned as the same reference and null until
 * set.
 */
package com.branoro.map.sdk.rest.result;

import java.util.List;

public class FindSetting {
    private List<FindMenuList> findMenuList;

    public List<FindMenuList> getFindMenuList() {
        return findMenuList;
    }

    public void setFindMenuList(List<FindMenuList> findMenuList) {
        this.findMenuList = findMenuList;
    }
}
