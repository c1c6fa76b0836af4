/*
 * Reads the ANDROID_ID value from the secure settings through the context's content resolver and
 * returns it.
 */
package com.xy.aliguli.app.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * 设备唯一标识（ANDROID_ID）
	 */
	public static String getUdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
