/*
 * Opens "position_.db" and builds its single table from PositionInfo's create statement; an
 * upgrade drops and recreates it, so stored positions do not survive a version change.
 */
package com.xy.aliguli.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.aliguli.app.entity.PositionInfo;

public class PositionDbHelper extends SQLiteOpenHelper {
	private static int databaseVersion = 1;// 数据库版本
	private static String databaseName = "position_.db";

	public PositionDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Needed because onUpgrade reruns this method while the table still exists.
		db.execSQL("drop table if exists tab_position_info");
		db.execSQL(PositionInfo.getCreateTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
