package com.branoro.im.sdk.manager.impl;

import android.content.ContentValues;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqliteMessageManager implements MessageManager {

	@Override
	public long insert(IMMessage message) throws SQLException {
		boolean isNotificationMessage = applyVisibilityRules(message);
		long result = -1L;
		if(!isNotificationMessage){//非通知类型消息
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
					.getWritableDatabase();
			db.beginTransaction();
			result = insertMessage(db, message);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return result;
	}

	@Override
	public long replace(IMMessage message) throws SQLException {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		db.beginTransaction();
		long result = replaceMessage(db, message);
		db.setTransactionSuccessful();
		db.endTransaction();
		return result;
	}

	private long insertMessage(SQLiteDatabase db, IMMessage message) {
		resolveTalkerId(db, message);
		return db.insert("Message", null,
				messageValuesWithTalker(message));
	}

	private long replaceMessage(SQLiteDatabase db, IMMessage message) {
		resolveTalkerId(db, message);
		return db.replace("Message", null,
				messageValuesWithTalker(message));
	}

	private void resolveTalkerId(SQLiteDatabase db, IMMessage message) {
		long talkerId = -1;
		String qsql = String.format("SELECT id FROM Talker WHERE sId = '%s' LIMIT 1", message.getSId());
		Cursor cursor;
		try {
			cursor = db.rawQuery(qsql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						talkerId = cursor.getInt(cursor.getColumnIndex("id"));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MLog.e(e);
			talkerId = -1;
		}
		if (talkerId <= 0) {
			talkerId = db.insert("Talker", null, talkerValues(message.getSId()));
			message.setTalkerId((int) talkerId);
		} else {
			message.setTalkerId((int) talkerId);
		}
	}

	@Override
	public List<IMMessage> query(String sId, MessageType type, MessageType.SubType subtype, int limit, int offset) {
		String qsql = String
				.format("SELECT * FROM Message WHERE type = %d AND subType = %d AND talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) AND visible = 1 ORDER BY timestamp DESC LIMIT %d OFFSET %d;",
						type.getTypeValue(), subtype.getValue(), sId, limit, offset);
		return query(qsql, sId);
	}

	@Override
	public List<IMMessage> query(String sId, int limit, int offset) {
		String qsql = String
				.format("SELECT * FROM Message WHERE talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) AND msgIsDeleted <> 2 AND visible = 1 ORDER BY timestamp DESC LIMIT %d OFFSET %d;",
						sId, limit, offset);
		return query(qsql, sId);
	}

	@Override
	public int getMsgPositionByTime(String sid, long time) {
		String sql = String.format("SELECT count(*) FROM Message WHERE talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) and timestamp >= ? and msgIsDeleted <> 2 AND visible = 1 ORDER BY timestamp DESC", sid );
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] {""+time});
		int count = -1;
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	@Override
	public List<IMMessage> query(String sql, String sId) {
		List<IMMessage> results = null;
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				results = new ArrayList<IMMessage>();
				do {
					IMMessage message = parseCursor(cursor, new IMMessage());
					if (!TextUtils.isEmpty(sId)) {
						message.setSId(sId);
					}
					results.add(message);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		if (results != null) {
			Collections.reverse(results);
		}
		return results;
	}

	@Override
	public List<IMMessage> queryAll() {
		return null;
	}

	@Override
	public IMMessage parseCursor(Cursor cursor, IMMessage message) {
		message.setId(cursor.getInt(cursor.getColumnIndex("id")));
		message.setSId(cursor.getString(cursor.getColumnIndex("sId")));
		message.setScene(cursor.getString(cursor.getColumnIndex("scene")));
		message.setFId(cursor.getString(cursor.getColumnIndex("fId")));
		message.setFName(cursor.getString(cursor.getColumnIndex("fName")));
		message.setToId(cursor.getString(cursor.getColumnIndex("toId")));
		message.setAtAppkeys(cursor.getString(cursor.getColumnIndex("atAppkeys")));
		message.setAtIds(cursor.getString(cursor.getColumnIndex("atIds")));
		message.setReadAppkeys(cursor.getString(cursor.getColumnIndex("readAppkeys")));
		message.setReadIds(cursor.getString(cursor.getColumnIndex("readIds")));
		message.setForwardId(cursor.getString(cursor.getColumnIndex("forwardId")));
		message.setType(cursor.getInt(cursor.getColumnIndex("type")));
		message.setSubType(cursor.getInt(cursor.getColumnIndex("subType")));
		message.setBody(cursor.getString(cursor.getColumnIndex("body")));
		message.setSetting(cursor.getString(cursor.getColumnIndex("setting")));
		message.setPush(cursor.getString(cursor.getColumnIndex("push")));
		message.setMid(cursor.getString(cursor.getColumnIndex("mid")));
		message.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
		message.setRemoteExt(cursor.getString(cursor.getColumnIndex("remoteExt")));
		message.setMsgState(cursor.getString(cursor.getColumnIndex("msgState")));
		message.setMsgLocalSeq(cursor.getString(cursor.getColumnIndex("msgLocalSeq")));
		message.setMsgLocalExt(cursor.getString(cursor.getColumnIndex("msgLocalExt")));
		message.setMsgDeliveryState(cursor.getInt(cursor.getColumnIndex("msgDeliveryState")));
		message.setMsgDownloadState(cursor.getString(cursor.getColumnIndex("msgDownloadState")));
		message.setMsgIsDeleted(cursor.getInt(cursor.getColumnIndex("msgIsDeleted")));
		message.setMsgIsRemoteRead(cursor.getInt(cursor.getColumnIndex("msgIsRemoteRead")));
		message.setIsLocalRead(cursor.getInt(cursor.getColumnIndex("isLocalRead")));
		message.setfApp(cursor.getString(cursor.getColumnIndex("fApp")));
		message.setApp_key(cursor.getString(cursor.getColumnIndex("app_key")));
		message.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
		return message;
	}

	@Override
	public void update(IMMessage message) throws SQLException {
		boolean isNotificationMessage = applyVisibilityRules(message);
		if(!isNotificationMessage) {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
					.getWritableDatabase();
			int result = db.update("Message", messageValues(message),
					String.format("id=%s", message.getId()), null);
			MLog.d("Update messge success id = " + result);
		}
	}

	@Override
	public void update(List<IMMessage> messages) throws SQLException {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		db.beginTransaction();
		for (IMMessage message : messages) {
			if (!applyVisibilityRules(message)) {
				int result = db.update("Message", messageValues(message),
						String.format("id=%s", message.getId()), null);
				MLog.d("Update messge success id = " + result);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private ContentValues talkerValues(String sId) {
		ContentValues cv = new ContentValues();
		cv.put("sId", sId);
		return cv;
	}

	private ContentValues messageValues(IMMessage message) {
		ContentValues cv = new ContentValues();
		if (message.getId() > 0) {
			cv.put("id", message.getId());
		}
		cv.put("sId", message.getSId());
		cv.put("scene", message.getScene());
		cv.put("fId", message.getFId());
		cv.put("fName", message.getFName());
		cv.put("toId", message.getToId());
		cv.put("forwardId", message.getForwardId());
		cv.put("type", message.getType());
		cv.put("subType", message.getSubType());
		cv.put("body", message.getBody());
		cv.put("setting", message.getSetting());
		cv.put("push", message.getPush());
		cv.put("mid", message.getMid());
		cv.put("timestamp", message.getTimestamp());
		cv.put("remoteExt", message.getRemoteExt());
		cv.put("msgState", message.getMsgState());
		cv.put("msgLocalSeq", message.getMsgLocalSeq());
		cv.put("msgLocalExt", message.getMsgLocalExt());
		cv.put("msgDeliveryState", message.getMsgDeliveryState());
		cv.put("msgDownloadState", message.getMsgDownloadState());
		cv.put("msgIsDeleted", message.getMsgIsDeleted());
		cv.put("msgIsRemoteRead", message.getMsgIsRemoteRead());
		cv.put("isLocalRead", message.getIsLocalRead());
		cv.put("atIds", message.getAtIds());
		cv.put("atAppkeys", message.getAtAppkeys());
		cv.put("readIds", message.getReadIds());
		cv.put("readAppkeys", message.getReadAppkeys());
		cv.put("fApp", message.getfApp());
		cv.put("app_key", message.getApp_key());
		cv.put("visible",message.getVisible());
		return cv;
	}

	private ContentValues messageValuesWithTalker(IMMessage message) {
		ContentValues cv = new ContentValues();
		if (message.getId() > 0) {
			cv.put("id", message.getId());
		}
		cv.put("sId", message.getSId());
		cv.put("scene", message.getScene());
		cv.put("fId", message.getFId());
		cv.put("fName", message.getFName());
		cv.put("toId", message.getToId());
		cv.put("forwardId", message.getForwardId());
		cv.put("type", message.getType());
		cv.put("subType", message.getSubType());
		cv.put("body", message.getBody());
		cv.put("setting", message.getSetting());
		cv.put("push", message.getPush());
		cv.put("mid", message.getMid());
		cv.put("timestamp", message.getTimestamp());
		cv.put("remoteExt", message.getRemoteExt());
		cv.put("msgState", message.getMsgState());
		cv.put("msgLocalSeq", message.getMsgLocalSeq());
		cv.put("msgLocalExt", message.getMsgLocalExt());
		cv.put("msgDeliveryState", message.getMsgDeliveryState());
		cv.put("msgDownloadState", message.getMsgDownloadState());
		cv.put("msgIsDeleted", message.getMsgIsDeleted());
		cv.put("msgIsRemoteRead", message.getMsgIsRemoteRead());
		cv.put("talkerId", message.getTalkerId());
		cv.put("isLocalRead", message.getIsLocalRead());
		cv.put("atIds", message.getAtIds());
		cv.put("atAppkeys", message.getAtAppkeys());
		cv.put("readIds", message.getReadIds());
		cv.put("readAppkeys", message.getReadAppkeys());
		cv.put("fApp", message.getfApp());
		cv.put("app_key", message.getApp_key());
		cv.put("visible",message.getVisible());
		return cv;
	}

	@Override
	public int queryUnread(String sId) {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		String qsql = String
				.format("SELECT count(*) FROM Message WHERE talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) AND isLocalRead = 0 AND visible = 1;",
						sId);
		Cursor cursor = db.rawQuery(qsql, null);
		int size = 0;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				size = cursor.getInt(0);
				cursor.close();
			}
		}
		return size;
	}

	@Override
	public void update(String sId, boolean isReaded) throws SQLException {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isLocalRead", isReaded ? 0 : 1);
		int result = db
				.update("Message",
						cv,
						String.format(
								"talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1)",
								sId), null);
		MLog.d("Update messge success id = " + result);
	}

	@Override
	public void updateReadStateForAll(boolean isReaded) {
		int count = queryUnread();
		if(count > 0) {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
					.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("isLocalRead", isReaded ? 0 : 1);
			int result = db
					.update("Message",
							cv,
							null,
							null);
			MLog.d("updateReadStateForAll messge success id = " + result);
		}
	}

	@Override
	public int queryUnread() {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		String qsql = "SELECT count(*) FROM Message WHERE isLocalRead = 0 AND visible = 1 ";
		Cursor cursor = db.rawQuery(qsql, null);
		int size = 0;
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				size = cursor.getInt(0);
				cursor.close();
			}
		}
		return size;
	}

	@Override
	public boolean hasUnread() {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		String qsql = "SELECT id FROM Message WHERE isLocalRead = 0 AND visible = 1 limit 0,1";
		Cursor cursor = db.rawQuery(qsql, null);
		boolean result = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	@Override
	public Map<String, Integer> queryAllUnread() {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		String qsql = "SELECT sid,count(id) FROM Message WHERE isLocalRead = 0 AND visible = 1 GROUP BY sId";
		Cursor cursor = db.rawQuery(qsql, null);
		Map<String, Integer> result = new HashMap<String, Integer>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.put(cursor.getString(0), cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	@Override
	public int queryCount(String sId) {
		String qsql = String
				.format("SELECT Count(*) FROM Message WHERE talkerId = (SELECT id FROM Talker WHERE sId = '%s' AND visible = 1 ORDER BY sId DESC LIMIT 1);",
						sId);
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		Cursor cursor = db.rawQuery(qsql, null);
		int size = 0;

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			size = cursor.getInt(0);
			cursor.close();
		}
		return size;
	}

	private String buildKeywordWhere(String sId, String keyword, String... columns) {
		StringBuilder qsql = new StringBuilder("SELECT * FROM Message WHERE ");
		if (!TextUtils.isEmpty(sId)) {
			qsql.append(String.format("talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) AND",
					sId));
		}
		// Double single quotes so the keyword stays inside its SQL literal
		String escapedKeyword = String.valueOf(keyword).replace("'", "''");
		int size = columns.length;
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				qsql.append(" ( ");
			}
			qsql.append(String.format("%s like '%%%s%%'",
					columns[i],
					escapedKeyword));

			if (TextUtils.equals(columns[i], "body")) {
				qsql.append(" AND subType = '1' ");
			}

			if (i==size-1) {
				qsql.append(" ) ");
			} else {
				qsql.append(" OR ");
			}

		}
		return qsql.toString();
	}

	@Override
	public int queryForKeywordCount(String sId, String keyword,
	                                String... columns) {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();

		String qsql = buildKeywordWhere(sId, keyword, columns).replace("SELECT *", "SELECT COUNT(*)");

		Cursor cursor = db.rawQuery(qsql, null);
		int size = 0;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			size = cursor.getInt(0);
			cursor.close();
		}
		return size;
	}

	@Override
	public List<IMMessage> queryForKeyword(String sId, int limit, int offset, String keyword,
	                                       String... columns) {
		String condition = String.format(" ORDER BY timestamp DESC LIMIT %d OFFSET %d;", limit, offset);
		String qsql = buildKeywordWhere(sId, keyword, columns) + condition;
		return query(qsql, sId);
	}

	@Override
	public Cursor query(String sql, String... args) {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		return db.rawQuery(sql, args);
	}

	@Override
	public long queryAtMsgCount(String sid, String mid) {
		long atMessageCount = 0;
		try {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
					.getWritableDatabase();
			String sql = "SELECT count(*) FROM Message where `sId` = ? and `atIds` like ? and "
					+ "(`readIds` not like ? or `readIds` ISNULL) and  msgIsDeleted <> 2 AND visible = 1 ";
			String param2 = "%" + mid + "%";
			String[] args = new String[]{sid,param2,param2};
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst()){
				atMessageCount = cursor.getInt(0);
				cursor.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return atMessageCount;
	}

	@Override
	public List<IMMessage> queryByMids(String[] mids) {
		List<IMMessage> messages = null;
		try{
			Dao<IMMessage, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(IMMessage.class);
			QueryBuilder<IMMessage, Integer> builder = dao.queryBuilder();
			messages = builder.where().in("mid", Arrays.asList(mids)).query();
		}catch (Exception e){
			e.printStackTrace();
		}
		return messages;
	}

	@Override
	public IMMessage queryByMid(String mid) {
		IMMessage message = null;
		try{
			Dao<IMMessage, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(IMMessage.class);
			QueryBuilder<IMMessage, Integer> builder = dao.queryBuilder();
			message = builder.where().eq("mid",mid).queryForFirst();
		}catch (Exception e){
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public IMMessage queryLastAtMsg(String sid, String mid) {
		IMMessage message = null;
		try {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getReadableDatabase();
			String sql = "SELECT timestamp,fId,fName FROM Message where `sId` = ? and `msgDeliveryState` = 0 and `atIds` like ? and "
					+ "(`readIds` not like ? or `readIds` ISNULL) and msgIsDeleted <> 2 AND visible = 1 order by timestamp desc limit 1";
			String param2 = "%" + mid + "%";
			String[] args = new String[]{sid,param2,param2};
			Cursor cursor = db.rawQuery(sql, args);
			if(cursor!=null && cursor.moveToFirst()) {
				message = new IMMessage();
				message.setTimestamp(cursor.getLong(0));
				message.setFId(cursor.getString(1));
				message.setFName(cursor.getString(2));
				message.setSId(sid);
			}
			cursor.close();

		}catch (Exception e){
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	@Override
	public List<IMMessage> queryLastAtMsgList(String sid, String mid){
		List<IMMessage> messageList = new ArrayList<IMMessage>();
		try {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getReadableDatabase();
			String sql = "SELECT timestamp,fId,fName FROM Message where `sId` = ? and `msgDeliveryState` = 0 and `atIds` like ? and "
					+ "(`readIds` not like ? or `readIds` ISNULL) and msgIsDeleted <> 2 AND visible = 1 order by timestamp desc";
			String param2 = "%" + mid + "%";
			String[] args = new String[]{sid,param2,param2};
			Cursor cursor = db.rawQuery(sql, args);
			if(cursor!=null && cursor.moveToFirst()) {
				do {
					IMMessage message = new IMMessage();
					message.setTimestamp(cursor.getLong(0));
					message.setFId(cursor.getString(1));
					message.setFName(cursor.getString(2));
					message.setSId(sid);
					messageList.add(message);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		return messageList;
	}

	@Override
	public void clearMessages(String sId) {
		try {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
					.getWritableDatabase();
			String query = "DELETE FROM Message WHERE sId = ?";
			db.execSQL(query, new String[] { sId });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void clearAllMessage() {
		try {
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
			db.execSQL("DELETE FROM Message;");
			db.execSQL("DELETE FROM Talker;");
			db.execSQL("DELETE FROM FileStateInfo;");
			db.execSQL("DELETE FROM SentMessage;");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getOffsetById(String sId, int id, long timestamp) {
		try{
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
			String qsql = "SELECT COUNT(*) FROM Message WHERE talkerId = (SELECT id FROM Talker WHERE sId = ? ORDER BY sId DESC LIMIT 1) AND id >= ? AND timestamp >= ? AND visible = 1 ORDER BY timestamp DESC ;";
			Cursor cursor = db.rawQuery(qsql,new String[]{sId,String.valueOf(id),String.valueOf(timestamp)});
			if(cursor!=null){
				cursor.moveToFirst();
				int offset = cursor.getInt(0);
				cursor.close();
				return offset;
			}
		}catch (Exception e){
			MLog.e(e);
		}
		return 0;
	}

	@Override
	public void clearUnread() {
		try{
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
			db.execSQL("UPDATE Message set `isLocalRead` = 1");
		}catch (Exception e){
			MLog.e(e);
		}
	}

	@Override
	public List<IMMessage> queryNotices(String sId) {
		String qsql = String
				.format("SELECT * FROM Message WHERE talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) AND visible = 1 ORDER BY timestamp ASC;",
						sId);
		return query(qsql, sId);
	}

	@Override
	public int remove(IMMessage message) {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		return db.delete("Message", String.format("id=%s", message.getId()), null);
	}

	@Override
	public void createTeamMsg(TeamInfo teamInfo) {
		IMMessage message = new IMMessage();
		message.setScene("team_g");
		message.setSId(teamInfo.getTeam_id());
		message.setType(MessageType.MESSAGE_NOTIFICATION_GROUP.getTypeValue());
		message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATE.getValue());
		message.setFName(teamInfo.getName());
		message.setTimestamp(new Date().getTime());
		message.setMid(teamInfo.getTeam_id());
		message.setIsLocalRead(1);
		message.setToId(teamInfo.getOwner());
		try {
			insert(message);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private boolean applyVisibilityRules(IMMessage msg) {
		boolean isNotificationMessage = false;
		MessageType.SubType subType = msg.getMessageSubType();
		switch (subType){
			case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:                 //点对点 对方已读通知
			case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:            //点对点 我已读通知
			case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:               //点对点 撤销消息通知
			case MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING:                //点对点 正在输入通知
				msg.setVisible(0);
				isNotificationMessage = false;
				break;
			case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:                 //点对点 文件上传消息
				if(msg.isSender()) {
					msg.setVisible(0);
				}
					isNotificationMessage = false;
				break;
			default:
				if(msg.getFlags() == IMMessage.FLAG_GROUP_ASSISTANG) {
					msg.setVisible(0);
				}
				isNotificationMessage = false;
				break;
		}

		return isNotificationMessage;
	}

	@Override
	public void hasReadBySids(String list) {
		try{
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
			db.execSQL("UPDATE Message set `isLocalRead` = 1 where sId in ("+list+")");
		}catch (Exception e){
			MLog.e(e);
		}
	}

	@Override
	public void hasReadBySids(String[] sIds) {
		try{
			StringBuilder builder = new StringBuilder();
			for(int i =0 ; i< sIds.length ; i++){
				if(i!=0){
					builder.append(",");
				}
				builder.append("'");
				builder.append(sIds[i]);
				builder.append("'");
			}
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
			db.execSQL("UPDATE Message set `isLocalRead` = 1 where sId in ("+builder+")");
		}catch (Exception e){
			MLog.e(e);
		}
	}


	@Override
	public long countByBody(String body) {
		long count = 0;
		try{
			Dao<IMMessage,Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(IMMessage.class);
			QueryBuilder<IMMessage, Integer> builder = dao.queryBuilder();
			count = builder.where().eq("body",body).countOf();
		}catch (Exception e){
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public long updateFname(String sId, String tId,String fName) {
		SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
				.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fName",fName);
		return db.update("Message",cv,String.format("talkerId = (SELECT id FROM Talker WHERE sId = '%s' ORDER BY sId DESC LIMIT 1) AND fId = '%s'",tId,sId),null);
	}

	@Override
	public IMMessage queryBySentSq(int sq) {
		try{
			SQLiteDatabase db = IMSQLiteOpenHelper.getHelper()
					.getReadableDatabase();
			String sql = "SELECT m.* FROM Message m , SentMessage WHERE m.id = (SELECT mid FROM SentMessage WHERE sq = ? LIMIT 1)";
			Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(sq)});
			if(cursor!=null){
				IMMessage msg = null;
				if(cursor.moveToFirst()){
					msg = new IMMessage();
					parseCursor(cursor,msg);
				}
				cursor.close();
				return msg;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
