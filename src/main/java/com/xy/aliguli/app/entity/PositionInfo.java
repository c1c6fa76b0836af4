/*
 * Serializable point with latitude in x and longitude in y, a start time, an end time and an
 * address, plus the SQL for tab_position_info.
 */
package com.xy.aliguli.app.entity;

import java.io.Serializable;

/**
 * 位置信息实体，对应表tab_position_info；x为纬度，y为经度
 */
public class PositionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private long time;
	private long endTime;
	private String address;

	public PositionInfo() {
	}

	/**
	 * Leaves time and endTime at 0 and address null.
	 */
	public PositionInfo(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public static String getCreateTableSQL() {
		// The table stores x, y, createTime and address; it has no column for endTime.
		return "CREATE TABLE tab_position_info (id INTEGER PRIMARY KEY AUTOINCREMENT, x REAL, y REAL, createTime INTEGER, address TEXT)";
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
