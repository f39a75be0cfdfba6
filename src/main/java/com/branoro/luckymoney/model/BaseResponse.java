package com.branoro.luckymoney.model;

/**
 * The replies of the model package share the bean envelope (code, msg).
 */
public class BaseResponse extends com.branoro.luckymoney.bean.BaseResponse {
}
