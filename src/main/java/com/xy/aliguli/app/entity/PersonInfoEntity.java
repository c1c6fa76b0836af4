/*
 * Record of the logged-in carer: profile fields, a PositionInfo and a BDLocation from the Baidu
 * location SDK, plus the SQL for tab_person_info. The username is not a field but is built on
 * demand from country code and phone number, falling back to SharedPrefs when no phone number is
 * set.
 */
package com.xy.aliguli.app.entity;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.xy.aliguli.app.util.SharedPrefs;
import com.xy.aliguli.app.util.StringUtils;

/**
 * 当前登录用户（看护人）信息实体
 */
public class PersonInfoEntity {

	private String userId;
	private String countryCode;
	private String phoneNumber;
	private String udid;
	private String nickname;
	private String sex;
	private String birthday;
	private String headerUrl;
	/**
	 * positionInfo and bdLocation are held in memory only; the table has no columns for them.
	 */
	private PositionInfo positionInfo;
	private BDLocation bdLocation;

	public PersonInfoEntity() {
	}

	public static String getCreateTableSQL() {
		return "CREATE TABLE tab_person_info (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, userId TEXT, "
				+ "nickname TEXT, sex TEXT, birthday TEXT, headerUrl TEXT)";
	}

	/**
	 * 用户名为国家码加手机号；未登录时取上次登录保存的值
	 */
	public String getUsername(Context context) {
		// Example: countryCode 86 and phoneNumber 123 give 86123; with a null or empty phoneNumber
		// the saved country_code and phone_number values are joined instead, and a null
		// countryCode with a set phone number puts the text null in front.
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			SharedPrefs sp = SharedPrefs.getInstance(context);
			return sp.getString("country_code") + sp.getString("phone_number");
		}
		return countryCode + phoneNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * udid can be set, but this class has no getter for it.
	 */
	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getNickname() {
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

	public PositionInfo getPositionInfo() {
		return positionInfo;
	}

	public void setPositionInfo(PositionInfo positionInfo) {
		this.positionInfo = positionInfo;
	}

	public BDLocation getBdLocation() {
		return bdLocation;
	}

	public void setBdLocation(BDLocation bdLocation) {
		this.bdLocation = bdLocation;
	}
}
