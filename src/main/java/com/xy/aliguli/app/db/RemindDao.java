/*
 * Persists reminders in tab_remind_info through one shared RemindDbHelper and maps rows to
 * RemindEntity objects. Reminders are looked up by userId and imei, and are updated or deleted by
 * msgId. The query, insert, replace and update methods are synchronized on the single instance, so
 * they do not interleave with each other; deleteRemind is not synchronized.
 */
package com.xy.aliguli.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xy.aliguli.app.database.RemindDbHelper;
import com.xy.aliguli.app.entity.RemindEntity;

import java.util.ArrayList;
import java.util.List;

public class RemindDao
{
    private static RemindDao instance;

    /**
     * Static, set on first construction; later getInstance calls ignore their context.
     */
    private static RemindDbHelper dbHelper;

    /**
     * 构造函数
     * 
     * @param context
     *            数据库操作的上下文
     */
    private RemindDao(Context context)
    {
        dbHelper = new RemindDbHelper(context);
    }

    /**
     * 单例模式，获取RemindDao对象
     * 
     * @param context
     *            上下文
     * @return 返回RemindDao对象
     */
    public static synchronized RemindDao getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RemindDao(context);
        }
        return instance;
    }

    /**
     * 将数据库里的提醒数据读取出来
     * 
     * @param cursor
     *            提醒游标
     * @return 提醒实体
     */
    private RemindEntity readRemind(Cursor cursor)
    {
        // The row id is not read, so the entities carry only msgId as an identifier.
        RemindEntity entity = new RemindEntity();
        // 消息ID
        entity.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        entity.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        // 本次提醒的时间
        entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
        // 本次提醒的日期
        entity.setDate(cursor.getString(cursor.getColumnIndex("date")));
        // 本次提醒的星期
        entity.setWeek(cursor.getString(cursor.getColumnIndex("week")));
        // 本次提醒的网络路径
        entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        // 本次提醒的具体操作
        entity.setAction(cursor.getString(cursor.getColumnIndex("action")));
        // 本次提醒的描述
        entity.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        // 本次提醒的本地路径
        entity.setLocalUrl(cursor.getString(cursor.getColumnIndex("localurl")));

        return entity;
    }

    /**
     * 获取提醒实体列表
     * 
     * @return 提醒实体列表
     */
    public synchronized List queryReminds(String userId, String imei)
    {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("tab_remind_info", null, "userId=? and imei=?", new String[]
        { userId, imei }, null, null, "id desc");
        List list = new ArrayList();
        while (cursor.moveToNext())
        {
            RemindEntity entity = readRemind(cursor);
            list.add(entity);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return list;
    }

    /**
     * 插入提醒实体，如果存在则进行替换
     * 
     * @param entity
     *            提醒实体
     */
    public synchronized void replaceRemind(RemindEntity entity)
    {
        // These column names must match the ones readRemind reads, such as localurl in lower case,
        // or a value will not come back when the row is read.
        ContentValues values = new ContentValues();
        values.put("msgId", entity.getMsgId());
        values.put("userId", entity.getUserId());
        values.put("imei", entity.getImei());
        values.put("time", entity.getTime());
        values.put("date", entity.getDate());
        values.put("week", entity.getWeek());
        values.put("url", entity.getUrl());
        values.put("action", entity.getAction());
        values.put("remark", entity.getRemark());
        values.put("localurl", entity.getLocalUrl());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // SQLite REPLACE deletes any row that conflicts on a unique or primary key and then
        // inserts this one; if no such constraint covers these columns, it acts as a plain insert.
        database.replace("tab_remind_info", null, values);
    }

    /**
     * 插入提醒实体
     * 
     * @param entity
     *            提醒实体
     */
    public synchronized void insertRemind(RemindEntity entity)
    {
        ContentValues values = new ContentValues();
        values.put("msgId", entity.getMsgId());
        values.put("userId", entity.getUserId());
        values.put("imei", entity.getImei());
        values.put("time", entity.getTime());
        values.put("date", entity.getDate());
        values.put("week", entity.getWeek());
        values.put("url", entity.getUrl());
        values.put("action", entity.getAction());
        values.put("remark", entity.getRemark());
        values.put("localurl", entity.getLocalUrl());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Same columns as replaceRemind, but a conflict on a unique constraint makes this insert
        // fail instead of replacing the existing row.
        database.insert("tab_remind_info", null, values);
    }

    /**
     * 更新提醒实体
     * 
     * @param entity
     *            提醒实体
     */
    public synchronized void updateRemind(RemindEntity entity)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", entity.getUserId());
        values.put("imei", entity.getImei());
        values.put("time", entity.getTime());
        values.put("date", entity.getDate());
        values.put("week", entity.getWeek());
        values.put("url", entity.getUrl());
        values.put("action", entity.getAction());
        values.put("remark", entity.getRemark());
        values.put("localurl", entity.getLocalUrl());
        // msgId is the match key and is not in the values, so it never changes; every row with
        // that msgId gets the new fields.
        database.update("tab_remind_info", values, "msgId=?", new String[]
        { entity.getMsgId() });
    }

    /**
     * 删除提醒实体
     * 
     * @param entity
     *            提醒实体
     * @return 是否删除成功
     */
    public boolean deleteRemind(RemindEntity entity)
    {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        int execute = database.delete("tab_remind_info", "msgId=?", new String[]
        { entity.getMsgId() });
        // True when at least one row with the msgId was removed.
        return execute > 0;
    }
}
