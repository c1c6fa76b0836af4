/*
 * Opens "remind_.db" with one reminder table plus a unique index on msgId. Every upgrade rebuilds
 * the table and the index from scratch, so existing reminders are dropped.
 */
package com.xy.aliguli.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.aliguli.app.entity.RemindEntity;

public class RemindDbHelper extends SQLiteOpenHelper {
	public RemindDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	private static int databaseVersion = 6;// 数据库版本号
	private static String databaseName = "remind_.db";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("drop table if exists tab_remind_info");
		db.execSQL(RemindEntity.getCreateTableSQL());
		// At most one row per msgId can exist, so a plain insert of a repeated msgId hits a
		// constraint conflict. Dropping the table also drops its index, so creating it again here
		// does not clash.
		db.execSQL("CREATE UNIQUE INDEX unique_index_url ON tab_remind_info(msgId)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.onCreate(db);
	}

}
