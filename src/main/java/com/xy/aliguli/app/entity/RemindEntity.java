/*
 * Serializable reminder record that keeps every field as a string exactly as given, with no
 * parsing or checks, plus the SQL for tab_remind_info. Callers must keep the date, time and week
 * formats from the class comment themselves.
 */
package com.xy.aliguli.app.entity;

import java.io.Serializable;

/**
 * 提醒实体，对应表tab_remind_info；date为"y-m-d"，time为"h:m"，week为"0,1,.."（0为周一）
 */
public class RemindEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private String userId;
	private String imei;
	private String time;
	private String date;
	/**
	 * Comma-separated day numbers, so "0,2" means Monday and Wednesday when 0 is Monday.
	 */
	private String week;
	private String url;
	private String action;
	private String remark;
	/**
	 * Stored in the column localurl; the table also has an id column that this class does not
	 * carry.
	 */
	private String localUrl;

	public RemindEntity() {
	}

	public static String getCreateTableSQL() {
		return "CREATE TABLE tab_remind_info (id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, userId TEXT, imei TEXT, "
				+ "time TEXT, date TEXT, week TEXT, url TEXT, action TEXT, remark TEXT, localurl TEXT)";
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
