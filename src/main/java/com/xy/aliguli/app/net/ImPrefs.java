/*
 * Reads and writes IM settings in one SharedPreferences file opened with MODE_MULTI_PROCESS, so
 * values written in one process are reloaded in another. Writes use commit, which stores the value
 * synchronously before returning.
 */
package com.xy.aliguli.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ImPrefs {
	/**
	 * Name of the preferences file; every helper opens this same file, so changing it hides all
	 * values already stored.
	 */
	public static String CONFIG_FILE = "IM_CONFIG_INFO";
	/**
	 * 当前IM账号
	 */
	public static String KEY_ACCOUNT = "KEY_ACCOUNT";
	/**
	 * 记录手动结束IM KEY
	 */
	public static String KEY_MANUAL_STOP = "KEY_MANUAL_STOP";
	/**
	 * 是否销毁了IMPush Service
	 */
	public static String KEY_IM_DESTROYED = "KEY_IM_DESTORYED";
	/**
	 * IM 推送服务器地址
	 */
	public static String KEY_IM_SERVER_HOST = "KEY_IM_SERVIER_HOST";
	/**
	 * IM 推送服务器端口
	 */
	public static String KEY_IM_SERVER_PORT = "KEY_IM_SERVIER_PORT";
	/**
	 * IM 推送服务器JSON
	 */
	public static String KEY_IM_SERVER_JSON = "KEY_IM_SERVIER_JSON";

	/**
	 * Returns null when the key was never saved.
	 */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(CONFIG_FILE,
				Context.MODE_MULTI_PROCESS).getString(key, null);
	}

	/**
	 * The server port is stored through this method as an int, so reading that key with getString
	 * would throw ClassCastException.
	 */
	public static void saveInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE,
				Context.MODE_MULTI_PROCESS);

		Editor editor = sp.edit();

		editor.putInt(key, value);

		editor.commit();
	}

	public static void saveString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE,
				Context.MODE_MULTI_PROCESS);

		Editor editor = sp.edit();

		editor.putString(key, value);

		editor.commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE,
				Context.MODE_MULTI_PROCESS);

		Editor editor = sp.edit();

		editor.putBoolean(key, value);

		editor.commit();
	}

	/**
	 * Returns false for a key never saved, so on a fresh install KEY_IM_DESTROYED and
	 * KEY_MANUAL_STOP both read as false.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE,
				Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(key, false);
	}

}
