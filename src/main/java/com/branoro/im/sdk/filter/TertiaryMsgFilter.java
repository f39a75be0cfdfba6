package com.branoro.im.sdk.filter;

/**
 * 第三级过滤: 本人主动退群的通知
 */
public class TertiaryMsgFilter extends TeamQuitFilter {
}
