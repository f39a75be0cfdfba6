/*
 * Each constant pairs a string resource id with a drawable resource id, read through getNameRes
 * and getImgRes. getTypes returns all constants, in declaration order, as a new list.
 */
package com.branoro.type;

import com.branoro.wrap.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum ChatAddModelType {
    LOCATION(R.string.chat_activity_position, R.drawable.ic_chat_add_poi),
    FILE(R.string.chat_activity_file, R.drawable.ic_chat_add_file),
    TEAMNG_TASK(R.string.chat_activity_teammng_task, R.drawable.ic_chat_add_teammng_task),
    TEAMNG_SHARE(R.string.chat_activity_teammng_share, R.drawable.ic_chat_add_teammng_share),
    PHONE(R.string.chat_activity_phone, R.drawable.ic_chat_add_phone),
    LUCY_MONEY(R.string.chat_activity_red_packets, R.drawable.ic_chat_add_lucky_money),
    VIDEO_CONFERENCE(R.string.chat_activity_video_conference, R.drawable.ic_chat_add_video_conference),
    SMALL_VIDEO(R.string.chat_activity_small_video,R.drawable.ic_chat_add_small_video);

    /**
     * Label string resource id, set from the constructor's first argument.
     */
    int nameRes;

    public int getNameRes() {
        return nameRes;
    }

    /**
     * Enum constants are single shared instances, so this setter changes the value every caller
     * sees for the rest of the process.
     */
    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    int imgRes;

    ChatAddModelType(int name, int img) {
        this.nameRes = name;
        this.imgRes = img;
    }

    /**
     * Builds a new ArrayList on each call, so callers may reorder or remove entries without
     * affecting the enum. The order matches the constant declarations: LOCATION first and
     * SMALL_VIDEO last.
     */
    public static List<ChatAddModelType> getTypes() {
        List<ChatAddModelType> types = new ArrayList<>();
        if (ChatAddModelType.values().length > 0) {
            Collections.addAll(types, ChatAddModelType.values());
        }
        return types;
    }

}
