/*
 * Declares what a chat message adapter offers callers: its message list and count, adding sent
 * messages with progress, updating messages, and updating file items and their cached state by
 * local path.
 */
package com.branoro.adapter;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

import java.util.List;

public interface ChatAdapterInterface {
    List<IMMessage> getMsgList();
    void updateMessage(IMMessage message, Object payloads);
    void addSent(IMMessage imMessage, boolean needRefresh, int progress);
    void updateFileItem(String localPath);
    String getNickInteam();
    int getChatItemCount();
    void updateMessage(IMMessage message);
    void putFileCache(String localPath, FileStateInfo state);
    void updateRichFileItem(String zipFile, String filePath);
}
