/*
 * Opens "user_system.db" holding tab_person_info and tab_old_info, created from the SQL of
 * PersonInfoEntity and OldInfoEntity. An upgrade drops and recreates both tables.
 */
package com.xy.aliguli.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xy.aliguli.app.entity.OldInfoEntity;
import com.xy.aliguli.app.entity.PersonInfoEntity;

public class UserDbHelper extends SQLiteOpenHelper {
	private static int databaseVersion = 5;
	private static String databaseName = "user_system.db";

	public UserDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户资料信息
		db.execSQL("drop table if exists tab_person_info");
		db.execSQL(PersonInfoEntity.getCreateTableSQL());
		// 长辈信息
		db.execSQL("drop table if exists tab_old_info");
		db.execSQL(OldInfoEntity.getCreateTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// An upgrade from any older version runs the same drop-and-create path, so both tables
		// start empty afterwards.
		onCreate(db);
	}

}
