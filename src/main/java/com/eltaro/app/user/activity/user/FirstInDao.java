/*
 * Records and looks up, per user id, rows in the first_in table of the shared DbOpenHelper
 * database.
 */
package com.eltaro.app.user.activity.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.user.util.db.DbOpenHelper;

/**
 * 类描述：用户是否首次进入程序数据库操作数据类
 */
public class FirstInDao {

    public static final String TABLE_NAME = "first_in";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UID = "uid";//用户ID
    public static final String COLUMN_IS_FIRST_IN = "isFirstIn";//是否首次登录登录


    private DbOpenHelper dbHelper;

    public FirstInDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    //查询首次
    public boolean isFirstIn(Long uid) {
        // Stays false when the database is not open, so a failure to open reads the same as having
        // no row.
        boolean isFirst = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                    + COLUMN_UID + "=?", new String[]{uid.toString()});
            // True when at least one row exists for the uid, whatever its isFirstIn value. The uid
            // is bound as a query argument.
            if (cursor.getCount() > 0) {
                isFirst = true;
            } else {
                isFirst = false;
            }
            cursor.close();
        }
        return isFirst;
    }

    //保存首次
    public void save(Long uid) {
        // Each call inserts a new row with isFirstIn 0 for the uid without checking for an
        // existing one. Nothing is written if the database is not open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, uid);
        values.put(COLUMN_IS_FIRST_IN, 0);
        if (db.isOpen()) {
            db.insert(TABLE_NAME, null, values);
        }
    }

}
