/*
 * Groups small value classes that are posted as EventBus events: the class type selects the
 * subscriber and the fields carry the data. Each class stores what its constructor receives and
 * exposes getters and setters with no checks, so fields may be null. MailDelete and MailFlagToggle
 * are handled in the search activity, which matches their message id against Mail.getUid().
 */
package com.melletix.k9.midea;

import com.melletix.k9.mail.Address;

import java.util.List;

public class MideaEvent {
    public static class EditAction {
        private String mFolderName;

        public EditAction(String folderName) {
            this.mFolderName = folderName;
        }

        public String getFolderName() {
            return mFolderName;
        }

        public void setFolderName(String mFolderName) {
            this.mFolderName = mFolderName;
        }
    }

    public static class SelectAll {
        private String mFolderName;

        public SelectAll(String folderName) {
            this.mFolderName = folderName;
        }

        public String getFolderName() {
            return mFolderName;
        }

        public void setFolderName(String mFolderName) {
            this.mFolderName = mFolderName;
        }
    }

    /**
     * Carries no data; posting an instance is the whole signal.
     */
    public static class StartMessageCompose {
    }

    public static class StartSearch {
        private String mFolderName;

        public StartSearch(String folderName) {
            this.mFolderName = folderName;
        }

        public String getFolderName() {
            return mFolderName;
        }

        public void setFolderName(String mFolderName) {
            this.mFolderName = mFolderName;
        }
    }

    public static class StartContactView {
        private String mFolderName;

        public StartContactView(String folderName) {
            this.mFolderName = folderName;
        }

        public String getFolderName() {
            return mFolderName;
        }

        public void setFolderName(String mFolderName) {
            this.mFolderName = mFolderName;
        }
    }

    public static class ContactsChoosed {
        private List<Address> mList;

        /**
         * Keeps the caller's list reference itself, so later changes to that list show through
         * getList.
         */
        public ContactsChoosed(List<Address> list) {
            this.mList = list;
        }

        public List<Address> getList() {
            return mList;
        }

        public void setList(List<Address> mList) {
            this.mList = mList;
        }
    }
    public static class MailDelete{
        private String mMessageId;

        public MailDelete(String messageId) {
            this.mMessageId = messageId;
        }

        public String getmMessageId() {
            return mMessageId;
        }

        public void setmMessageId(String mMessageId) {
            this.mMessageId = mMessageId;
        }
    }
    public static class MailFlagToggle{
        private String mMessageId;
        /**
         * Value the search activity copies into the mail's red mark: true sets it and false clears
         * it.
         */
        private boolean mFlagged;

        public MailFlagToggle(String messageId,boolean flagged) {
            this.mMessageId = messageId;
            this.mFlagged = flagged;
        }

        public String getmMessageId() {
            return mMessageId;
        }

        public void setmMessageId(String mMessageId) {
            this.mMessageId = mMessageId;
        }

        public boolean ismFlagged() {
            return mFlagged;
        }

        public void setmFlagged(boolean mFlagged) {
            this.mFlagged = mFlagged;
        }
    }


}
