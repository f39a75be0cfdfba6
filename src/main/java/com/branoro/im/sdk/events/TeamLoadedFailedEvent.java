package com.branoro.im.sdk.events;

/**
 * 获取群列表失败事件 (get_teams 出错)
 */
public class TeamLoadedFailedEvent {
}
