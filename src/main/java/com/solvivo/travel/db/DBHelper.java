/*
 * Opens and versions YoutxData.db, which holds the chat, chat_trust, notice and YTXCountry tables.
 * onCreate builds all four in one transaction. onUpgrade from version 39 rebuilds chat and
 * chat_trust: it renames each table, recreates it through createTables and copies back the columns
 * the old table had. From any other version it drops all four tables and recreates them empty.
 * getColumnNames and ColumnArrayToString supply that copy with its comma-separated column list.
 * getInstance caches one helper built on the application context, though the public constructor
 * can also make others.
 */
package com.solvivo.travel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvivo.travel.util.UtilLog;

/**
 * 创建用户数据库
 * **/

public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper mInstance;
	private static final String DB_NAME = "YoutxData.db"; // 数据库名
	/**
	 * Raising this triggers onUpgrade; unless its switch moves upgradeVersion to the new value,
	 * every table is dropped and its data lost.
	 */
	private static final int DB_VERSION = 40;// 数据库版本号

	public static DBHelper getInstance(Context ctx) {
		if (mInstance == null) {
			// The application context is used so the cached helper does not keep the caller's
			// context alive.
			mInstance = new DBHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	public DBHelper(Context context) {
		
		super(context, DB_NAME, null, DB_VERSION);
		UtilLog.e("DBHelper", "创建DBHelper-用户动态数据库");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All CREATE statements commit together; if one throws, none is kept.
		db.beginTransaction();
		// chat_trust and chat have the same columns, and both must match the definitions in
		// createTables so that upgrades rebuild the same schema.
		String chat_trust_sql = "CREATE TABLE chat_trust "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20),"
				+ "messageid varchar(20), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30)"
				+ ",datetime varchar(30)"
				+ ",type varchar(30)"
				+ ",clienttype varchar(30)"
				+ ",sendtime varchar(30)"
				+ ",state integer default 0"
				+ ",typeid varchar(20)"
				+ ",isComMsg integer default 0"
				+ ",newcount integer default 0"
				+ ",username varchar(20)"
				+ ",tousername varchar(20)"
				+ ",user_key varchar(200)"
				+ ",houseid varchar(20)"
				+ ",agentname varchar(50)"
				+ ",agentId varchar(20)"
				+ ",agentcity varchar(20)"
				+ ",falg varchar(4)"
				+ ",messagekey varchar(50)"
				+ ", messagetype varchar, dataname varchar, videoinfo varchar,ficon varchar, housetitle varchar, housecity varchar, msgPageName varchar, msgContent varchar"
				+ ")";

		String chat_sql = "CREATE TABLE chat "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20),"
				+ "messageid varchar(20), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30)"
				+ ",datetime varchar(30)"
				+ ",type varchar(30)"
				+ ",clienttype varchar(30)"
				+ ",sendtime varchar(30)"
				+ ",state integer default 0"
				+ ",typeid varchar(20)"
				+ ",isComMsg integer default 0"
				+ ",newcount integer default 0"
				+ ",username varchar(20)"
				+ ",tousername varchar(20)"
				+ ",user_key varchar(200)"
				+ ",houseid varchar(20)"
				+ ",agentname varchar(50)"
				+ ",agentId varchar(20)"
				+ ",agentcity varchar(20)"
				+ ",falg varchar(4)"
				+ ",messagekey varchar(50)"
				+ ", messagetype varchar, dataname varchar, videoinfo varchar,ficon varchar, housetitle varchar, housecity varchar, msgPageName varchar, msgContent varchar"
				+ ")";

		String notice_sql = "CREATE TABLE notice "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "nid varchar(20), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30)"
				+ ",type varchar(30)" + ",orderid varchar(30)"
				+ ",houseid varchar(20)" + ",isread integer default 0"
				+ ",typename varchar" + ")";
		
		// Unlike the other three statements, this one uses IF NOT EXISTS, so an existing
		// YTXCountry table does not make onCreate fail.
		String country_sql = "CREATE TABLE IF NOT EXISTS YTXCountry ("+
			                   " CountryID INTEGER"+
                               " ,Name VARCHAR(30) "+ 
                               ",   MobileCode VARCHAR(30), "+
                               "RecNum INTEGER PRIMARY KEY   AUTOINCREMENT NOT NULL);";
	

		try {
			db.execSQL(chat_trust_sql);
			db.execSQL(chat_sql);
			db.execSQL(notice_sql);
			db.execSQL(country_sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String columns = null;
		// Example: upgrading from 39 to 40 runs the copy and sets upgradeVersion to 40, which
		// equals newVersion, so nothing is dropped. Upgrading from 38 hits default and stays at
		// 38, so all four tables are dropped and recreated.
		int upgradeVersion = oldVersion;
		switch (upgradeVersion) {
		case 39:
			// Column names are read before the rename, so the copy lists only columns the old
			// table had; columns new to the schema get their defaults.
			columns = ColumnArrayToString(getColumnNames(db, "chat"));
			String columnsList = ColumnArrayToString(getColumnNames(db, "chat_trust"));
			upgradeTables(db, "chat", columns);
			upgradeTables(db, "chat_trust", columnsList);
			upgradeVersion = 40;
			break;
		default:
			break;
		}	
		if (upgradeVersion != newVersion) {
			db.execSQL("DROP TABLE IF EXISTS chat_trust");
			db.execSQL("DROP TABLE IF EXISTS chat");
			db.execSQL("DROP TABLE IF EXISTS notice");
			db.execSQL("DROP TABLE IF EXISTS YTXCountry");
			onCreate(db);
		}	
	}
	
	/**
	 * Renames the table to tableName_temp, recreates tableName empty, copies the listed columns
	 * across and drops the temp table, all in one transaction. An exception is printed and rolls
	 * these steps back instead of reaching onUpgrade.
	 */
	private void upgradeTables(SQLiteDatabase db, String tableName, String columns) {
		try {
			db.beginTransaction();
			String tempTableName = tableName + "_temp";
			
			String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
			db.execSQL(sql);
			
			// Only the renamed table is missing at this point, so IF NOT EXISTS creates just that
			// one and leaves the others as they are.
			createTables(db);
			
			sql = "INSERT INTO " + tableName + " (" + columns + ") "
				+ " SELECT " + columns + " FROM " + tempTableName;
			db.execSQL(sql);
			
			sql = "DROP TABLE IF EXISTS " + tempTableName;
			db.execSQL(sql);
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Uses the same schema as onCreate but with IF NOT EXISTS on every table, so it can run when
	 * some tables already exist.
	 */
	private void createTables(SQLiteDatabase db) {
		db.beginTransaction();
		String chat_trust_sql = "CREATE TABLE IF NOT EXISTS chat_trust "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
			+ "command varchar(20),"
			+ "messageid varchar(20), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30)"
			+ ",datetime varchar(30)"
			+ ",type varchar(30)"
			+ ",clienttype varchar(30)"
			+ ",sendtime varchar(30)"
			+ ",state integer default 0"
			+ ",typeid varchar(20)"
			+ ",isComMsg integer default 0"
			+ ",newcount integer default 0"
			+ ",username varchar(20)"
			+ ",tousername varchar(20)"
			+ ",user_key varchar(200)"
			+ ",houseid varchar(20)"
			+ ",agentname varchar(50)"
			+ ",agentId varchar(20)"
			+ ",agentcity varchar(20)"	
			+ ",falg varchar(4)"
			+ ",messagekey varchar(50)"
			+ ", messagetype varchar, dataname varchar, videoinfo varchar,ficon varchar, housetitle varchar, housecity varchar, msgPageName varchar, msgContent varchar"
			+ ")";

		String chat_sql = "CREATE TABLE IF NOT EXISTS chat "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "command varchar(20),"
			+ "messageid varchar(20), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30)"
			+ ",datetime varchar(30)"
			+ ",type varchar(30)"
			+ ",clienttype varchar(30)"
			+ ",sendtime varchar(30)"
			+ ",state integer default 0"
			+ ",typeid varchar(20)"
			+ ",isComMsg integer default 0"
			+ ",newcount integer default 0"
			+ ",username varchar(20)"
			+ ",tousername varchar(20)"
			+ ",user_key varchar(200)"
			+ ",houseid varchar(20)"
			+ ",agentname varchar(50)"
			+ ",agentId varchar(20)"
			+ ",agentcity varchar(20)"
			+ ",falg varchar(4)"
			+ ",messagekey varchar(50)"
			+ ", messagetype varchar, dataname varchar, videoinfo varchar,ficon varchar, housetitle varchar, housecity varchar, msgPageName varchar, msgContent varchar"
			+ ")";

		String notice_sql = "CREATE TABLE IF NOT EXISTS notice "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," 
			+ "nid varchar(20), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30)"
			+ ",type varchar(30)" 
			+ ",orderid varchar(30)"
			+ ",houseid varchar(20)" 
			+ ",isread integer default 0"
			+ ",typename varchar" 
			+ ")";
		
		String country_sql = "CREATE TABLE IF NOT EXISTS YTXCountry ("+
                            " CountryID INTEGER"+
                            " ,Name VARCHAR(30) "+ 
                            ",   MobileCode VARCHAR(30), "+
                            "RecNum INTEGER PRIMARY KEY   AUTOINCREMENT NOT NULL);";


		try {
			db.execSQL(chat_trust_sql);
			db.execSQL(chat_sql);
			db.execSQL(notice_sql);
			db.execSQL(country_sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	private String[] getColumnNames(SQLiteDatabase db,String tableName)
	{
		String[] columnNames = null;
		Cursor c = null;
		try
		{
			c = db.rawQuery("PRAGMA table_info(" + tableName+ ")", null);
			if (null != c) 
			{
				int columnIndex = c.getColumnIndex("name");
				if (-1 != columnIndex) 
				{
					int index = 0;
					// The array is sized from the row count. The method returns null if the query
					// throws or has no name field, and an empty array for a table that does not
					// exist.
					columnNames = new String[c.getCount()];
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						columnNames[index] = c.getString(columnIndex);
						index++;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != c) {
				c.close();
			}
		}
		return columnNames;
	}
	
	/**
	 * Joins names with commas: {"_id", "command", "form"} gives "_id,command,form"; an empty array
	 * gives "".
	 */
	private String ColumnArrayToString(String[] columnNames)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnNames.length; i++)
		{
			sb.append(columnNames[i]).append(",");
		}
		// Drops the trailing comma the loop leaves after the last name.
		if (sb.length() > 1)
		{
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
