/*
 * Tracks which user ids already have a row in the first_in table, through the DbOpenHelper
 * instance. isFirstIn() reports whether at least one row holds the uid, and save() inserts one.
 */
package com.eltaro.app.user.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltaro.app.user.util.DbOpenHelper;

/**
 * 是否是第一次登录 uid 唯一
 *
 */
public class FirstInDao {

	private DbOpenHelper dbHelper;
	public static final String TABLE_NAME = "first_in";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_IS_FIRST_IN = "isFirstIn";

	public FirstInDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	 * 根据uid查询isFirstIn状态
	 * @param uid
	 * @return
	 */
	public boolean isFirstIn(Long uid) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Counts rows for the uid. For example, after save(5L), isFirstIn(5L) returns true.
			// Because save() does not check for an existing row, duplicates can arise, but the
			// count still only needs to exceed zero.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
					+ " where " + COLUMN_UID + "=?",
					new String[] { uid.toString() });
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
		}
		// Also returned when the database is not open.
		return false;
	}

	/**
	 * 存入isFirstIn
	 * @param uid
	 */
	public void save(Long uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FirstInDao.COLUMN_UID, uid);
		// Always writes 0. isFirstIn() checks only that a row exists, never this column's value.
		values.put(FirstInDao.COLUMN_IS_FIRST_IN, 0);
		if (db.isOpen()) {
			db.insert(FirstInDao.TABLE_NAME, null, values);
		}
	}
}
