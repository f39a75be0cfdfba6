/*
 * Holds the account uuid, folder name, server uid and a flag for one message, all fixed at
 * construction. It is Serializable so MessageViewActivity can receive it as its "messageReference"
 * intent extra.
 */
package com.melletix.k9.activity;

import com.melletix.k9.mail.Flag;

import java.io.Serializable;

/**
 * Names one message: account, folder and server uid, passed in intents to the message view.
 */
public class MessageReference implements Serializable {
    private final String accountUuid;
    private final String folderName;
    private final String uid;
    /**
     * MessageViewActivity finds the message by account, folder and uid only, and never reads this
     * flag.
     */
    private final Flag flag;

    public MessageReference(String accountUuid, String folderName, String uid, Flag flag) {
        this.accountUuid = accountUuid;
        this.folderName = folderName;
        this.uid = uid;
        this.flag = flag;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getUid() {
        return uid;
    }

    public Flag getFlag() {
        return flag;
    }
}
