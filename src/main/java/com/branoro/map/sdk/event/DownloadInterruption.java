package com.branoro.map.sdk.event;

/**
 * @Desciption 下载中断事件
 */

public class DownloadInterruption {
}
