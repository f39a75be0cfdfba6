package com.branoro.type;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

/**
 * The actions of a chat message's long-press menu, each with its label.
 */
public enum ChatPopupMenuType {
    COPY(R.string.chat_popup_copy),
    TRANSFER(R.string.chat_popup_transfer),
    DELETE(R.string.chat_popup_delete),
    WITHDRAWN(R.string.chat_popup_withdrawn),
    FAVORITE(R.string.chat_popup_favorite),
    REPLY(R.string.chat_popup_reply);

    private final int stringRes;

    ChatPopupMenuType(int stringRes) {
        this.stringRes = stringRes;
    }

    /**
     * The label in the app's current language.
     */
    public String getString() {
        return CommonApplication.getAppContext().getString(stringRes);
    }
}
