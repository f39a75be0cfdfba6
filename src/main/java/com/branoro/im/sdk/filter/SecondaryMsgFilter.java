package com.branoro.im.sdk.filter;

/**
 * 第二级过滤: 与当前用户无关的任务通知
 */
public class SecondaryMsgFilter extends TaskNoticeFilter {
}
