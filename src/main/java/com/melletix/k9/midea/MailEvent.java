/*
 * Groups the event types that mail screens post to each other. Every event except ChipAddedEvent
 * carries the FolderType it concerns, so a receiver can ignore events meant for another folder
 * list. Events cannot be changed once they are built.
 */
package com.melletix.k9.midea;

public class MailEvent {

    // 添加联系人事件
    public static class ChipAddedEvent {

    }

    // 进入检索界面事件
    public static class GoToSearchEvent {

        /**
         * Set only in the constructor. It is null if a caller passes null.
         */
        private FolderType mType;

        public GoToSearchEvent(FolderType type) {
            mType = type;
        }

        public FolderType getType() {
            return mType;
        }
    }

    // 数据变更事件
    public static class DataChangedEvent {

        private FolderType mType;

        public DataChangedEvent(FolderType type) {
            mType = type;
        }

        public FolderType getType() {
            return mType;
        }
    }

    // 全选事件
    public static class SelectAllEvent {

        private FolderType mType;

        public SelectAllEvent(FolderType type) {
            mType = type;
        }

        public FolderType getType() {
            return mType;
        }
    }

    // 进入编辑界面事件
    public static class HeaderEditEvent {

        private FolderType mType;

        public HeaderEditEvent(FolderType type) {
            mType = type;
        }

        public FolderType getType() {
            return mType;
        }
    }

    /**
     *  文件夹类型
     */
    public enum FolderType {
        INBOX,
        DRAFTS,
        SENT,
        TRASH,
        JUNK,
        VIRUS,
        REDMAIL
    }

}
