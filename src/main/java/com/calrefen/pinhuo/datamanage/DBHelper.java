/*
 * Wraps one writable SQLite database opened when the helper is built. getInstance returns the same
 * helper for as long as the application context stays the same.
 */
package com.calrefen.pinhuo.datamanage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据（SQLiteHelper 的库）的简单读写，每个 Application 一个实例。
 */
public class DBHelper {
	private static DBHelper instance;

	private final Context context;
	private final SQLiteDatabase db;

	private DBHelper(Context context) {
		this.context = context;
		db = new SQLiteHelper(context).getWritableDatabase();
	}

	public static synchronized DBHelper getInstance(Context context) {
		// Compares against the application context, so calls from different activities share one
		// instance; a new helper, and a new database handle, is made only when that context
		// differs.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** 清空表 */
	public void delete(String table) {
		db.delete(table, null, null);
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	/** 有行被改时为 true */
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// db.update returns the number of affected rows, so a where clause that matches nothing
		// gives false.
		return db.update(table, values, whereClause, whereArgs) > 0;
	}
}
