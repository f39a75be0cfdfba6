/*
 * Holds one message as a row of the mail list shows it. It keeps the identifiers that locate the
 * message in local storage (account, folder id, uid and database id), display text for sender,
 * subject, preview and date, and flags for read, attachment, red flag and selection. It has no
 * logic beyond getters and setters. The list adapter reads these fields to fill a row, and after
 * calling the messaging controller it writes haveRead and isRedMail back.
 */
package com.melletix.k9.midea;

import com.melletix.k9.Account;

public class Mail {
    /**
     * Nothing here keeps accountUuid consistent with account, so setting one does not update the
     * other.
     */
    private String accountUuid;
    private String folderName;
    /**
     * The adapter passes this id to the controller's setFlag, while delete finds the message by
     * uid within folderId. Both must be filled for every row action to work.
     */
    private long id;
    private String uid;
    private Account account;
    private long folderId;
    private long uniqueId;
    private String preview;
    /**
     * Stored as text that is ready to display. The adapter shows it as it is, without parsing.
     */
    private String sendDate;
    /**
     * The sender and From strings default to empty, not null. The adapter tries them in this
     * order: senderDisplayName, fromDisplayName, senderMailBox, fromMailBox.
     */
    private String senderDisplayName="";
    private String senderMailBox="";
    private String title="";
    private String content="";

    private String reciver = "";
    private String fromDisplayName = "";
    private String fromMailBox = "";

    /**
     * When haveRead is false the adapter shows the unread dot. haveAnnex shows the attachment icon
     * and isRedMail the red-flag icon.
     */
    private boolean haveRead;
    private boolean haveAnnex;
    private boolean isRedMail;
    /**
     * Used only for row highlighting in the adapter. The shown code never writes it to storage.
     */
    private boolean isSelected;

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getSenderMailBox() {
        return senderMailBox;
    }

    public void setSenderMailBox(String senderMailBox) {
        this.senderMailBox = senderMailBox;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReciver() {
        return reciver;
    }

    public void setReciver(String reciver) {
        this.reciver = reciver;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    public String getFromMailBox() {
        return fromMailBox;
    }

    public void setFromMailBox(String fromMailBox) {
        this.fromMailBox = fromMailBox;
    }

    public boolean isHaveRead() {
        return haveRead;
    }

    public void setHaveRead(boolean haveRead) {
        this.haveRead = haveRead;
    }

    public boolean isHaveAnnex() {
        return haveAnnex;
    }

    public void setHaveAnnex(boolean haveAnnex) {
        this.haveAnnex = haveAnnex;
    }

    public boolean isRedMail() {
        return isRedMail;
    }

    public void setRedMail(boolean redMail) {
        isRedMail = redMail;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
