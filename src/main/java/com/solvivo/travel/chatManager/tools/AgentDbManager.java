/*
 * Stores and reads agent-card messages (CallAgentInfo) in the agent_info_new table through a
 * writable SQLite database obtained from DBHelper. Each data method calls open(), runs one query
 * or statement, and closes the shared handle in a finally block, so the next call reopens it.
 * Filters passed to getCount, queryFirst, getAllList(String) and delete(String) get "where "
 * prefixed when they lack that word, while getList takes its fragments as raw SQL. Opening is
 * synchronized on UtilsVar.chatObj.
 */
package com.solvivo.travel.chatManager.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.db.DBHelper;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class AgentDbManager {

	private DBHelper dbHelper;
	Context mContext;
	public final static String TABLE = "agent_info_new";
	

	/**
	 * Opens the database eagerly; if opening throws, the stack trace is printed and mDBManager
	 * stays null until open() succeeds.
	 */
	public AgentDbManager(Context context) {
		mContext = context;
		dbHelper = new DBHelper(context);
		try {
			synchronized (UtilsVar.chatObj) {
				if (null == mDBManager || !mDBManager.isOpen()) {
					mDBManager = dbHelper.getWritableDatabase();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reassigned by open() whenever it is null or was closed by a previous call.
	 */
	private SQLiteDatabase mDBManager;

	/**
	 * Returns the current handle and asks DBHelper for a new writable one only when there is none
	 * or it is closed; the lock keeps two threads on this instance from both replacing it at once.
	 */
	public SQLiteDatabase open() {
		synchronized (UtilsVar.chatObj) {
			if (null == mDBManager || !mDBManager.isOpen()) {
				mDBManager = dbHelper.getWritableDatabase();
			}
		}
		return mDBManager;
	}

	/**
	 * Agent messages are deduplicated by messageKey. If an 'agent' row with the same key already
	 * exists, the method returns early, and the finally block still closes the handle. Otherwise
	 * 'system' rows with the same agentId and messageKey are deleted before the insert. Non-agent
	 * types are inserted with no check.
	 */
	public void insert(CallAgentInfo vi) {
		try {
			open();
			if ("agent".equals(vi.type)) {
				String sql = "select count(*) from " + TABLE
						+ " where messageKey=? and type='agent'";
				Cursor cursor = mDBManager.rawQuery(sql,
						new String[] { String.valueOf(vi.messageKey) });
				int datasize = 0;
				if (cursor.moveToFirst()) {
					datasize = cursor.getInt(0);
				}
				cursor.close();
				if (datasize > 0) {
					return;
				}
				sql = "delete from " + TABLE + " where agentId=? and messageKey=? ";

				sql += " and type='" + "system'";
				mDBManager.execSQL(sql, new Object[] { String.valueOf(vi.agentId),
						String.valueOf(vi.messageKey) });
				UtilLog.i("sql", "" + sql);
			}
			// The column list and the values array must stay in the same order, with 20
			// placeholders for 20 values.
			mDBManager
					.execSQL(
							"INSERT INTO "
									+ TABLE
									+ "(messageid,form,sendto,message,type,clienttype,command,msgContent,agentId,agentName,agentCompany,phone,district,comarea,isLive,picUrl,rate,messageTime,isConnectedFlag,messageKey) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { vi.messageid, vi.form, vi.sendto,
									vi.message, vi.type, vi.clienttype,
									vi.command, vi.msgContent, vi.agentId,
									vi.agentName, vi.agentCompany, vi.phone,
									vi.district, vi.comarea, vi.isLive,
									vi.picUrl, vi.rate, vi.messageTime,
									vi.isConnectedFlag, vi.messageKey });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}

 
	/**
	 * Returns the number of matching rows, or 0 if anything throws. For example, "type='agent'"
	 * becomes "where type='agent'". The contains check is case-sensitive, and a null or empty
	 * filter counts every row.
	 */
	public int getCount(String selectString) {
		String selectString2 = selectString;
		if (!Common.isNullOrEmpty(selectString)
				&& !selectString.contains("where")) {
			selectString2 = "where " + selectString;
		}
		try {
			open();
			String select = "select count(*) from " + TABLE + " "
					+ selectString2;
			Cursor cursor = mDBManager.rawQuery(select, null);

			int datasize = 0;
			if (cursor.moveToFirst()) {
				datasize = cursor.getInt(0);
				UtilLog.i("msg", "data size:"+datasize);
			}
			cursor.close();
			return datasize;
		} catch (Exception e) {
		} finally {
	 
			mDBManager.close();
		}
		return 0;
	}
	
	/**
	 * Reads page 0 with size 1 and returns that row, or null when nothing matches.
	 */
	public CallAgentInfo queryFirst(String selectString)
	{
		String selectString2 = selectString;
		if (!Common.isNullOrEmpty(selectString)
				&& !selectString.contains("where")) {
			selectString2 = "where " + selectString;
		}
		List<CallAgentInfo> list = getList(0, 1, selectString2, "");
		if(list!=null&&list.size()>0) return list.get(0);
		return null;
	}
	public List<CallAgentInfo> getAllList() {
		// A page size of 0 removes the row limit (see getList), so this reads the whole table.
		return getList(0, 0, "", "");
	}
	public List<CallAgentInfo> getAllList(String selectString) {
		String selectString2 = selectString;
		if (!Common.isNullOrEmpty(selectString)
				&& !selectString.contains("where")) {
			selectString2 = "where " + selectString;
		}
		return getList(0, 0, selectString2, "");
	}
	

	/**
	 * Builds "select * ... limit offset,count", where offset = currpage * pagesize. For example,
	 * currpage 2 and pagesize 10 give "limit 20,10". otherString is appended after the limit, and
	 * rows are mapped by column name. Errors are printed, and the rows read so far are returned.
	 */
	public List<CallAgentInfo> getList(int currpage, int pagesize,
			String selectString, String otherString) {
		// With the unbounded size, only currpage 0 or 1 keeps currpage * pagesize inside int
		// range.
		if (pagesize <= 0) {
			pagesize = Integer.MAX_VALUE;
		}
		UtilLog.i("msg", "aaaaaaaaaa");
		List<CallAgentInfo> groupList = new ArrayList<CallAgentInfo>();
		 
		// selectString is inserted verbatim, so it must already start with "where" when it
		// filters.
		String query = "select * from " + TABLE +" " + selectString
				+ "  limit " + currpage * pagesize + "," + pagesize
				+ " " + otherString;
		UtilLog.e("sql", query);
		open(); 
		try {
			Cursor mCursor = mDBManager.rawQuery(query, null);
			if (mCursor != null) {
				CallAgentInfo vi = null;
				while (mCursor.moveToNext()) {
					UtilLog.i("msg", "eeeeeeeeeeeee");
					vi = new CallAgentInfo();
					vi._id = mCursor.getString(mCursor
							.getColumnIndex("_id"));

					vi.messageid = mCursor.getString(mCursor
							.getColumnIndex("messageid"));
					vi.message = mCursor.getString(mCursor
							.getColumnIndex("message"));

					vi.form = mCursor.getString(mCursor.getColumnIndex("form"));

					vi.sendto = mCursor.getString(mCursor
							.getColumnIndex("sendto"));
					vi.type = mCursor.getString(mCursor.getColumnIndex("type"));
					vi.clienttype = mCursor.getString(mCursor
							.getColumnIndex("clienttype"));
					vi.command = mCursor.getString(mCursor
							.getColumnIndex("command"));

					vi.msgContent = mCursor.getString(mCursor
							.getColumnIndex("msgContent"));

					vi.agentId = mCursor.getString(mCursor
							.getColumnIndex("agentId"));

					vi.agentName = mCursor.getString(mCursor
							.getColumnIndex("agentName"));

					vi.agentCompany = mCursor.getString(mCursor
							.getColumnIndex("agentCompany"));

					vi.phone = mCursor.getString(mCursor
							.getColumnIndex("phone"));
					vi.district = mCursor.getString(mCursor
							.getColumnIndex("district"));

					vi.comarea = mCursor.getString(mCursor
							.getColumnIndex("comarea"));

					vi.isLive = mCursor.getString(mCursor
							.getColumnIndex("isLive"));

					vi.picUrl = mCursor.getString(mCursor
							.getColumnIndex("picUrl"));

					vi.rate = mCursor.getString(mCursor.getColumnIndex("rate"));
					vi.messageTime = mCursor.getString(mCursor
							.getColumnIndex("messageTime"));

					vi.isConnectedFlag = mCursor.getString(mCursor
							.getColumnIndex("isConnectedFlag"));

					vi.messageKey = mCursor.getString(mCursor
							.getColumnIndex("messageKey"));

					UtilLog.i("msg",vi.toString());
					groupList.add(vi);
				}
				mCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
		return groupList;
	}

	public void update(CallAgentInfo vi) {
	}

	/**
	 * Marks the row with the given _id as connected by setting isConnectedFlag to '1'.
	 */
	public void update(String id) {
		try {
			String sql = "update "
					+ TABLE
					+ " set  isConnectedFlag='1' where _id=?";
			open();
			mDBManager.execSQL(sql, new Object[] { id });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}

	}

	public void delete(CallAgentInfo vi) {
	}

	/**
	 * Deletes the matching rows; an empty filter leaves a bare "delete from agent_info_new", which
	 * removes every row.
	 */
	public void delete(String selectString) {
		String selectString2 = selectString;
		if (!Common.isNullOrEmpty(selectString)
				&& !selectString.contains("where")) {
			selectString2 = "where " + selectString;
		}
		try {
			open();
			String select = "delete from " + TABLE + " " + selectString2;
			mDBManager.execSQL(select);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDBManager.close();
		}
	}
 
}
