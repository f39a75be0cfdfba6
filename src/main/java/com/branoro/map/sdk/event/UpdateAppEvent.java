package com.branoro.map.sdk.event;

/**
 * @Desciption 检查应用更新事件
 */

public class UpdateAppEvent {
}
