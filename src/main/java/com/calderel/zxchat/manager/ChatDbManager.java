/*
 * Stores and queries chat messages in two tables with the same columns: chat keeps every message,
 * and chat_trust keeps the latest row of each session, keyed by user_key, as the session list.
 * insertToIM writes both tables, the update methods keep the two in step by messagekey or
 * user_key, and the read methods turn cursor rows into ZxChat objects through getChat.
 * Session-list queries are limited to the current user by a user_key prefix read from ChatInit on
 * each call. Database errors are printed and swallowed, so callers see empty lists, zeros or no
 * change instead of exceptions.
 */
package com.calderel.zxchat.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的本地存储：chat 表存每条消息，chat_trust 表每个会话（user_key）一行，作为会话列表。
 * 会话只列出当前登录用户的（user_key 以 "<当前IM用户名>_" 开头）。
 */
public class ChatDbManager {

	public static final String tableName = "chat";
	public static final String tableName1 = "chat_trust";
	/**
	 * Page size for both the message history and the session list.
	 */
	public static final int PAGE_SIZE = 20;

	private ChatDatabaseManager mDBManager;

	public ChatDbManager(Context context) {
		// Uses the singleton helper, so every ChatDbManager instance shares one connection.
		mDBManager = ChatDatabaseManager.getInstance(context);
	}

	private SQLiteDatabase open() {
		return mDBManager.open();
	}

	/** 当前用户会话的 user_key 前缀条件，参数见 ownerArgs */
	private static final String OWNER = "substr(user_key,1,length(?))=?";

	private String[] ownerArgs() {
		// Both placeholders of OWNER get the same prefix. For user "u1",
		// substr(user_key,1,length('u1_'))='u1_' keeps "u1_u2chat_" but drops "u10_u2chat_".
		String prefix = ChatInit.getImusername() + "_";
		return new String[] { prefix, prefix };
	}

