package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * 创建群事件 (create_team 的回复); 创建失败时 data 为 null
 */
public class TeamCreatedEvent extends JsonHandlerEvent<TeamInfo> {
}
