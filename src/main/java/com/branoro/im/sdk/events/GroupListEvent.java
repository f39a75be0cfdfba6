package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.resp.TeamResp;

/**
 * 获取群组列表事件
 */
public class GroupListEvent extends JsonHandlerEvent<TeamResp>{
}
