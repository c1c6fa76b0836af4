/*
 * Stores and queries chat messages and their notification flags in SQLite through one shared
 * MessageDbHelper. Each message is tagged with the current account as its owner when saved, and
 * the paging and notification queries filter by that owner. A separate tab_msg_count table holds a
 * message count, which clearMessageCount resets by replacing its rows and updateMessageCount
 * overwrites.
 */
package com.xy.aliguli.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.database.MessageDbHelper;
import com.xy.aliguli.app.entity.MessageEntity;
import com.xy.aliguli.app.net.ImPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的数据库访问接口
 */
public class MessageDao {
	private static MessageDao instance;
	/**
	 * Static but assigned in the constructor, so it exists only after getInstance has run once.
	 */
	private static MessageDbHelper dbHelper;
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            数据库操作的上下文
	 */
	private MessageDao(Context context) {
		dbHelper = new MessageDbHelper(context);
		this.context = context;
	}

	/**
	 * 单例模式，获取MessageDao对象
	 * 
	 * @param context
	 *            上下文
	 * @return 返回MessageDao对象
	 */
	public static synchronized MessageDao getInstance(Context context) {
		if (instance == null) {
			// The context is used only on this first call; later calls return the existing
			// instance whatever context they pass.
			instance = new MessageDao(context);
		}
		return instance;
	}

	/**
	 * 解析数据库中的消息数据
	 * 
	 * @param cursor
	 *            消息游标
	 * @return 填充了属性值的MessageEntity实体对象
	 */
	private MessageEntity readMessage(Cursor cursor) {
		// Columns are looked up by name, so their order in the table does not matter; owner and
		// notification are not read into the entity.
		long databaseId = cursor.getLong(cursor.getColumnIndex("id"));
		String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
		String userId = cursor.getString(cursor.getColumnIndex("userId"));
		String downloadUrl = cursor.getString(cursor
				.getColumnIndex("downloadUrl"));
		String localFilepath = cursor.getString(cursor
				.getColumnIndex("localFilepath"));
		String msgType = cursor.getString(cursor.getColumnIndex("msgType"));
		
		int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
		int percent = cursor.getInt(cursor.getColumnIndex("percent"));
		long fileLength = cursor.getLong(cursor.getColumnIndex("fileLength"));
		long timeLength = cursor.getLong(cursor.getColumnIndex("timeLength"));
		int comeFlag = cursor.getInt(cursor.getColumnIndex("comeFlag"));
		String md5Code = cursor.getString(cursor.getColumnIndex("md5Code"));
		long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
		String msgTime = cursor.getString(cursor.getColumnIndex("msgTime"));
		return new MessageEntity(databaseId, msgId, groupId, userId,
				downloadUrl, localFilepath, msgType, msgState, percent,
				fileLength, timeLength, md5Code, comeFlag, createTime, msgTime);
	}

