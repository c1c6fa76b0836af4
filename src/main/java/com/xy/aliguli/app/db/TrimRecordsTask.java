/*
 * Deletes every position record older than the newest 300.
 */
package com.xy.aliguli.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class TrimRecordsTask implements Runnable {
	final PositionDao dao;

	TrimRecordsTask(PositionDao dao) {
		this.dao = dao;
	}

	@Override
	public void run() {
		// 查询最新的300条记录的id
		SQLiteDatabase database = PositionDao.dbHelper.getWritableDatabase();
		Cursor cursor = database.query("tab_position_info",
				new String[] { "id" }, null, null, null, null, "id desc",
				"0,300");
		int id = 0;
		// With ids 1 to 350, the 300th newest id is 51, so rows 1 to 50 are deleted. With fewer
		// than 300 rows, id stays 0 and no positive id is deleted.
		if (cursor.getCount() >= 300) {
			cursor.moveToLast();
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		if (cursor != null) {
			cursor.close();
		}
		int count = database.delete("tab_position_info", "id<?",
				new String[] { id + "" });
		System.out.println("delete position:" + count);
	}
}
