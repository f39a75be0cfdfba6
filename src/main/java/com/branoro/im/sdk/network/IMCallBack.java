package com.branoro.im.sdk.network;

/**
 * 按sq注册的单次回调, 见 CallBackRegistry
 */
public interface IMCallBack {
    void callback(Object result);
}
