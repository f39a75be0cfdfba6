package com.branoro.serviceno.info;

import java.util.List;

/**
 * 服务号菜单模板; releaseType "0" means the menu is not released.
 */
public class ServiceMenu {
    private String releaseType;
    private List<ServiceMenuInfo> button_list;

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public List<ServiceMenuInfo> getButton_list() {
        return button_list;
    }

    public void setButton_list(List<ServiceMenuInfo> button_list) {
        this.button_list = button_list;
    }
}
