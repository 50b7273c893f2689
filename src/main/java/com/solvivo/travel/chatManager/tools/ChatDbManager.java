package com.solvivo.travel.chatManager.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.db.DBHelper;
import com.solvivo.travel.entity.ContactHouse;
import com.solvivo.travel.entity.MessageList;
import com.solvivo.travel.entity.Notifi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton over three tables: "chat" holds every message, "chat_trust" holds one row per user_key
 * as the recent-contact list, and "notice" holds notifications.
 */
public class ChatDbManager {

	private DBHelper dbHelper;
	private SQLiteDatabase mDBManager;
	Context mContext;
	SharedPreferences preferences;
	public static final String tableName = "chat";
	public static final String tableName1 = "chat_trust";
	public static final String tableName2 = "notice";

	public static final int PAGE_SIZE = 20;
	private static ChatDbManager chatDbManager;

	/**
	 * The DBHelper gets the application context, but mContext keeps the caller's context for
	 * setChatTime. A failure to open here is swallowed, and open() tries again on the next call.
	 */
	private ChatDbManager(Context context) {
		this.mContext = context;
		dbHelper = new DBHelper(context.getApplicationContext());
		try {
			if (mDBManager == null || !mDBManager.isOpen()) {
				synchronized (UtilsVar.chatObj) {
					mDBManager = dbHelper.getWritableDatabase();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The first caller's context is the one kept for the life of the singleton.
	 */
	public synchronized static ChatDbManager getInstance(Context context) {
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(context);
		}
		return chatDbManager;
	}

	/**
	 * Reopens the shared connection whenever it is null or closed, so it is safe to call before
	 * every query.
	 */
	public SQLiteDatabase open() {
		if (mDBManager == null || !mDBManager.isOpen()) {
			synchronized (UtilsVar.chatObj) {
				mDBManager = dbHelper.getWritableDatabase();
			}
		}
		return mDBManager;
	}

	/**
	 * Closes the shared connection; the next call to open() reopens it.
	 */
	public void close() {
		if (mDBManager != null && mDBManager.isOpen()) {
			mDBManager.close();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mDBManager != null && mDBManager.isOpen()) {
			mDBManager.close();
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param chat
	 */
	public void insert(Chat chat) {
		setChatTime();
		add(tableName, chat);
		// 更新最近联系人t表
		int nc = 0;
		try {
			// The unread count must be read before deleteContact below removes the old contact
			// row, or it would always restart from 0. Example: the old row has state '1', isComMsg
			// 1 and newcount 3, so an unread incoming chat gets newcount 4.
			nc = getNewCount(chat.user_key);
			// State "1" marks a message unread; updateState later writes '0'. The new count goes
			// only into the chat_trust row, because the chat row was already written above with
			// the newcount the caller passed in.
			if ("1".equals(chat.state)) {
				chat.newcount = nc + 1;
			} else {
				chat.newcount = 0;
			}
		} catch (Exception e) {
		}

		// Holds the monitor of this Chat instance only, not of the table.
		synchronized (chat) {
			// Deleting and then re-adding keeps one chat_trust row per user_key, and gives it the
			// newest _id so "order by _id desc" lists the latest conversation first.
			deleteContact(chat.user_key);
		}

		add(tableName1, chat);
	}

	public long insertChat(Chat chat) {
		setChatTime();
		long _id = addChat(tableName, chat);
		// 更新最近联系人t表
		int nc = 0;
		try {
			// Same order as insert(): read the count, delete the old contact row, then add the new
			// one.
			nc = getNewCount(chat.user_key);
			if ("1".equals(chat.state)) {
				chat.newcount = nc + 1;
			} else {
				chat.newcount = 0;
			}
		} catch (Exception e) {
		}

		synchronized (chat) {
			deleteContact(chat.user_key);
		}

		addChat(tableName1, chat);
		return _id;
	}

	/**
	 * Duplicate check by messageid. A query error counts as not existing.
	 */
	public boolean IsExists(Chat chat) {
		int n = 0;
		String sql = "select count(*) from chat where messageid=?";
		Cursor cursor = null;
		try {
			cursor = open().rawQuery(sql, new String[] { chat.messageid });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n > 0;
	}

	/**
	 * The computed count is only written into chat.newcount; no table row is updated here.
	 */
	public void insertNotice(Chat chat) {
		addNotice(tableName2, chat);

		int nc = 0;
		try {
			nc = getNewCount(chat.user_key);
			if ("1".equals(chat.state)) {
				chat.newcount = nc + 1;
			} else {
				chat.newcount = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on a new thread, so the timestamp may be saved after this method returns. clear()
	 * removes every other key in the "chat_time_last" preferences first.
	 */
	private void setChatTime() {
		new Thread(new Runnable() {
			public void run() {
				preferences = mContext.getSharedPreferences("chat_time_last",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.clear();
				long chat_time_last = System.currentTimeMillis();
				edit.putLong("chat_time_last", chat_time_last);
				edit.commit();
			}
		}).start();
	}

	/**
	 * 插入数据库
	 * 
	 * @param table
	 * @param chat
	 */
	private long addChat(String table, Chat chat) {
		open();
		ContentValues values = new ContentValues();
		values.put("command", chat.command);
		values.put("messageid", chat.messageid);
		values.put("form", chat.form);
		values.put("sendto", chat.sendto);
		values.put("message", chat.message);
		values.put("messagetime", chat.messagetime);
		values.put("datetime", chat.datetime);
		values.put("type", chat.type);

		values.put("clienttype", chat.clienttype);
		values.put("sendtime", chat.sendtime);
		values.put("state", chat.state);
		values.put("isComMsg", chat.isComMsg);
		values.put("newcount", chat.newcount);
		values.put("username", chat.username);
		values.put("tousername", chat.tousername);

		values.put("user_key", chat.user_key);
		values.put("houseid", chat.houseid);
		values.put("agentname", chat.agentname);
		values.put("agentId", chat.agentId);
		values.put("agentcity", chat.agentcity);
		values.put("falg", chat.falg);
		values.put("messagekey", chat.messagekey);
		values.put("messagetype", chat.messagetype);

		values.put("dataname", chat.dataname);
		values.put("videoinfo", chat.videoInfo);
		values.put("ficon", chat.ficon);
		values.put("housetitle", chat.housetitle);
		values.put("housecity", chat.housecity);
		values.put("msgPageName", chat.msgPageName);
		values.put("msgContent", chat.msgContent);
		long row = mDBManager.insert(table, null, values);
		return row;
	}

	private void add(String table, Chat chat) {
		try {
			open();
			mDBManager
					.execSQL(
							"INSERT INTO "
									+ table
									+ "(command,messageid,form,sendto,message,messagetime,datetime,type,clienttype,sendtime,state,isComMsg,newcount,username,tousername,user_key,houseid,agentname,agentId,agentcity,falg,messagekey,messagetype,dataname,videoinfo,ficon,housetitle,housecity,msgPageName,msgContent) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { chat.command, chat.messageid,
									chat.form, chat.sendto, chat.message,
									chat.messagetime, chat.datetime, chat.type,
									chat.clienttype, chat.sendtime, chat.state,
									chat.isComMsg, chat.newcount,
									chat.username, chat.tousername,
									chat.user_key, chat.houseid,
									chat.agentname, chat.agentId,
									chat.agentcity, chat.falg,
									chat.messagekey, chat.messagetype,
									chat.dataname, chat.videoInfo, chat.ficon,
									chat.housetitle, chat.housecity,
									chat.msgPageName, chat.msgContent});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * messageid is stored as nid and purpose as type, and every new notice starts with isread 0
	 * (unread).
	 */
	private void addNotice(String table, Chat chat) {
		try {
			open();
			mDBManager.execSQL("INSERT INTO " + table
					+ "(nid,form,sendto,message,messagetime,type,orderid,houseid,isread,typename) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[] {
					chat.messageid, chat.form, chat.sendto, chat.message,
					chat.messagetime, chat.purpose, chat.orderid, chat.houseid,
					0, chat.typename });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除消息列表信息
	 * 
	 * @param _id
	 */
	public void deleteNotice(String _id) {
		open();
		try {
			mDBManager.execSQL("DELETE FROM " + tableName2 + " WHERE _id=?",
					new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setIsRead(String _id) {
		open();
		try {
			mDBManager.execSQL("update " + tableName2
					+ " set isread=1 WHERE _id=?", new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新前5个联系人
	 * 
	 * @param user_key
	 * @return
	 */
	public ArrayList<Chat> getDistinctUser(String user_key) {
		String sql = "select * from " + tableName1 + " where "
				+ " user_key<>?" + " order by _id desc"
				+ " limit " + 5 + " offset 0";
		// String.valueOf makes a null user_key the text "null", so a null key excludes no real
		// row.
		return getList(sql, new String[] { String.valueOf(user_key) });
	}

	/**
	 * 设置未读信息为已读信息---根据最近联系人
	 */
	public void updateState(String key) {
		updateState(key, tableName);
		updateState(key, tableName1);

	}

	/**
	 * 设置未读信息为已读信息---根据最近联系人
	 */
	private void updateState(String key, String table) {
		// Only received messages (isComMsg=1) are marked read; messages sent by the user keep
		// their state.
		String sql = "update " + table
				+ " set state='0',newcount=0 where user_key=? "
				+ " and isComMsg=1";
		try {
			open();
			mDBManager.execSQL(sql, new Object[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same _id number is matched separately in chat and chat_trust; each table assigns its own
	 * _id values.
	 */
	public void updateColum(long _id, String colum, String columvalue) {
		updateColum(tableName, _id, colum, columvalue);
		updateColum(tableName1, _id, colum, columvalue);
	}

	public void updateColum(long _id, String colum, String columvalue,
			int tableInt) {
		// tableInt 1 means chat, 2 means chat_trust, and any other value updates both tables.
		switch (tableInt) {
		case 1:
			updateColum(tableName, _id, colum, columvalue);
			break;
		case 2:
			updateColum(tableName1, _id, colum, columvalue);
			break;

		default:
			updateColum(tableName, _id, colum, columvalue);
			updateColum(tableName1, _id, colum, columvalue);
			break;
		}
	}

	public void updateColum(String table, long _id, String colum,
			String columvalue) {
		// Only the value and the _id are bound. colum is spliced into the SQL text, so it must be
		// a real column name.
		String sql = "update " + table + " set " + colum + "=?"
				+ " where _id=?";
		try {
			open();
			// String.valueOf turns a null value into the text "null", not SQL NULL.
			mDBManager.execSQL(sql, new Object[] { String.valueOf(columvalue), _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateColum(String table, String messageKey, String colum,
			String columvalue) {
		String sql = "update " + table + " set " + colum + "=?"
				+ " where messagekey=?";
		try {
			open();
			mDBManager.execSQL(sql, new Object[] { String.valueOf(columvalue), messageKey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateColum(String messageKey, String colum, String columvalue,
			int tableInt) {
		switch (tableInt) {
		case 1:
			updateColum(tableName, messageKey, colum, columvalue);
			break;
		case 2:
			updateColum(tableName1, messageKey, colum, columvalue);
			break;

		default:
			updateColum(tableName, messageKey, colum, columvalue);
			updateColum(tableName1, messageKey, colum, columvalue);
			break;
		}
	}

	/**
	 * 更新column列 根据where
	 * 
	 * @param table
	 * @param colum
	 * @param columvalue
	 * @param where
	 * @param whereValue
	 */
	public void updateColum(String table, String colum, String columvalue,
			String where, String whereValue) {
		// Both colum and where are spliced into the SQL as column names; only columvalue and
		// whereValue are bound.
		String sql = "update " + table + " set " + colum + "=?"
				+ " where " + where + "=?";
		try {
			open();
			mDBManager.execSQL(sql, new Object[] { String.valueOf(columvalue), whereValue });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateColum(String colum, String columvalue, String where,
			String whereValue, int tableInt) {
		switch (tableInt) {
		case 1:
			updateColum(tableName, colum, columvalue, where, whereValue);
			break;
		case 2:
			updateColum(tableName1, colum, columvalue, where, whereValue);
			break;

		default:
			updateColum(tableName, colum, columvalue, where, whereValue);
			updateColum(tableName1, colum, columvalue, where, whereValue);
			break;
		}
	}

	/**
	 * 根据imgPath获取消息
	 * 
	 * @return
	 */
	public Chat getChatMessage(String imgPath) {
		String sql = "select * from " + tableName + " where imgPath=?";
		ArrayList<Chat> chatList = getList(sql, new String[] { String.valueOf(imgPath) });
		if (chatList.size() > 0) {
			return chatList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 根据command获取消息
	 * 
	 * @return
	 */
	public List<Chat> getCommandChatMessage(String command, String userkey) {
		String sql = "select * from " + tableName + " where command=?"
				+ " and user_key=?" + " order by _id";
		ArrayList<Chat> chatList = getList(sql,
				new String[] { String.valueOf(command), String.valueOf(userkey) });
		// Returns null, not an empty list, when nothing matches.
		if (chatList.size() > 0) {
			return chatList;
		} else {
			return null;
		}
	}

	/**
	 * 更新消息发送成功
	 * 
	 * @param messagekey
	 */
	public void updateSendSecess(String messagekey) {
		// falg "1" means sent, "2" means failed, and isRunSend treats "0" as still sending.
		upddateSendState(messagekey, "1");
	}

	/**
	 * 发送失败
	 * 
	 * @param messagekey
	 */
	public void updateSendFail(String messagekey) {
		upddateSendState(messagekey, "2");
	}

	/**
	 * 发送状态
	 * 
	 * @param messagekey
	 */
	public void upddateSendState(String messagekey, String falg) {
		String sql = "update " + tableName + " set falg=? where messagekey=?";
		try {
			SQLiteDatabase db = open();
			db.execSQL(sql, new Object[] { falg, messagekey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否正在发送中
	 * 
	 * @param messagekey
	 * @return
	 */
	private boolean isRunSend(String messagekey) {
		int n = 0;
		String sql = "select count(*) from " + tableName
				+ " where messagekey=?  and falg=?";
		Cursor cursor = null;
		try {
			// Only the chat table is checked, not chat_trust.
			cursor = open().rawQuery(sql, new String[] { messagekey, "0" });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n > 0;

	}

	/**
	 * 判断是否发送失败
	 * 
	 * @param messagekey
	 * @return
	 */
	public boolean isFail(String messagekey) {
		// Has a side effect: a message still at falg "0" is marked failed ("2") before true is
		// returned.
		boolean isF = isRunSend(messagekey);
		if (isF) {
			updateSendFail(messagekey);
		}
		return isF;

	}

	public void updateLiuyan(long _id) {
		updateLiuyan(_id, tableName);
		updateLiuyan(_id, tableName1);
	}

	/**
	 * 设置留言为已读信息
	 */
	public void updateLiuyan(long _id, String tableName) {
		// The tableName parameter hides the field of the same name.
		String sql = "update " + tableName
				+ " set state='0',newcount=0 where _id=?";
		try {
			open();
			mDBManager.execSQL(sql, new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有的未读信息的数量
	 * 
	 * @return
	 */
	public Integer getAllNewCount() {
		int n = 0;
		String sql = "select count(1) from " + tableName + " where "
				+ " state=? and isComMsg=1 and command=? ";
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			// The command column is compared with the text "chat", which is the table-name
			// constant.
			cursor = db.rawQuery(sql, new String[] { "1", tableName });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	public Integer getUserAllNewCount(String UID) {
		int n = 0;
		String sql = "select count(1) from " + tableName + " where "
				+ " state=? and isComMsg=1 and (" + "form=? or sendto=?) ";
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "1", UID, UID });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	/**
	 * 获得未读通知数量
	 * 
	 * @return
	 */
	public Integer getAllNewNoticeCount() {
		int n = 0;
		String sql = "select count(1) from " + tableName2 + " where "
				+ " isread=? ";
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "0" });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	public Integer getUserAllNewNoticeCount(String UID) {
		int n = 0;
		String sql = "select count(1) from " + tableName2 + " where "
				+ " isread=? and (" + "form=? or sendto=?) ";
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "0", UID, UID });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	public Integer getCountNewContact() {
		int n = 0;
		String sql = "select count(1) from " + tableName1 + " where "
				+ " state=?  and command=? ";
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "1", tableName });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	/**
	 * 根据user_key获取未读消息的数量
	 * 
	 * @return
	 */
	public Integer getNewCount(String user_key) {
		int n = 0;
		// Returns the newcount of the first matching contact row. It returns 0 when there is no
		// row, when that contact is already read (state '0'), or on error.
		String sql = "select newcount from " + tableName1 + " where "
				+ "user_key=? and state=? and isComMsg=1 ";
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { user_key, "1" });
			if (cursor.moveToFirst()) {
				n = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	/**
	 * 根据user_key获取未读信息
	 * 
	 * @return
	 */
	public ArrayList<Chat> getNewMessage(String user_key) {
		String sql = "select * from " + tableName + " where " + "state='1' "
				+ " and " + "user_key=?" + " order by _id asc";
		return getList(sql, new String[] { String.valueOf(user_key) });
	}

	/**
	 * 获取会话记录
	 */
	public ArrayList<Chat> getChatList(String userkey, long _id) {
		// Pages backwards: the inner query takes the PAGE_SIZE newest rows with _id below the
		// given one, and the outer query puts them back in ascending order. Example: _id 100 with
		// 20 rows per page returns 80..99, oldest first.
		String sql = "select * from " + " (select * from " + tableName
				+ " where " + " user_key=? and " + "_id<" + _id
				+ " order by _id desc" + " limit " + PAGE_SIZE + " offset 0" + ")"
				+ " order by _id asc";

		ArrayList<Chat> list = getList(sql, new String[] { String.valueOf(userkey) });
		return list;
	}

	/**
	 * 获取所有的最近联系人标hi
	 * 
	 * @param _id
	 * @return
	 */
	public ArrayList<Chat> getAllList(long _id) {
		// Same backward paging as getChatList, but the rows stay newest first.
		String sql = "select * from " + tableName1 + " where " + "_id<" + _id
				+ " order by _id desc" + " limit " + PAGE_SIZE + " offset 0";
		return getList(sql);
	}

	/**
	 * 获取所有的消息通知标hi
	 * 
	 * @return
	 */
	public ArrayList<Chat> getAllNoticeList() {
		String sql = "select * from " + tableName2 + " order by _id desc";
		return getList(sql);
	}

	/**
	 * 获取list 通知表
	 * 
	 * @param sql
	 * @return
	 */
	public ArrayList<Chat> getNoticeList(String sql) {
		// isread is mapped into state and nid into messageid, so notices can reuse the Chat type.
		ArrayList<Chat> list = null;
		Cursor cursor = null;
		open();
		list = new ArrayList<Chat>();
		try {
			cursor = mDBManager.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Chat notifi = new Chat();
					notifi._id = cursor.getInt(cursor.getColumnIndex("_id"));
					notifi.messageid = cursor.getString(cursor
							.getColumnIndex("nid"));
					notifi.form = cursor.getString(cursor
							.getColumnIndex("form"));
					notifi.sendto = cursor.getString(cursor
							.getColumnIndex("sendto"));
					notifi.message = cursor.getString(cursor
							.getColumnIndex("message"));
					notifi.messagetime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					notifi.type = cursor.getString(cursor
							.getColumnIndex("type"));
					notifi.orderid = cursor.getString(cursor
							.getColumnIndex("orderid"));
					notifi.houseid = cursor.getString(cursor
							.getColumnIndex("houseid"));
					notifi.state = cursor.getString(cursor
							.getColumnIndex("isread"));
					list.add(notifi);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 执行sql语句，并返回List类型消息
	 * 
	 * @param sql
	 * @return
	 */
	public ArrayList<Chat> getList(String sql) {
		return getList(sql, null);
	}

	/**
	 * The query must return every column read below. getColumnIndex gives -1 for a missing one,
	 * the read throws, the exception is printed, and only the rows read so far are returned.
	 */
	private ArrayList<Chat> getList(String sql, String[] selectionArgs) {
		ArrayList<Chat> list = null;
		Cursor cursor = null;
		open();
		// The list is created before the query, so callers get an empty list, never null, when the
		// query fails.
		list = new ArrayList<Chat>();
		try {
			cursor = mDBManager.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Chat chat = new Chat();
					chat._id = cursor.getInt(cursor.getColumnIndex("_id"));

					chat.command = cursor.getString(cursor
							.getColumnIndex("command"));
					chat.messageid = cursor.getString(cursor
							.getColumnIndex("messageid"));
					chat.form = cursor.getString(cursor
							.getColumnIndex("form"));
					chat.agentname = cursor.getString(cursor
							.getColumnIndex("agentname"));
					chat.sendto = cursor.getString(cursor
							.getColumnIndex("sendto"));
					chat.message = cursor.getString(cursor
							.getColumnIndex("message"));
					chat.messagetime = cursor.getString(cursor
							.getColumnIndex("messagetime"));

					chat.datetime = cursor.getString(cursor
							.getColumnIndex("datetime"));
					chat.state = cursor.getString(cursor
							.getColumnIndex("state"));
					chat.isComMsg = cursor.getInt(cursor
							.getColumnIndex("isComMsg"));

					chat.newcount = cursor.getInt(cursor
							.getColumnIndex("newcount"));

					chat.user_key = cursor.getString(cursor
							.getColumnIndex("user_key"));
					chat.username = cursor.getString(cursor
							.getColumnIndex("username"));
					chat.tousername = cursor.getString(cursor
							.getColumnIndex("tousername"));

					chat.clienttype = cursor.getString(cursor
							.getColumnIndex("clienttype"));
					chat.type = cursor.getString(cursor
							.getColumnIndex("type"));
					chat.sendtime = cursor.getString(cursor
							.getColumnIndex("sendtime"));

					chat.agentId = cursor.getString(cursor
							.getColumnIndex("agentId"));
					chat.agentcity = cursor.getString(cursor
							.getColumnIndex("agentcity"));
					chat.falg = cursor.getString(cursor
							.getColumnIndex("falg"));
					chat.messagekey = cursor.getString(cursor
							.getColumnIndex("messagekey"));
					chat.messagetype = cursor.getString(cursor
							.getColumnIndex("messagetype"));

					chat.dataname = cursor.getString(cursor
							.getColumnIndex("dataname"));
					chat.videoInfo = cursor.getString(cursor
							.getColumnIndex("videoinfo"));
					chat.ficon = cursor.getString(cursor
							.getColumnIndex("ficon"));
					chat.housetitle = cursor.getString(cursor
							.getColumnIndex("housetitle"));
					chat.housecity = cursor.getString(cursor
							.getColumnIndex("housecity"));

					chat.msgPageName = cursor.getString(cursor
							.getColumnIndex("msgPageName"));
					chat.msgContent = cursor.getString(cursor
							.getColumnIndex("msgContent"));

					list.add(chat);
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the values of column str joined with a trailing comma, for example "a,b,". It
	 * returns null when no row matches. str must be a single column name because it is also used
	 * for getColumnIndex.
	 */
	public <T> String queryString(String tableName, String where, String str) {
		open();
		String sql;
		String chatList = null;
		StringBuffer sb = new StringBuffer();
		boolean isHave = false;
		int n = 0;
		if (Common.isNullOrEmpty(where)) {
			sql = "SELECT " + str + " FROM " + tableName + " ";
		} else {
			sql = "SELECT " + str + " FROM " + tableName + " " + "where "
					+ where;
		}

		UtilLog.e("sql", sql);
		// The query runs outside the try, so a bad where or column throws to the caller.
		Cursor cursor = mDBManager.rawQuery(sql, null);
		n = cursor.getCount();
		try {
			if (n > 0) {
				isHave = true;
			}

			while (cursor.moveToNext()) {
				String value = cursor.getString(cursor.getColumnIndex(str));

				sb.append(value);
				sb.append(",");

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isHave) {
			chatList = sb.toString();
		}
		return chatList;
	}

	public <T> String queryStringForm(String tableName, String where,
			String time) {
		open();
		// where is appended with no keyword, so it must begin with "where" itself or be empty.
		String sql = "select * from " + tableName + " " + where
				+ " order by _id DESC";
		UtilLog.i("sql", sql);
		List<Chat> lists = getList(sql);
		if (lists.size() < 0) {
			return null;
		} else {
			StringBuffer buffer = new StringBuffer();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date1 = null;
			try {
				long time1 = 0;
				long time2 = 0;
				// time and each messagetime must match "yyyy-MM-dd HH:mm:ss". A parse failure
				// stops the loop and returns the senders collected so far.
				date1 = sdf.parse(time);
				for (Chat chat : lists) {
					Date date2 = sdf.parse(chat.messagetime);
					time1 = date1.getTime();
					time2 = date2.getTime();
					// Only messages strictly newer than time add their sender, and a sender
					// repeats once per message. The result ends with a comma, or is "" when none
					// qualify.
					if (time1 < time2) {
						buffer.append(chat.form);
						buffer.append(",");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = buffer.toString();
			return result;
		}

	}

	/**
	 * 删除最近联系人中的一条
	 */
	public void deleteContact(String user_key) {
		open();
		try {
			mDBManager.execSQL("DELETE FROM " + tableName1
					+ " WHERE user_key=?", new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteUserChat(String user_key, String tableName) {
		open();
		try {
			mDBManager.execSQL("DELETE FROM " + tableName + " WHERE user_key=?",
					new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the conversation from both the message table and the contact list.
	 */
	public void deleteUserChat(String user_key) {
		deleteUserChat(user_key, tableName);
		deleteUserChat(user_key, tableName1);
	}

	/**
	 * 删除聊天中的一条
	 * 
	 * @param messagekey
	 */
	public void deleteChat(String messagekey) {
		deleteChat(messagekey, tableName);
		deleteChat(messagekey, tableName1);
	}

	/**
	 * Deletes from chat only; the contact row in chat_trust is left as it is.
	 */
	public void deleteChat(Integer id) {
		open();
		try {
			mDBManager.execSQL("DELETE FROM " + tableName + " WHERE _id=? ",
					new Object[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteChat(String messagekey, String tableName) {
		open();
		try {
			mDBManager.execSQL("DELETE FROM " + tableName
					+ " WHERE messagekey=? ", new Object[] { messagekey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除最近联系人中的一条
	 */
	public void deleteChatContact(long _id) {
		open();
		try {
			mDBManager.execSQL("DELETE FROM " + tableName1 + " WHERE _id=? ",
					new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 604800000 ms is 7 × 24 × 3600 × 1000, one week. The filter compares text, so messagetime
	 * must share a sortable format with the date string.
	 */
	public long getCountContact() {
		open();
		Cursor cursor = null;
		long n = 0;
		// one week in milliseconds
		long time = 604800000;

		String date = Tools.getDateNoHMS(System.currentTimeMillis()-time);
		UtilLog.e("chatdb", "currentDate=" +"select count(1) from "
				+ tableName1 + " where messagetime>='" + date
				+ "'");
		try {
			cursor = mDBManager.rawQuery("select count(1) from " + tableName1
					+ " where messagetime>='" + date + "'" + "", new String[] {
					 });
			if (cursor.moveToFirst()) {
				n = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;
	}

	/**
	 * Counts every unread row in chat, sent or received, unlike getAllNewCount.
	 */
	public long getALLNewCountContact() {
		open();
		Cursor cursor = null;
		long n = 0;
		try {
			cursor = mDBManager.rawQuery("select count(1) from " + tableName
					+ " where " + "state=?", new String[] { "1" });
			if (cursor.moveToFirst()) {
				n = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return n;

	}

	/**
	 * 获取所有的消息通知
	 * 
	 * @param _id
	 * @param UID
	 * @return
	 */
	public List<Notifi> getAllNoticeList(long _id, String UID) {
		open();
		// Only notices addressed to UID, newest first, PAGE_SIZE per page below the given _id.
		String sql = "select * from " + tableName2 + " where sendto=?"
				+ " and _id<" + _id + " order by _id desc" + " limit "
				+ PAGE_SIZE + " offset 0";
		Cursor cursor = null;
		List<Notifi> list = null;
		try {
			list = new ArrayList<Notifi>();
			cursor = mDBManager.rawQuery(sql, new String[] { String.valueOf(UID) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Notifi notifi = new Notifi();
					notifi.nid = cursor.getString(cursor
							.getColumnIndex("_id"));				
					notifi.housetitle = cursor.getString(cursor
							.getColumnIndex("message"));
					notifi.ctime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					notifi.ntype = cursor.getString(cursor
							.getColumnIndex("type"));
					notifi.typename = cursor.getString(cursor
							.getColumnIndex("typename"));						
					notifi.orderid = cursor.getString(cursor
							.getColumnIndex("orderid"));
					notifi.sendto = cursor.getString(cursor
							.getColumnIndex("sendto"));
					notifi.houseid = cursor.getString(cursor
							.getColumnIndex("houseid"));
					notifi.isread = cursor.getString(cursor
							.getColumnIndex("isread"));				
					list.add(notifi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取所有的留言(朋友圈信息)
	 * 
	 * @param _id
	 * @param UID
	 * @return
	 */
	public List<MessageList> getAllMessageList(long _id, String UID) {
		open();
		// Takes rows UID sent (form, isComMsg '0') or received (sendto, isComMsg '1'), paged
		// backwards from _id like the other list queries.
		String sql = "select * from "
				+ tableName1
				+ " where (("
				+ "form=?"
				+ " and isComMsg='0') or (sendto=?"
				+ " and isComMsg='1'))"
				+ " and _id<" + _id + " order by _id desc" + " limit " + PAGE_SIZE
				+ " offset 0";
		Cursor cursor = null;
		List<MessageList> list = null;
		try {
			list = new ArrayList<MessageList>();
			cursor = mDBManager.rawQuery(sql,
					new String[] { String.valueOf(UID), String.valueOf(UID) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MessageList chat = new MessageList();
					chat._id =(cursor.getString(cursor
							.getColumnIndex("_id")));
					// 头像的图片地址
					chat.ficon = cursor.getString(cursor
							.getColumnIndex("ficon"));
					chat.newcount = cursor.getString(cursor
							.getColumnIndex("newcount"));
					// 发送信息人用户名
					chat.fromusername = cursor.getString(cursor
							.getColumnIndex("username"));
					// 对方用户名
					chat.tousername = cursor.getString(cursor
							.getColumnIndex("tousername"));
					chat.ctime = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					chat.content = cursor.getString(cursor
							.getColumnIndex("message"));
					chat.houseid = cursor.getString(cursor
							.getColumnIndex("houseid"));
					chat.fromuid = cursor.getString(cursor
							.getColumnIndex("form"));
					chat.touid = cursor
							.getString(cursor.getColumnIndex("sendto"));
					chat.command = cursor.getString(cursor
							.getColumnIndex("command"));
					chat.isComMsg = cursor.getString(cursor
							.getColumnIndex("isComMsg"));
					chat.userKey = cursor.getString(cursor
							.getColumnIndex("user_key"));

					list.add(chat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取所有的最近联系人(好友)
	 * 
	 * @param _id
	 * @return
	 */
	public List<ContactHouse> getAllContactHouse(long _id) {
		// chat_trust columns are reused here to hold house-contact fields, as the per-field
		// comments list. The rows share the table with chat contacts and are not filtered apart.
		open();
		String sql = "select * from " + tableName1 + " where " + "_id<" + _id
				+ " order by _id desc" + " limit " + PAGE_SIZE + " offset 0";
		Cursor cursor = null;
		List<ContactHouse> list = null;
		try {
			list = new ArrayList<ContactHouse>();
			cursor = mDBManager.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContactHouse chat = new ContactHouse();
					chat._id = cursor.getString(cursor
							.getColumnIndex("_id"));
					//command中间存放的是 房源id
					chat.houseid = cursor
							.getString(cursor.getColumnIndex("command"));
					//messageid 存放的是房源 名称
					chat.title = cursor.getString(cursor
							.getColumnIndex("messageid"));
					//form 中存放的是 projcode
					chat.projcode = cursor
							.getString(cursor.getColumnIndex("form"));
					//sendto 存放的是联系人id
					chat.contact_name = cursor.getString(cursor
							.getColumnIndex("sendto"));
					// message中存放的是介绍
					chat.time = cursor.getString(cursor
							.getColumnIndex("message"));
					//messagetime 中存放的电话
					chat.phone = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					//datetime 中存放的是 发送私聊信息
					chat.issms = cursor.getString(cursor
							.getColumnIndex("datetime"));
					//存放的是 是否发送聊天信息
					chat.istel = cursor.getString(cursor
							.getColumnIndex("state"));
					//isComMsg 这里暂用来存放 共通职业id
					chat.smsbody = String.valueOf(cursor.getInt(cursor
							.getColumnIndex("isComMsg")));
					//type存放的是房源类型
					chat.type = cursor.getString(cursor
							.getColumnIndex("type"));
					//newcount用来存放城市ID
					chat.city = cursor.getString(cursor
							.getColumnIndex("newcount"));
					// 用来存放坐标 GoogleX
					chat.x = cursor.getString(cursor
							.getColumnIndex("user_key"));
					// 用来存放坐标 GoogleY
					chat.y = cursor.getString(cursor
							.getColumnIndex("username"));
					// 用来存放price
					chat.price = cursor.getString(cursor
							.getColumnIndex("tousername"));
					// 用来存放district
					chat.district = cursor.getString(cursor
							.getColumnIndex("clienttype"));
					//agentname存放的是目的地
					chat.purpose = cursor.getString(cursor
							.getColumnIndex("agentname"));
					//存放的是comarea
		           chat.comarea=cursor.getString(cursor
							.getColumnIndex("agentId"));
					// 存放的是floor
		           chat.floor=cursor.getString(cursor
							.getColumnIndex("agentcity"));
					// 存放的是room
		           chat.room= cursor.getString(cursor
							.getColumnIndex("ficon"));

					list.add(chat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	
	/**
	 * 获取所有的最近联系人(好友)
	 * 
	 * @param _id
	 * @return
	 */
	public List<ContactHouse> getAllContactHouseRecently(long _id) {
		open();
		// one week in milliseconds
		long time = 604800000;
		// Same one-week cutoff as getCountContact, added on top of the _id paging.
		String date = Tools.getDateNoHMS(System.currentTimeMillis()-time);
		String sql = "select * from " + tableName1 + " where " + "_id<" + _id
				+ " and messagetime>='" + date+ "'" +" order by _id desc" + " limit " + PAGE_SIZE + " offset 0";
		Cursor cursor = null;
		List<ContactHouse> list = null;
		try {
			list = new ArrayList<ContactHouse>();
			cursor = mDBManager.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContactHouse chat = new ContactHouse();
					chat._id = cursor.getString(cursor
							.getColumnIndex("_id"));
					//command中间存放的是 房源id
					chat.houseid = cursor
							.getString(cursor.getColumnIndex("command"));
					//messageid 存放的是房源 名称
					chat.title = cursor.getString(cursor
							.getColumnIndex("messageid"));
					//form 中存放的是 projcode
					chat.projcode = cursor
							.getString(cursor.getColumnIndex("form"));
					//sendto 存放的是联系人id
					chat.contact_name = cursor.getString(cursor
							.getColumnIndex("sendto"));
					// message中存放的是介绍
					chat.time = cursor.getString(cursor
							.getColumnIndex("message"));
					//messagetime 中存放的电话
					chat.phone = cursor.getString(cursor
							.getColumnIndex("messagetime"));
					//datetime 中存放的是 发送私聊信息
					chat.issms = cursor.getString(cursor
							.getColumnIndex("datetime"));
					//存放的是 是否发送聊天信息
					chat.istel = cursor.getString(cursor
							.getColumnIndex("state"));
					//isComMsg 这里暂用来存放 共通职业id
					chat.smsbody = String.valueOf(cursor.getInt(cursor
							.getColumnIndex("isComMsg")));
					//type存放的是房源类型
					chat.type = cursor.getString(cursor
							.getColumnIndex("type"));
					//newcount用来存放城市ID
					chat.city = cursor.getString(cursor
							.getColumnIndex("newcount"));
					// 用来存放坐标 GoogleX
					chat.x = cursor.getString(cursor
							.getColumnIndex("user_key"));
					// 用来存放坐标 GoogleY
					chat.y = cursor.getString(cursor
							.getColumnIndex("username"));
					// 用来存放price
					chat.price = cursor.getString(cursor
							.getColumnIndex("tousername"));
					// 用来存放district
					chat.district = cursor.getString(cursor
							.getColumnIndex("clienttype"));
					//agentname存放的是目的地
					chat.purpose = cursor.getString(cursor
							.getColumnIndex("agentname"));
					//存放的是comarea
		           chat.comarea=cursor.getString(cursor
							.getColumnIndex("agentId"));
					// 存放的是floor
		           chat.floor=cursor.getString(cursor
							.getColumnIndex("agentcity"));

					list.add(chat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * 查询第一条数据
	 * 
	 * @param where
	 * @return
	 */
	public Chat queryFirst(String where) {
		Chat chat = null;
		String sql = "select * from chat ";
		// A null or empty where, or one that already contains lowercase "where", is appended as
		// is. Anything else gets "where " in front. The check is case-sensitive.
		if (Common.isNullOrEmpty(where)||where.contains("where")) {
			sql = sql + where;
		} else {
			sql = sql + "where " + where;
		}
		sql = sql + " order by _id DESC";
		UtilLog.i("sql", sql);
		// Sorting by _id DESC makes the first row the newest match; null is returned when nothing
		// matches.
		List<Chat> lists = getList(sql);
		if (lists != null && lists.size() > 0) {
			chat = lists.get(0);
		}
		return chat;
	}

}
