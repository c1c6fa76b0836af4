/*
 * Opens the SQLite file "msg_.db" and builds the message table and the count table from SQL text
 * supplied by MessageEntity. Every version change rebuilds both tables, so stored rows are
 * discarded.
 */
package com.xy.aliguli.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.aliguli.app.entity.MessageEntity;

public class MessageDbHelper extends SQLiteOpenHelper {
	private static int databaseVersion = 5;// 数据库版本
	private static String databaseName = "msg_.db";// 数据库名称

	public MessageDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The drops let onUpgrade reuse this method on a file that already has the tables; on a
		// new file they do nothing.
		db.execSQL("drop table if exists tab_msg_info");
		db.execSQL("drop table if exists tab_msg_count");
		db.execSQL(MessageEntity.getCreateTableSQL());
		db.execSQL(MessageEntity.getCreateCountTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
