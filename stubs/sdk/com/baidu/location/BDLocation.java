/*
 * Stand-in for the Baidu location SDK (com.baidu.location), written for this project.
 * Only the members the app calls, plus the setters LocationClient uses to fill a fix.
 * Parcelable because the app sends it in a broadcast (extra "location").
 */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private String time;
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	private String addrStr;
	private float direction;
	private int operators;
	private String province;
	private String city;

	public BDLocation() {
	}

	private BDLocation(Parcel in) {
		time = in.readString();
		locType = in.readInt();
		latitude = in.readDouble();
		longitude = in.readDouble();
		radius = in.readFloat();
		speed = in.readFloat();
		satelliteNumber = in.readInt();
		addrStr = in.readString();
		direction = in.readFloat();
		operators = in.readInt();
		province = in.readString();
		city = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(time);
		out.writeInt(locType);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeFloat(radius);
		out.writeFloat(speed);
		out.writeInt(satelliteNumber);
		out.writeString(addrStr);
		out.writeFloat(direction);
		out.writeInt(operators);
		out.writeString(province);
		out.writeString(city);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			return new BDLocation(in);
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/** km/h */
	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public void setSatelliteNumber(int satelliteNumber) {
		this.satelliteNumber = satelliteNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	/** Bearing in degrees. */
	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	/** Mobile operator code; this stand-in never sets it (0). */
	public int getOperators() {
		return operators;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
