package com.branoro.map.sdk.bean;

/**
 * 获取应用列表之后的回调
 */
public interface AfterGetWidgets {

    /**
     * Runs when the catalogue request has ended, whether it succeeded or not.
     */
    void doAfter();
}
