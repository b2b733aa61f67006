/*
 * Opens one SQLite database per user through a single shared helper, with the file named from the
 * stored UID preference. onCreate and onUpgrade both create the five tables only if they are
 * missing, so an upgrade never changes the columns of an existing table. Static helpers run raw
 * SQL, inserts and queries on that shared helper, and callers must close the cursors they get
 * back. closeDB closes the database and drops the helper, so the next getInstance opens the file
 * for the current UID.
 */
package com.eltaro.app.user.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String FIRST_IN_TABLE = "CREATE TABLE IF NOT EXISTS first_in (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,isFirstIn INTEGER);";
	private static final String UPDATE_TABLE = "CREATE TABLE IF NOT EXISTS update_list (code INTEGER, action TEXT, lstu_time INTEGER, frequency INTEGER);";
	private static final String SC_NOTIFYMSG_TABLE = "CREATE TABLE IF NOT EXISTS sc_notifymsg (id LONG, orderid LONG, msgtype INTEGER, senduid TEXT, msgcontext TEXT, addprice INTEGER, "
			+ "timesstamp INTEGER, orderoptype INTEGER, ordertimes INTEGER, rbid TEXT, randid LONG, state INTEGER);";
	private static final String PAY_ORDERID_TABLE = "CREATE TABLE IF NOT EXISTS pay_orderid (orderid INTEGER);";
	/**
	 * Raising this number makes Android call onUpgrade once on an existing database file.
	 */
	private static final int DATABASE_VERSION = 8;

	private static DbOpenHelper instance;
    
	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the static helper holds no Activity. The file
			// name is fixed here from the UID stored at that moment.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName(Context context) {
		// For a stored UID of "42", the file is "ninetymuzu_42.db".
		return "ninetymuzu_" + Preference.instance(context).getString("UID") + ".db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(FIRST_IN_TABLE);
		db.execSQL(UPDATE_TABLE);
		db.execSQL(SC_NOTIFYMSG_TABLE);
		db.execSQL(PAY_ORDERID_TABLE);
		// hasent defaults to 1 for rows inserted without it.
		db.execSQL("CREATE TABLE IF NOT EXISTS chatmsg(msgid Integer primary key AutoIncrement,msgtype Integer,"
				+ "orderoptype Integer,sid varchar(50),uid varchar(50),oid BigInt,msg Text,customername varchar(50),messagetime bigint,avatar varchar(100),"
				+ "ordertime bigint,starthour integer,endhour integer,hasent integer default 1," + "tmpid varchar(50))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(FIRST_IN_TABLE);
		db.execSQL(UPDATE_TABLE);
		db.execSQL(SC_NOTIFYMSG_TABLE);
		db.execSQL(PAY_ORDERID_TABLE);
		db.execSQL("CREATE TABLE IF NOT EXISTS chatmsg(msgid Integer primary key AutoIncrement,msgtype Integer,"
				+ "orderoptype Integer,sid varchar(50),uid varchar(50),oid BigInt,msg Text,customername varchar(50),messagetime bigint,avatar varchar(100),"
				+ "ordertime bigint,starthour integer,endhour integer,hasent integer default 1," + "tmpid varchar(50))");
	}

	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 */
	public boolean tabIsExist(String tabName) {
		// Returns false for a null name, for a name with no matching table, or when the query
		// throws. The name is trimmed before the lookup.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// sqlite_master lists every table in this database; the name is bound as a query
			// argument.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ?";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public static Cursor query(Context context, String sql){
		// Logs the whole SQL text at error level.
		Log.e("query:", sql);
		return DbOpenHelper.getInstance(context).getReadableDatabase().rawQuery(sql, null);
	}
	
	public static void update(Context context, String sql){
		Log.e("update:", sql);
		SQLiteDatabase sdb = DbOpenHelper.getInstance(context).getWritableDatabase();
		sdb.execSQL(sql);
	}
	
	public static long insert(Context context, String table, String nullColumnHack, ContentValues cv){
		SQLiteDatabase sdb = DbOpenHelper.getInstance(context).getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		return sdb.insert(table, nullColumnHack, cv);
	}
	
	public static Cursor query(Context context, String sql, String[] selectionArgs){
		SQLiteDatabase sdb = DbOpenHelper.getInstance(context).getReadableDatabase();
		return sdb.rawQuery(sql, selectionArgs);
	}
	
	public static Cursor query(Context context, 
			String table, 
			String[] columns, 
			String selection, 
			String[] selectionArgs, 
			String groupBy, 
			String having, 
			String orderBy){
		SQLiteDatabase sdb = DbOpenHelper.getInstance(context).getReadableDatabase();
		return sdb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public void closeDB() {
		if (instance != null) {
			try {
				 // Opens the database if it is not already open, then closes it. Any error is
				 // printed, and the helper is dropped anyway.
				 SQLiteDatabase db = instance.getWritableDatabase();
				 db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
