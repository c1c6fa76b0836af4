/*
 * Record of one watch's owner as stored in tab_old_info, plus the table's SQL and a nickname
 * lookup that prefers the current user's own remark kept in SharedPrefs. The remark lookup goes
 * through BaseApplication to get the logged-in user's username, so it needs the application
 * instance and its person info to be set up.
 */
package com.xy.aliguli.app.entity;

import com.xy.aliguli.app.BaseApplication;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

/**
 * 老人（手表）信息实体，对应表tab_old_info
 */
public class OldInfoEntity {

	private long oldId;
	private String username;
	private String imei;
	private String nickname;
	private String sex;
	private String birthday;
	private String headerUrl;
	private String mobile;
	private long createTime;
	private String admin;
	/**
	 * admin and online are set only through setters; the table names its column isAdmin and has no
	 * column for online.
	 */
	private boolean online;

	public OldInfoEntity() {
	}

	/**
	 * Fills every field except admin and online, which stay null and false.
	 */
	public OldInfoEntity(long oldId, String username, String imei,
			String nickname, String sex, String birthday, String headerUrl,
			String mobile, long createTime) {
		this.oldId = oldId;
		this.username = username;
		this.imei = imei;
		this.nickname = nickname;
		this.sex = sex;
		this.birthday = birthday;
		this.headerUrl = headerUrl;
		this.mobile = mobile;
		this.createTime = createTime;
	}

	public static String getCreateTableSQL() {
		return "CREATE TABLE tab_old_info (oldId INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, imei TEXT, "
				+ "nickname TEXT, sex TEXT, birthday TEXT, mobile TEXT, createTime INTEGER, headerUrl TEXT, isAdmin TEXT)";
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * 昵称：当前用户为该手表设置的备注（username_imei_remark）优先，其次手表昵称
	 */
	public String getNickname(String imei) {
		BaseApplication app = BaseApplication.getInstance();
		String remark = SharedPrefs.getInstance(app).getString(
				app.getPersonInfo().getUsername(app) + "_" + imei + "_remark");
		if (!StringUtils.isNullOrEmpty(remark)) {
			return remark;
		}
		// A null or empty remark falls back to the watch's own nickname, which may itself be null.
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
