package com.branoro.im.sdk.manager;

/**
 * IM 请求序号 (sq) 生成器
 */
public interface SqManager {
    int generateSq();
}
