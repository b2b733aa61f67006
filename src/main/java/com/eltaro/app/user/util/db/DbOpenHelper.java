/*
 * Opens one SQLite database file per user, named from the stored UID, through a single cached
 * helper. The static query, update and insert methods all go through getInstance, so the first
 * call fixes which user's file is used until closeDB clears the cache. When a new file is first
 * opened, onCreate creates the first_in, update_list and sc_notifymsg tables.
 */
package com.eltaro.app.user.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.eltaro.app.user.util.Preference;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	private static DbOpenHelper instance;

	/**
	 * Keeps the application context so the cached helper holds no activity; the UID is read only
	 * when the helper is built.
	 */
	public static DbOpenHelper getInstance(Context mContext) {
		if (instance == null) {
			instance = new DbOpenHelper(mContext.getApplicationContext());
		}
		return instance;
	}

	// 每个用户使用独立的数据库文件
	private static String getUserDatabaseName(Context mContext) {
		// For a UID of 42 the file is ninetymuzu_42.db.
		return "ninetymuzu_" + Preference.instance(mContext).getString("UID")
				+ ".db";
	}

	private static final String FIRST_IN_TABLE = "CREATE TABLE first_in" + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "uid INTEGER,"
			+ "isFirstIn INTEGER" + ");";

	private static final String UPDATE_TABLE = "CREATE TABLE update_list" + " ("
			+ "code INTEGER, " + "action TEXT," + "lstu_time INTEGER, "
			+ "frequency INTEGER" + ");";


	private static final String SC_NOTIFYMSG = "CREATE TABLE sc_notifymsg"
			+ " (" + "id LONG, " + "orderid LONG," + "msgtype INTEGER,"
			+ "senduid TEXT," + "msgcontext TEXT," + "addprice INTEGER,"
			+ "timesstamp INTEGER," + "orderoptype INTEGER," + "ordertimes INTEGER," + "rbid TEXT," + "randid LONG," + "state INTEGER);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, since the version stays at 1.
		db.execSQL(FIRST_IN_TABLE);
		db.execSQL(UPDATE_TABLE);
		db.execSQL(SC_NOTIFYMSG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static Cursor query(Context mContext, String sql) {
		Log.e("query:", sql);
		SQLiteDatabase sdb = getInstance(mContext).getReadableDatabase();
		// The caller owns the returned Cursor and must close it; the SQL runs as given, with no
		// bound arguments.
		return sdb.rawQuery(sql, null);
	}

	public static void update(Context mContext, String sql) {
		Log.e("update:", sql);
		SQLiteDatabase sdb = getInstance(mContext).getWritableDatabase();
		sdb.execSQL(sql);
	}

	public static long insert(Context mContext, String table,
			String nullColumnHack, ContentValues values) {
		SQLiteDatabase sdb = getInstance(mContext).getWritableDatabase();
		// Returns the new row id, or -1 if SQLite rejected the insert.
		return sdb.insert(table, nullColumnHack, values);
	}

	/**
	 * Each ? in sql is bound in order from args.
	 */
	public static Cursor query(Context mContext, String sql, String[] args) {
		SQLiteDatabase sdb = getInstance(mContext).getReadableDatabase();
		return sdb.rawQuery(sql, args);
	}

	public static Cursor query(Context mContext, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		SQLiteDatabase sdb = getInstance(mContext).getReadableDatabase();
		return sdb.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	/**
	 * Closes the shared database and drops the cache, so the next static call builds a new helper
	 * and reads the UID again.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

}
