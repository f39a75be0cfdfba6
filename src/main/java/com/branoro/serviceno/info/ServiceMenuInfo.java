package com.branoro.serviceno.info;

import java.util.List;

/**
 * 服务号自定义菜单项: a button with its actions, or with a list of sub buttons.
 */
public class ServiceMenuInfo {
    private String name;
    private List<MenuAction> act_list;
    private List<ServiceMenuInfo> sub_button_list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MenuAction> getAct_list() {
        return act_list;
    }

    public void setAct_list(List<MenuAction> act_list) {
        this.act_list = act_list;
    }

    public List<ServiceMenuInfo> getSub_button_list() {
        return sub_button_list;
    }

    public void setSub_button_list(List<ServiceMenuInfo> sub_button_list) {
        this.sub_button_list = sub_button_list;
    }

    /**
     * 菜单动作: type 1 jump to value (url), 2 image-text id, 3 text, 4 image, 5 audio, 6 video.
     */
    public static class MenuAction {
        private int type;
        private String value;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
