package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * 创建群成功事件 (create_team 的回复)
 */
public class TeamCreatedEvent extends JsonHandlerEvent<TeamInfo> {
}
