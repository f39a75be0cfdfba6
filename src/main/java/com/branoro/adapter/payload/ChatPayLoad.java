/*
 * Names the kinds of partial chat update: read receipts, send status, image and video processing.
 */
package com.branoro.adapter.payload;

public enum ChatPayLoad {

    /**
     * 已读回执的更新
     */
    READ_STATUS,

    /**
     * 发送状态的更新
     */
    SEND_STATUS,

    /*
      * 图片处理通知
      */
    IMAGE_PROCESS,


    VIDEO_PROCESS
}
