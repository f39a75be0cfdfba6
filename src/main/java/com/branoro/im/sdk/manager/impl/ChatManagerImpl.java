/*
 * Sends chat messages. sendMsg stores or updates each message locally, takes a sequence number,
 * records a SentMessage row (except for group-assistant messages), then encodes the message with
 * that number into a packet written through the socket client. forwardMsg and
 * sendGroupAssistantMsg prepare messages and pass them through sendMsg. Because sendMsg is
 * synchronized, the local write, sequence number and packet of one message finish before the next
 * message starts. SentMessage rows hold mid, sq and extra columns; removeSentMessage deletes them
 * by sq and clearSentMessage deletes them all.
 */
package com.branoro.im.sdk.manager.impl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.SentMessage;
import com.branoro.im.sdk.network.IMSocketClient;
import com.branoro.im.sdk.network.RequestBuilder;
import com.branoro.im.sdk.service.PushService;
import com.branoro.im.sdk.type.SidType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ChatManagerImpl implements ChatManager {


    @Override
    public synchronized void sendMsg(IMMessage message) {
        // The mid is cleared on every send, so a resent or forwarded message never carries an
        // earlier mid.
        message.setMid(null);
        // When no session id is set, one is derived from the sender and recipient ids.
        if (TextUtils.isEmpty(message.getSId())) {
            message.setSId(MIMClient.getManager(SidManager.class).getChatSid(message.getFId(), message.getToId()));
        }
        // For a one-to-one contact session the recipient becomes the @ list, e.g. toId u7 gives
        // "[u7]". The app key is wrapped the same way when present.
        if (MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.CONTACT) {
            message.setAtIds("[" + message.getToId() + "]");
            if (!TextUtils.isEmpty(message.getApp_key())) {
                message.setAtAppkeys("[" + message.getApp_key() + "]");
            }
        }
        try {
            //本地插入消息
            if (message.getId() > 0) {
                MIMClient.getManager(MessageManager.class).update(message);
            } else {
                message.setId((int) MIMClient.getManager(MessageManager.class).insert(message));
            }
            //生成SQ
            int sq = MIMClient.getManager(SqManager.class).generateSq();
            IMMessage tempMessage = message;
            // Messages flagged as group-assistant get no SentMessage row. For all others, replace
            // inserts the row or overwrites one that conflicts on a constraint.
            if ((tempMessage.getFlags() & IMMessage.FLAG_GROUP_ASSISTANG) != IMMessage.FLAG_GROUP_ASSISTANG) {
                SentMessage sentMessage = new SentMessage(sq, tempMessage.getId());
                IMSQLiteOpenHelper.getHelper().getWritableDatabase()
                        .replace("SentMessage", null, toContentValues(sentMessage));
            }
            // The packet is built with the same sq that was just recorded for the row.
            byte[] bytes = RequestBuilder.buildSendMessagePacket(message, sq);
            sendBytes(bytes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendGroupAssistantMsg(List<IMMessage> messages) {
        // Each message is flagged in place, so the caller's objects keep the group-assistant flag,
        // and sendMsg skips their SentMessage rows.
        for (IMMessage message : messages) {
            message.addFlags(IMMessage.FLAG_GROUP_ASSISTANG);
            sendMsg(message);
        }
    }

    @Override
    public synchronized void forwardMsg(IMMessage message) {
        // Id 0 makes sendMsg insert a fresh local row instead of updating the source message. Read
        // and @ state are reset, the sender app becomes this client's app key, and the timestamp
        // is set in seconds.
        message.setId(0);
        message.addFlags(IMMessage.FLAG_FORWARD_MESSAGE);
        message.setfApp(MIMClient.getAppKey());
        message.setMid(null);
        message.setReadIds(null);
        message.setReadAppkeys(null);
        message.setAtIds(null);
        message.setAtAppkeys(null);
        message.setIsLocalRead(1);
        message.setTimestamp(System.currentTimeMillis() / 1000);
        sendMsg(message);
    }


    @Override
    public void sendBytes(byte[] sendData) {
        // Socket failures are logged and swallowed, so callers get no exception.
        try {
            MIMClient.getManager(IMSocketClient.class).sendRequest(sendData);
            Intent intent = new Intent(MIMClient.getContext(), PushService.class);
            intent.setAction("action_send_msg");
            intent.putExtra("send_data", sendData);
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }


    private ContentValues toContentValues(SentMessage sentMessage) {
        ContentValues values = new ContentValues();
        values.put("mid", sentMessage.getMid());
        values.put("sq", sentMessage.getSq());
        values.put("extra", sentMessage.getExtra());
        return values;
    }

    private SentMessage toSentMessage(Cursor cursor) {
        SentMessage message = new SentMessage();
        message.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
        message.setSq(cursor.getInt(cursor.getColumnIndex("sq")));
        message.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        return message;
    }


    @SuppressLint("DefaultLocale")
    @Override
    public void removeSentMessage(Integer sq) {
        // Deletes the row for one sequence number, e.g. sq 42 gives DELETE FROM SentMessage WHERE
        // sq = 42;.
        String sql = String.format("DELETE FROM %s WHERE %s = %d;",
                "SentMessage",
                "sq",
                sq);
        IMSQLiteOpenHelper.getHelper().getWritableDatabase().execSQL(sql);
    }

    @Override
    public void clearSentMessage() {
        String sql = String.format("DELETE FROM %s",
                "SentMessage");
        IMSQLiteOpenHelper.getHelper().getWritableDatabase().execSQL(sql);
    }

    private List<SentMessage> querySentMessages() {
        List<SentMessage> sentList = null;
        String sql = String.format("SELECT * FROM %s;",
                "SentMessage");
        Cursor cursor = IMSQLiteOpenHelper.getHelper().getWritableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sentList = new ArrayList<>(cursor.getCount());
                do {
                    sentList.add(toSentMessage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sentList;
    }


}