	/**
	 * 获取分页消息列表
	 * 
	 * @param groupId
	 *            消息分组
	 * @param pageSize
	 *            每页大小
	 * @param pageNo
	 *            页码
	 * @param owner
	 *            所属账号
	 * @return 消息实体列表
	 */
	public List getMessagePage(String groupId, int pageSize, int pageNo, String owner) {
		List messages = new ArrayList();
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		// Newest first by id. The limit string is offset,count: pageSize 20 and pageNo 3 give
		// 40,20, which skips 40 rows and returns the next 20, so pageNo starts at 1.
		Cursor cursor = database.query("tab_msg_info", null,
				"groupId=? and owner=?", new String[] { groupId,owner }, null,
				null, "id desc", (pageSize * (pageNo - 1)) + "," + pageSize);

		while (cursor.moveToNext()) {
			messages.add(readMessage(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return messages;
	}

	/**
	 * 清除消息计数，计数重置为0
	 */
	public void clearMessageCount() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Deleting before inserting leaves one row holding zero.
		database.delete("tab_msg_count", null, null);
		ContentValues values = new ContentValues();
		values.put("msgcount", 0);
		database.insert("tab_msg_count", null, values);
	}

	/**
	 * 更新消息计数
	 * 
	 * @param count
	 *            总消息数
	 */
	public void updateMessageCount(int count) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msgcount", count);
		// There is no where clause, so every row is updated; if the table is empty nothing is
		// written until clearMessageCount has inserted a row.
		database.update("tab_msg_count", values, null,
				null);
	}

	/**
	 * 保存消息实体，msgId已存在时不保存
	 * 
	 * @param messageEntity
	 *            消息实体对象
	 * @return 是否保存
	 */
	public synchronized boolean saveMessage(MessageEntity messageEntity) {
		// Both methods synchronize on this instance, so two concurrent saveMessage calls cannot
		// both pass the check for the same msgId and insert it twice. The check covers the
		// messages of all owners.
		if (containsMsgId(messageEntity.getMsgId())) {
			return false;
		}
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msgId", messageEntity.getMsgId());
		values.put("groupId", messageEntity.getGroupId());
		values.put("userId", messageEntity.getUserId());
		values.put("downloadUrl", messageEntity.getDownloadUrl());
		values.put("localFilepath", messageEntity.getLocalFilepath());
		values.put("msgType", messageEntity.getMsgType());

		values.put("msgState", messageEntity.getMsgState());
		values.put("percent", messageEntity.getPercent());
		values.put("fileLength", messageEntity.getFileLength());
		values.put("timeLength", messageEntity.getTimeLength());
		values.put("comeFlag", messageEntity.getComeFlag());
		values.put("md5Code", messageEntity.getMd5Code());
		values.put("createTime", messageEntity.getCreateTime());
		values.put("msgTime", messageEntity.getMsgTime());
		values.put("notification", messageEntity.getNotification());
		// The owner is the account stored in ImPrefs at save time, which is the value the owner
		// filters in the queries match against.
		values.put("owner", ImPrefs.getString(context, ImPrefs.KEY_ACCOUNT));
		database.insert("tab_msg_info", null, values);
		return true;
	}

	/**
	 * 查询消息实体是否存在
	 * 
	 * @param msgId
	 *            消息ID
	 * @return 是否存在
	 */
	public synchronized boolean containsMsgId(String msgId) {
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.query("tab_msg_info",
					new String[] { "id" }, "msgId=?", new String[] { msgId },
					null, null, null, "1");
			boolean contains = cursor.moveToNext();
			if (cursor != null) {
				cursor.close();
			}
			return contains;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取消息总数
	 * 
	 * @return 总消息数
	 */
	public int getMessageCount() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query("tab_msg_count",
				new String[] { "msgcount" }, "id=1", null, null, null, null,
				"1");
		// Only the row with id 1 is read; with no such row the count is 0.
		if (cursor.moveToNext()) {
			int count = cursor.getInt(cursor.getColumnIndex("msgcount"));
			cursor.close();
			return count;
		}
		cursor.close();
		return 0;
	}

	/**
	 * 更新消息状态
	 * 
	 * @param message
	 *            消息实体
	 */
	public synchronized void updateMessageState(MessageEntity message) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msgState", message.getMsgState());
		values.put("localFilepath", message.getLocalFilepath());
		// Only the state and the local file path change, and every row with this msgId is updated.
		database.update("tab_msg_info", values, "msgId=?",
				new String[] { message.getMsgId() });
	}

	/**
	 * 根据分组清除通知提醒
	 * 
	 * @param groupId
	 *            消息分组
	 * @param owner
	 *            所属账号
	 */
	public void clearNotifications(String groupId, String owner) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notification", 0);
		// Turns flag 1 into 0 for one group and owner, which removes those rows from what
		// countNotifications counts.
		database.update("tab_msg_info", values,
				"groupId=? and notification=1 and owner=?", new String[] { groupId ,owner});
	}

	/**
	 * 获取消息提醒数，groupId为空时统计当前老人以外分组的提醒数
	 * 
	 * @param groupId
	 *            消息分组
	 * @param owner
	 *            所属账号
	 * @return 提醒数
	 */
	public int countNotifications(String groupId,String owner) {
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			if (groupId != null) {
				cursor = database.query("tab_msg_info",
						new String[] { "id" },
						"groupId=? and notification=1 and owner=?",
						new String[] { groupId,owner }, null, null, null);
			} else {
				// With no group given, this counts flagged messages in every group except the one
				// keyed by the current old person's imei.
				groupId = BaseApplication.getInstance().getOldInfo().getImei();
				cursor = database.query("tab_msg_info",
						new String[] { "id" },
						"groupId!=? and notification=1 and owner=?",
						new String[] { groupId,owner }, null, null, null);
			}
			// The result is the number of matching rows in the cursor; any exception yields 0.
			int count = cursor.getCount();
			if (cursor != null) {
				cursor.close();
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 删除分组下的消息
	 * 
	 * @param groupId
	 *            消息分组
	 * @return 是否删除成功
	 */
	public boolean deleteByGroup(String groupId) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		int execute = database.delete("tab_msg_info",
				"groupId=?", new String[] { groupId });
		// True when at least one row was deleted. Owner is not filtered, so every account's
		// messages in the group are removed.
		return execute > 0;
	}
}
