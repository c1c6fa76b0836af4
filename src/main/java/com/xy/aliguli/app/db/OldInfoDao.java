/*
 * Keeps old-person profiles in the tab_old_info table of a UserDbHelper database. saveOldInfo
 * appends a row, and findByImei returns the newest row for a device imei, mapped to an
 * OldInfoEntity by readOldInfo. The instance and its helper are created once and shared.
 */
package com.xy.aliguli.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xy.aliguli.app.database.UserDbHelper;
import com.xy.aliguli.app.entity.OldInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class OldInfoDao
{
    private static OldInfoDao instance;

    private static UserDbHelper dbHelper;

    /**
     * 构造函数
     * 
     * @param context
     *            数据库操作的上下文
     */
    private OldInfoDao(Context context)
    {
        // Static field set on first construction; the context passed to later getInstance calls is
        // not used.
        dbHelper = new UserDbHelper(context);
    }

    /**
     * 单例模式，获取OldInfoDao对象
     * 
     * @param context
     *            上下文
     * @return 返回OldInfoDao对象
     */
    public static synchronized OldInfoDao getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new OldInfoDao(context);
        }
        return instance;
    }

    /**
     * 将数据库里的老人数据读取出来
     * 
     * @param cursor
     *            老人信息游标
     * @return 老人信息实体
     */
    private OldInfoEntity readOldInfo(Cursor cursor)
    {
        // Columns are read by name, so the order of columns in the query does not matter.
        long oldId = cursor.getLong(cursor.getColumnIndex("oldId"));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String imei = cursor.getString(cursor.getColumnIndex("imei"));
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String sex = cursor.getString(cursor.getColumnIndex("sex"));
        String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        String headerUrl = cursor.getString(cursor.getColumnIndex("headerUrl"));
        return new OldInfoEntity(oldId, username, imei, nickname, sex, birthday, headerUrl, mobile, createTime);
    }

    /**
     * 根据imei查询老人信息
     * 
     * @param imei
     *            设备imei
     * @return 最新的老人信息，没有时返回null
     */
    public OldInfoEntity findByImei(String imei)
    {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("tab_old_info", null, "imei=?", new String[]
        { imei }, null, null, "oldId desc");
        List list = new ArrayList();
        if (cursor.moveToNext())
        {
            OldInfoEntity entity = readOldInfo(cursor);
            list.add(entity);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        // At most one entity is added, so this returns that entity, or null when no row matched.
        return list != null && list.size() > 0 ? (OldInfoEntity) list.get(0) : null;
    }

    /**
     * 保存老人信息实体
     * 
     * @param oldInfoEntity
     *            老人信息实体
     */
    public void saveOldInfo(OldInfoEntity oldInfoEntity)
    {
        ContentValues values = new ContentValues();
        values.put("nickname", oldInfoEntity.getNickname());
        values.put("imei", oldInfoEntity.getImei());
        values.put("sex", oldInfoEntity.getSex());
        values.put("birthday", oldInfoEntity.getBirthday());
        values.put("headerUrl", oldInfoEntity.getHeaderUrl());
        // oldId, username, mobile and createTime are not written here, though readOldInfo reads
        // them; isAdmin is written but never read back.
        values.put("isAdmin", oldInfoEntity.getAdmin());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Always inserts a new row, so saving the same imei twice keeps both rows, and findByImei
        // then returns the one with the larger oldId.
        database.insert("tab_old_info", null, values);
    }
}
