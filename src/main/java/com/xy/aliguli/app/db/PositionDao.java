/*
 * Saves positions with their addresses in tab_position_info and looks up a stored address by exact
 * coordinates. trimRecords hands pruning to a TrimRecordsTask on a new thread, which reaches the
 * database through the package-visible static dbHelper.
 */
package com.xy.aliguli.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xy.aliguli.app.database.PositionDbHelper;
import com.xy.aliguli.app.entity.PositionInfo;

import java.util.Date;

public class PositionDao {
	private static PositionDao instance;
	static PositionDbHelper dbHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            数据库操作的上下文
	 */
	private PositionDao(Context context) {
		dbHelper = new PositionDbHelper(context);
	}

	/**
	 * 单例模式，获取PositionDao对象
	 * 
	 * @param context
	 *            上下文
	 * @return 返回PositionDao对象
	 */
	public static synchronized PositionDao getInstance(Context context) {
		if (instance == null) {
			instance = new PositionDao(context);
		}
		return instance;
	}

	/**
	 * 在后台线程中删除旧数据，只保留最新的300条
	 */
	public void trimRecords() {
		new Thread(new TrimRecordsTask(this)).start();
	}

	public void savePosition(PositionInfo info) {
		ContentValues values = new ContentValues();

		values.put("x", info.getX());
		values.put("y", info.getY());
		// createTime is the time of saving, not any time carried by info.
		values.put("createTime", new Date().getTime());
		values.put("address", info.getAddress());

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.insert("tab_position_info", null, values);
	}

	/**
	 * 根据经纬度查找已保存的地址
	 * 
	 * @param info
	 *            位置信息
	 * @return 最新保存的地址，没有时返回空字符串
	 */
	public String findAddress(PositionInfo info) {
		// 打开数据库
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// 访问游标
		Cursor cursor = database.query("tab_position_info", null,
				"x=? and y=?", new String[] { info.getX() + "",
						info.getY() + "" }, null, null, "id desc", "0,1");

		// Returned unchanged when nothing matches.
		String address = "";
		if (cursor.moveToNext()) {
			address = cursor.getString(cursor.getColumnIndex("address"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return address;
	}
}
