/*
 * SQLite helper that creates the chat module's tables and hands out one shared writable
 * connection. getInstance builds a single process-wide helper from the application context, and
 * open reuses its connection until that connection is closed. onCreate builds every table inside
 * one transaction, and onUpgrade runs the same statements. Every statement is CREATE TABLE IF NOT
 * EXISTS, so existing tables and their data are left as they are.
 */
package com.calderel.zxchat.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天模块的本地数据库：联系人、分组、群、群成员、最近联系人、通知，以及消息表 chat 和会话表 chat_trust。
 * 所有表都带 username 列，记录属于哪个登录的 IM 用户。
 */
public class ChatDatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "zxchat.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file.
	 */
	private static final int DB_VERSION = 1;

	private static ChatDatabaseManager mInstance;
	private SQLiteDatabase mDatabase;

	/**
	 * 保存应用的 Context，所有调用者共用一个数据库连接
	 */
	public static synchronized ChatDatabaseManager getInstance(Context context) {
		if (mInstance == null) {
			// The helper keeps the application context, not the caller's. Later calls ignore their
			// context argument.
			mInstance = new ChatDatabaseManager(context.getApplicationContext());
		}
		return mInstance;
	}

	private ChatDatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 连接为空或已关闭时重新打开
	 */
	public synchronized SQLiteDatabase open() {
		// Synchronized so that two threads opening at once get the same connection.
		// getWritableDatabase creates or upgrades the file on first use.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = getWritableDatabase();
		}
		return mDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement fails, setTransactionSuccessful is skipped and endTransaction rolls
		// back, so no partial schema is left.
		db.beginTransaction();
		try {
			// Declared varchar lengths are not enforced, because SQLite treats a declared type
			// only as a column affinity.
			db.execSQL("CREATE TABLE IF NOT EXISTS im_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "name varchar, nickname varchar, potrait varchar, online varchar(4), isDelete varchar(4),"
					+ "Contact_group_id varchar, username varchar, agentid varchar, imusername varchar, usertype varchar,"
					+ "SolvivoId varchar, SolvivoName varchar, LogoUrl varchar, CityName varchar, OrgName varchar,"
					+ "Phone varchar, TrueName varchar, Introduction TEXT, RemarksName varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS im_contact_group (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "name varchar, num_member varchar, username varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS im_chat_group (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "name varchar, potrait varchar, description TEXT, Count varchar, serverid varchar,"
					+ "num_member varchar, username varchar, group_manager varchar, notifyState varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS im_chatgroup_member (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "Contact_id varchar, Chat_group_id varchar, name varchar, nickname varchar, online varchar(4),"
					+ "isDelete varchar(4), company varchar, tel varchar, district varchar, comarea varchar, city varchar,"
					+ "Chat_group_name varchar, Chat_group_potrait varchar, username varchar, joinTime varchar,"
					+ "jobskill varchar, interest varchar, motto varchar, imusername varchar, usertype varchar,"
					+ "SolvivoId varchar, SolvivoName varchar, LogoUrl varchar, CityName varchar, OrgName varchar,"
					+ "Phone varchar, TrueName varchar, Introduction TEXT, RemarksName varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS SolviVoIMTempContact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "contactGroupName varchar, logoUrl varchar, nickName varchar, remark varchar, userName varchar,"
					+ "imuserName varchar)");
			// notifyState and notifyfilestate become 0 when an insert leaves them out.
			db.execSQL("CREATE TABLE IF NOT EXISTS imnotify (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "noticeID varchar, username varchar, notifyState integer default 0,"
					+ "notifyfilestate integer default 0, notifyVoiceLocal varchar)");
			db.execSQL("CREATE TABLE IF NOT EXISTS imnotifyreply (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "noticeID varchar, state integer default 0)");
			// chat 存每条消息，chat_trust 每个会话（user_key）一行
			String chatColumns = "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "command varchar(20), messageid varchar(50), form varchar(50), sendto varchar(50), message TEXT,"
					+ "messagetime varchar(30), datetime varchar(30), type varchar(30), houseid varchar(50),"
					+ "clienttype varchar(30), sendtime varchar(30), state varchar(4) default '0', typeid varchar(20),"
					+ "City varchar, isComMsg integer default 0, newcount integer default 0, username varchar(50),"
					+ "tousername varchar(50), user_key varchar(200), business_id varchar, housetype varchar,"
					+ "agentId varchar(20), msgContent TEXT, housetitle varchar, purpose varchar, falg varchar(4),"
					+ "messagekey varchar(50), messagetype varchar, dataname varchar, videoInfo varchar,"
					+ "callstate varchar, agentname varchar(50), agentcity varchar(20), nickname varchar,"
					+ "isdraft integer default 0, issort integer default 0, mallName varchar)";
			// chat and chat_trust share one column list, so ChatDbManager can write either table
			// from one ContentValues and read either with one cursor mapper.
			db.execSQL("CREATE TABLE IF NOT EXISTS chat " + chatColumns);
			// The table has no unique constraint on user_key. ChatDbManager keeps one row per
			// session by deleting that session's row before inserting a new one.
			db.execSQL("CREATE TABLE IF NOT EXISTS chat_trust " + chatColumns);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because every statement uses IF NOT EXISTS, this adds tables that are missing but adds
		// no new columns to tables that already exist.
		onCreate(db);
	}
}
