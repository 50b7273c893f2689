/*
 * Opens Youtx.db at version 40 for DB and DBCountry, which read its Location, YTXCountry and
 * YTXNation tables. onCreate and onUpgrade are empty, so this helper creates and changes no tables
 * itself.
 */
package com.solvivo.travel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.travel.util.UtilLog;

/**
 * 
 * 外部静态数据库(国家、国籍等数据)的帮助类
 * */
public class YoutxDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "Youtx.db"; // 数据库名
	private static final int DB_VERSION = 40;// 数据库版本号

	public YoutxDBHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);
		UtilLog.e("YoutxDBHelper", "创建YoutxDBHelper-外部静态数据库");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
