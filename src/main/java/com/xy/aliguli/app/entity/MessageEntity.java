/*
 * Mutable record of one voice message that mirrors a row of tab_msg_info, and also supplies the
 * SQL for that table and for a separate tab_msg_count table holding a counter column. Two
 * constructors build it: the long one delegates to the short one and then adds the database-only
 * values. Fields that neither constructor fills stay at Java defaults until their setters run.
 */
package com.xy.aliguli.app.entity;

import java.io.Serializable;

/**
 * 语音消息实体，对应表tab_msg_info
 */
public class MessageEntity implements Serializable {

	/**
	 * Kept fixed, so a changed class is not rejected by Java serialization only for its ID; added
	 * or removed fields must still be compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row id; it has no setter, so only the long constructor sets it and it is 0 otherwise.
	 */
	private long id;
	private String msgId;
	private String groupId;
	private String userId;
	private String downloadUrl;
	private String localFilepath;
	private String msgType;
	private int msgState;
	private int percent;
	private long fileLength;
	private long timeLength;
	private String md5Code;
	private int comeFlag;
	private long createTime;
	private String msgTime;
	/**
	 * notification and playState are set by neither constructor and start at 0; notification has a
	 * table column with DEFAULT 0, while playState has none.
	 */
	private int notification;
	private int playState;

	public MessageEntity() {
	}

	public MessageEntity(long id, String msgId, String groupId, String userId,
			String downloadUrl, String localFilepath, String msgType,
			int msgState, int percent, long fileLength, long timeLength,
			String md5Code, int comeFlag, long createTime, String msgTime) {
		// Delegation fills the eleven shared fields first; id, fileLength, md5Code and createTime
		// are then set here, since the short constructor leaves them at 0 or null.
		this(msgId, groupId, userId, downloadUrl, localFilepath, msgType,
				msgState, percent, timeLength, comeFlag, msgTime);
		this.id = id;
		this.fileLength = fileLength;
		this.md5Code = md5Code;
		this.createTime = createTime;
	}

	public MessageEntity(String msgId, String groupId, String userId,
			String downloadUrl, String localFilepath, String msgType,
			int msgState, int percent, long timeLength, int comeFlag,
			String msgTime) {
		this.msgId = msgId;
		this.groupId = groupId;
		this.userId = userId;
		this.downloadUrl = downloadUrl;
		this.localFilepath = localFilepath;
		this.msgType = msgType;
		this.msgState = msgState;
		this.percent = percent;
		this.timeLength = timeLength;
		this.comeFlag = comeFlag;
		this.msgTime = msgTime;
	}

	public static String getCreateTableSQL() {
		// Column names match the field names, except that the table adds owner, which this class
		// has no field for, and has no playState column.
		return "CREATE TABLE tab_msg_info (id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, groupId TEXT, userId TEXT, "
				+ "downloadUrl TEXT, localFilepath TEXT, msgType TEXT, msgState INTEGER, percent INTEGER, fileLength INTEGER, "
				+ "timeLength INTEGER, comeFlag INTEGER, md5Code TEXT, createTime INTEGER, msgTime TEXT, "
				+ "notification INTEGER DEFAULT 0, owner TEXT)";
	}

	public static String getCreateCountTableSQL() {
		// Separate table whose rows hold one msgcount integer starting at 0; this class has no
		// fields for it.
		return "CREATE TABLE tab_msg_count (id INTEGER PRIMARY KEY AUTOINCREMENT, msgcount INTEGER DEFAULT 0)";
	}

	public long getId() {
		return id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLocalFilepath() {
		return localFilepath;
	}

	public void setLocalFilepath(String localFilepath) {
		this.localFilepath = localFilepath;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	/**
	 * percent, fileLength and md5Code have getters only, so after construction this class offers
	 * no way to change them.
	 */
	public int getPercent() {
		return percent;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public String getMd5Code() {
		return md5Code;
	}

	public int getComeFlag() {
		return comeFlag;
	}

	public void setComeFlag(int comeFlag) {
		this.comeFlag = comeFlag;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public int getNotification() {
		return notification;
	}

	public void setNotification(int notification) {
		this.notification = notification;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}
}