	/**
	 * 存入一条消息。isInsert 为 true 时写入 chat 表（草稿不写）；insertChatListTable 为 true 时替换该会话在
	 * chat_trust 中的一行，未读消息累加会话的未读数。
	 */
	public synchronized void insertToIM(ZxChat chat, boolean insertChatListTable, boolean isInsert) {
		try {
			// A null isdraft counts as not a draft. The new row id is written back into chat._id.
			if (isInsert && (chat.isdraft == null || chat.isdraft.intValue() == 0)) {
				chat._id = open().insert(tableName, null, getValues(chat));
			}
			if (insertChatListTable) {
				// The old count is read before the old session row is deleted. If the session
				// showed 3 unread and another unread (state "1") message arrives, newcount becomes
				// 4; a message in any other state resets it to 0. The caller's chat object keeps
				// this newcount.
				int nc = getNewCount(chat.user_key);
				if ("1".equals(chat.state)) {
					chat.newcount = nc + 1;
				} else {
					chat.newcount = 0;
				}
				// Deleting and then inserting keeps one chat_trust row per session and gives it a
				// new, higher _id. That moves the session to the top of lists ordered by _id desc.
				deleteListChat(chat.user_key);
				open().insert(tableName1, null, getValues(chat));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys must match the chatColumns list in ChatDatabaseManager. _id is left out, so SQLite
	 * assigns a new one on every insert.
	 */
	private ContentValues getValues(ZxChat chat) {
		ContentValues values = new ContentValues();
		values.put("command", chat.command);
		values.put("messageid", chat.messageid);
		values.put("form", chat.form);
		values.put("sendto", chat.sendto);
		values.put("message", chat.message);
		values.put("messagetime", chat.messagetime);
		values.put("datetime", chat.datetime);
		values.put("type", chat.type);
		values.put("houseid", chat.houseid);
		values.put("clienttype", chat.clienttype);
		values.put("sendtime", chat.sendtime);
		values.put("state", chat.state);
		values.put("typeid", chat.typeid);
		values.put("City", chat.City);
		values.put("isComMsg", chat.isComMsg);
		values.put("newcount", chat.newcount);
		values.put("username", chat.username);
		values.put("tousername", chat.tousername);
		values.put("user_key", chat.user_key);
		values.put("business_id", chat.business_id);
		values.put("housetype", chat.housetype);
		values.put("agentId", chat.agentId);
		values.put("msgContent", chat.msgContent);
		values.put("housetitle", chat.housetitle);
		values.put("purpose", chat.purpose);
		values.put("falg", chat.falg);
		values.put("messagekey", chat.messagekey);
		values.put("messagetype", chat.messagetype);
		values.put("dataname", chat.dataname);
		values.put("videoInfo", chat.videoInfo);
		values.put("callstate", chat.callstate);
		values.put("agentname", chat.agentname);
		values.put("agentcity", chat.agentcity);
		values.put("nickname", chat.nickname);
		values.put("isdraft", chat.isdraft);
		values.put("issort", chat.issort);
		values.put("mallName", chat.mallName);
		return values;
	}

	/**
	 * Reverse of getValues. It reads every column by name, so the query must return all columns,
	 * as the select * queries here do.
	 */
	private ZxChat getChat(Cursor cursor) {
		ZxChat chat = new ZxChat();
		chat._id = cursor.getLong(cursor.getColumnIndex("_id"));
		chat.command = cursor.getString(cursor.getColumnIndex("command"));
		chat.messageid = cursor.getString(cursor.getColumnIndex("messageid"));
		chat.form = cursor.getString(cursor.getColumnIndex("form"));
		chat.sendto = cursor.getString(cursor.getColumnIndex("sendto"));
		chat.message = cursor.getString(cursor.getColumnIndex("message"));
		chat.messagetime = cursor.getString(cursor.getColumnIndex("messagetime"));
		chat.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
		chat.type = cursor.getString(cursor.getColumnIndex("type"));
		chat.houseid = cursor.getString(cursor.getColumnIndex("houseid"));
		chat.clienttype = cursor.getString(cursor.getColumnIndex("clienttype"));
		chat.sendtime = cursor.getString(cursor.getColumnIndex("sendtime"));
		chat.state = cursor.getString(cursor.getColumnIndex("state"));
		chat.typeid = cursor.getString(cursor.getColumnIndex("typeid"));
		chat.City = cursor.getString(cursor.getColumnIndex("City"));
		chat.isComMsg = cursor.getInt(cursor.getColumnIndex("isComMsg"));
		chat.newcount = cursor.getInt(cursor.getColumnIndex("newcount"));
		chat.username = cursor.getString(cursor.getColumnIndex("username"));
		chat.tousername = cursor.getString(cursor.getColumnIndex("tousername"));
		chat.user_key = cursor.getString(cursor.getColumnIndex("user_key"));
		chat.business_id = cursor.getString(cursor.getColumnIndex("business_id"));
		chat.housetype = cursor.getString(cursor.getColumnIndex("housetype"));
		chat.agentId = cursor.getString(cursor.getColumnIndex("agentId"));
		chat.msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
		chat.housetitle = cursor.getString(cursor.getColumnIndex("housetitle"));
		chat.purpose = cursor.getString(cursor.getColumnIndex("purpose"));
		chat.falg = cursor.getString(cursor.getColumnIndex("falg"));
		chat.messagekey = cursor.getString(cursor.getColumnIndex("messagekey"));
		chat.messagetype = cursor.getString(cursor.getColumnIndex("messagetype"));
		chat.dataname = cursor.getString(cursor.getColumnIndex("dataname"));
		chat.videoInfo = cursor.getString(cursor.getColumnIndex("videoInfo"));
		chat.callstate = cursor.getString(cursor.getColumnIndex("callstate"));
		chat.agentname = cursor.getString(cursor.getColumnIndex("agentname"));
		chat.agentcity = cursor.getString(cursor.getColumnIndex("agentcity"));
		chat.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
		chat.isdraft = cursor.getInt(cursor.getColumnIndex("isdraft"));
		chat.issort = cursor.getInt(cursor.getColumnIndex("issort"));
		chat.mallName = cursor.getString(cursor.getColumnIndex("mallName"));
		return chat;
	}

	/**
	 * 查询出错时返回已读到的行，不返回 null
	 */
	private synchronized ArrayList<ZxChat> getList(String sql, String[] args) {
		// Synchronized like the writers, so reads and writes through the same instance do not
		// interleave.
		ArrayList<ZxChat> list = new ArrayList<ZxChat>();
		Cursor cursor = null;
		try {
			cursor = open().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(getChat(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * 该会话的未读数；会话已读或不存在时为 0
	 */
	private int getNewCount(String user_key) {
		int n = 0;
		Cursor cursor = null;
		try {
			// Only an unread (state "1") and incoming (isComMsg=1) session row returns its count;
			// any other row gives 0.
			cursor = open().rawQuery("select newcount from " + tableName1
					+ " where user_key=? and state=? and isComMsg=1", new String[] { user_key, "1" });
			if (cursor.moveToFirst())
				n = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return n;
	}

	/**
	 * 最近收到的 10 条消息，供服务去重
	 */
	public List<ZxChat> getLeate10() {
		// Reads across all users' messages, since no user_key filter is applied. Rows with a null
		// or empty messageid are skipped.
		return getList("select * from " + tableName + " where messageid is not null and messageid<>''"
				+ " order by _id desc limit 10", null);
	}

	/**
	 * falg codes used in this class: "0" still sending, "1" sent, "2" failed.
	 */
	public void updateSendSecess(String messagekey) {
		updateColum(messagekey, "falg", "1");
	}

	public void updateSendFail(String messagekey) {
		updateColum(messagekey, "falg", "2");
	}

	/**
	 * 是否发送失败：仍在发送中（falg 为 "0"）的消息记为失败（"2"）；已失败的也返回 true
	 */
	public synchronized boolean isFail(String messagekey) {
		String falg = null;
		Cursor cursor = null;
		try {
			cursor = open().rawQuery("select falg from " + tableName + " where messagekey=?",
					new String[] { messagekey });
			if (cursor.moveToFirst())
				falg = cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// A message still at "0" when checked is marked failed in both tables, so a later check
		// returns true through the "2" branch. An unknown messagekey leaves falg null and returns
		// false.
		if ("0".equals(falg)) {
			updateSendFail(messagekey);
			return true;
		}
		return "2".equals(falg);
	}

	/**
	 * 把会话中收到的消息设为已读
	 */
	public synchronized void updateState(String user_key) {
		try {
			// Both tables are updated, so the message rows and the session row agree. Rows whose
			// isComMsg is not 1 are left unchanged.
			open().execSQL("update " + tableName + " set state='0',newcount=0 where user_key=? and isComMsg=1",
					new Object[] { user_key });
			open().execSQL("update " + tableName1 + " set state='0',newcount=0 where user_key=? and isComMsg=1",
					new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 该会话最新的一条消息
	 */
	public ZxChat getLastMessageByUserKey(ZxChat chat) {
		// String.valueOf turns a null user_key into the text "null", not SQL NULL, so such a call
		// finds only rows whose key is literally that text.
		ArrayList<ZxChat> list = getList("select * from " + tableName + " where user_key=? order by _id desc limit 1",
				new String[] { String.valueOf(chat.user_key) });
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 往前翻页：_id 小于 beforeId 的最新 PAGE_SIZE 条，按时间先后排列
	 */
	public ArrayList<ZxChat> getChatList(String user_key, long beforeId) {
		// The inner query takes the PAGE_SIZE newest rows below beforeId, and the outer query puts
		// them back in ascending order. With beforeId Long.MAX_VALUE the result is the latest 20
		// messages; passing the smallest _id of that page returns the 20 before it.
		return getList("select * from (select * from " + tableName + " where user_key=? and _id<?"
				+ " order by _id desc limit " + PAGE_SIZE + ") order by _id asc",
				new String[] { String.valueOf(user_key), String.valueOf(beforeId) });
	}

	/**
	 * 除当前会话外最近的 5 个会话
	 */
	public ArrayList<ZxChat> getDistinctUser(String user_key) {
		String[] owner = ownerArgs();
		// Most recent sessions by _id, which insertToIM renews on every session insert.
		return getList("select * from " + tableName1 + " where user_key<>? and " + OWNER
				+ " order by _id desc limit 5", new String[] { String.valueOf(user_key), owner[0], owner[1] });
	}

	/**
	 * 会话列表第 page 页（从 0 开始，每页 PAGE_SIZE 个），最新的在前
	 */
	public List<ZxChat> getAllList(int page) {
		String[] owner = ownerArgs();
		// Page 0 gives offset 0 and page 2 gives offset 40. A page past the end returns an empty
		// list.
		return getList("select * from " + tableName1 + " where " + OWNER + " order by _id desc limit "
				+ PAGE_SIZE + " offset " + (page * PAGE_SIZE), owner);
	}

	/**
	 * 删除会话的全部消息和会话行
	 */
	public synchronized void deleteUserChat(String user_key) {
		try {
			// Deletes by user_key alone, with no owner prefix check.
			open().execSQL("DELETE FROM " + tableName + " WHERE user_key=?", new Object[] { user_key });
			open().execSQL("DELETE FROM " + tableName1 + " WHERE user_key=?", new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从会话列表删除，消息保留
	 */
	public synchronized void deleteListChat(String user_key) {
		try {
			open().execSQL("DELETE FROM " + tableName1 + " WHERE user_key=?", new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除会话的草稿行，会话列表重新显示该会话最新的一条消息
	 */
	public synchronized void deleteDraftByKey(String user_key) {
		try {
			// Only a draft session row is removed. If a non-draft session row is still there,
			// nothing is added below.
			open().execSQL("DELETE FROM " + tableName1 + " WHERE user_key=? and isdraft=1", new Object[] { user_key });
			ZxChat chat = new ZxChat();
			chat.user_key = user_key;
			ZxChat last = getLastMessageByUserKey(chat);
			// The newest message is re-inserted as the session row only when no chat_trust row is
			// left, and its unread count is cleared. A session with no messages simply drops off
			// the list.
			if (last != null && getList("select * from " + tableName1 + " where user_key=?",
					new String[] { user_key }).size() == 0) {
				last.newcount = 0;
				open().insert(tableName1, null, getValues(last));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMsgContent(ZxChat chat, String msgContent) {
		updateColum(chat.messagekey, "msgContent", msgContent);
	}

	/**
	 * 按 messagekey 更新一列（chat 和 chat_trust 两个表）；列名只能是表中的列
	 */
	public synchronized void updateColum(String messagekey, String colum, String value) {
		try {
			// colum is placed into the SQL text rather than bound as a parameter. An unknown name
			// makes execSQL fail, and the error is only printed.
			open().execSQL("update " + tableName + " set " + colum + "=? where messagekey=?",
					new Object[] { value, messagekey });
			open().execSQL("update " + tableName1 + " set " + colum + "=? where messagekey=?",
					new Object[] { value, messagekey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前用户所有会话的未读数之和
	 */
	public synchronized long getALLNewCountContact() {
		long n = 0;
		Cursor cursor = null;
		try {
			String[] owner = ownerArgs();
			// Only the current user's unread (state "1") session rows count. For two such rows
			// with counts 2 and 3 the result is 5.
			cursor = open().rawQuery("select sum(newcount) from " + tableName1 + " where state=? and " + OWNER,
					new String[] { "1", owner[0], owner[1] });
			if (cursor.moveToFirst())
				n = cursor.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return n;
	}

	/**
	 * 会话的未读数减去 count（不小于 0），减到 0 时会话设为已读
	 */
	public synchronized void updateNoticeNewCount2(String user_key, int count) {
		try {
			// max(newcount-?,0) stops at zero: newcount 3 minus 5 gives 0, not -2.
			open().execSQL("update " + tableName1 + " set newcount=max(newcount-?,0) where user_key=?",
					new Object[] { count, user_key });
			// Runs after the subtraction, so a session that has just reached 0 is marked read. A
			// session that was already at 0 is also set to read.
			open().execSQL("update " + tableName1 + " set state='0' where user_key=? and newcount=0",
					new Object[] { user_key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
