/*
 * Opens the local database file. When the file is first created, it builds one table that caches
 * templates by template id, image id, name and key-value content.
 */
package com.calrefen.pinhuo.datamanage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库操作类【本地数据】
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private final static int VERSION = 1;

	private final static String DATABASENAME = "calrefen_pinhuo.db";

	public SQLiteHelper(Context context) {
		// A null cursor factory gives the default cursors, and the fixed name and VERSION 1 pick
		// the database file and its schema version.
		super(context, DATABASENAME, null, VERSION);
	}

	// 当数据库创建的时候，执行的方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		//缓存文件模板
		sql = "create table if not exists models";
		sql += "(_id Integer primary key autoincrement,";
		sql += "modelid Integer,imgid Integer,";// 模板id、imgid 图片id
		sql += "modelname text,";// 模板名称
		sql += "modelcontent text)";// 模板内容,键值对
		db.execSQL(sql);
	}

	// 当数据库升级的时候，执行的方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
