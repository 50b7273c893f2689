/*
 * Reads and writes the per-account tables for IM contacts, contact groups, chat groups, chat-group
 * members, temporary contacts and notices, using a database handle obtained from
 * ChatDatabaseManager. Each method calls open() on that manager and runs one or a few SQL
 * statements. Reads copy cursor columns into entity objects and close the cursor in a finally
 * block. Almost every statement is scoped by the account name held in the username field, so the
 * rows of different logins share the tables but stay apart through that column. Many methods
 * swallow SQL failures and return empty or default results, while the update and delete methods
 * without a try block let the exception reach the caller.
 */
package com.calderel.zxchat.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.entity.ImContactGroup;
import com.calderel.zxchat.entity.SolviVoIMTempContact;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Synchronized methods lock on this instance, so they only serialize calls made through the same
 * ImDbManager object. getMapContent, getMapChatgroupMember and updateContactInfo(ImContact) take
 * no lock, so they can run while another thread is inside a synchronized method of the same
 * instance.
 */
public class ImDbManager {
	private static final String TAG = "ImDbManager";
	/**
	 * Set once in the constructor. Every method calls open() on it before each statement instead
	 * of keeping a database reference in a field.
	 */
	private ChatDatabaseManager mDBManager = null;
	public static final String tableContact = "im_contact";
	public static final String tableContactGroup = "im_contact_group";
	public static final String tableChatGroup = "im_chat_group";
	public static final String tableChatGroupMember = "im_chatgroup_member";
	public static final String tableImOrg = "imorgnize";
	public static final String tableImNotify = "imnotify";
	public static final String tableImNotifyReply = "imnotifyreply";
	public static final String tableSolviVoIMTempContact = "SolviVoIMTempContact";
	public static final String tableImRecentContact = "imrecentcontact";
	/**
	 * Account name of the logged-in user, read from ChatInit. It is bound into almost every WHERE
	 * clause and written into inserted rows. An instance keeps the value it read, so a change of
	 * login is only seen by a newly built ImDbManager.
	 */
	public String username = ChatInit.getImusername();

	public ImDbManager(Context context) {
		mDBManager = ChatDatabaseManager.getInstance(context);
		// Reads the account name again after the handle is obtained. The field initializer has
		// already run by this point, and this assignment is the value the instance keeps.
		username = ChatInit.getImusername();
	}


	//插入联系人表
	public synchronized void insertContact(ImContact imContact) {
		// A missing online state is stored as "0", so getListContact lists the contact in its
		// offline pass instead of leaving it out of both passes.
		if(ZxChatStringUtils.isNullOrEmpty(imContact.online))
			imContact.online = "0";

		// When the caller gives no remark, the stored row's RemarksName is looked up before the
		// delete below. Re-inserting a contact therefore keeps a remark set earlier, and
		// getRemarkname yields null for a new name.
		String remarkName = imContact.RemarksName;
		if(ZxChatStringUtils.isNullOrEmpty(remarkName))
			remarkName = getRemarkname(imContact.name);
			// Only the previous line is the body of the if, so this assignment runs in both cases.
			// With a non-empty remark it simply stores the same value back.
			imContact.RemarksName = remarkName;

		// Removes any existing row with this name for the current account first. The method
		// therefore acts as replace-or-insert, and repeated calls for one name leave a single row.
		daleteContact(imContact.name);
		// The username column always receives the instance's account, not imContact.username. The
		// value must match the username filter used by every read in this class, or the row is
		// never found.
		try {
			mDBManager.open().execSQL(
					"INSERT INTO " + tableContact
							+ "(name,nickname,potrait,online,isDelete,Contact_group_id,"
							+ "username,agentid,imusername,usertype,SolvivoId,SolvivoName,"
							+ "LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName) "
							+ "VALUES(?,?,?,?,?,?," + "?,?,?,?,?,?," + "?,?,?,?,?,?,?)",
					new Object[] { imContact.name, imContact.nickname, imContact.potrait, imContact.online,
							imContact.isdelete, imContact.contact_group_id, username, imContact.agentid,
							imContact.imusername, imContact.usertype, imContact.SolvivoId, imContact.SolvivoName,
							imContact.LogoUrl, imContact.CityName, imContact.OrgName, imContact.Phone,
							imContact.TrueName, imContact.Introduction, imContact.RemarksName });
		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal that the insert did not happen.
			e.printStackTrace();
		}
	}

	//插入最近联系人表
	public synchronized void insertSolviVoIMTempContact(SolviVoIMTempContact solvivoIMTempContact) {

		// This is a plain insert with no delete first. Calling it twice for one userName leaves
		// two rows, and the temp-contact lookups below then report the row the cursor returns
		// last.
		try {
			// imuserName comes from the object, not from the username field. getAllImRecentContact
			// returns only rows whose imuserName equals the current account.
			mDBManager.open().execSQL(
					"INSERT INTO " + tableSolviVoIMTempContact
							+ "(contactGroupName,logoUrl,nickName,remark,userName,imuserName)"
							+ "VALUES(?,?,?,?,?,?)",
					new Object[] { solvivoIMTempContact.contactGroupName, solvivoIMTempContact.logoUrl,
							solvivoIMTempContact.nickName, solvivoIMTempContact.remark,
							solvivoIMTempContact.userName, solvivoIMTempContact.imuserName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//根据userName在最近联系人表中删除数据
	public synchronized void daleteSolviVoIMTempContact(SolviVoIMTempContact solvivoIMTempContact) {
		// Matches only on userName with no account filter, so this temp contact is removed for
		// every imuserName stored in the table.
		String sql = "DELETE FROM " + tableSolviVoIMTempContact
				+ " WHERE userName = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { solvivoIMTempContact.userName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//插入组表
	public synchronized void insertContactGroup(ImContactGroup imContactGroup) {
		// There is no duplicate check. Inserting an existing group name adds a second row, and
		// getListContactGroup returns both.
		try {
			mDBManager.open().execSQL(
					"INSERT INTO " + tableContactGroup
							+ "(name,num_member,username) "
							+ "VALUES(?,?,?)",
					new Object[] { imContactGroup.name, imContactGroup.num_member,
							username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//从组表中删除
	public synchronized void deleteContactGroup(String name) {		
		// Scoped to the current account. Errors are swallowed without a stack trace.
		String sql = "DELETE FROM " + tableContactGroup+ " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { name, username });
		} catch (Exception e) {
		}
	}

	//插入群表
	public synchronized void insertChatGroup(ImChatGroup imChatGroup) {
		try {
			// grouphost_agentid goes into the group_manager column and count into Count;
			// getListChatGroup and getChatGroupByID read them back from the same columns. No
			// delete comes first, so a second insert for one serverid adds another row.
			// getChatGroupByID and getMapChatGroup both end up with the row that has the higher
			// _id.
			mDBManager.open().execSQL("INSERT INTO "+ tableChatGroup+ "(name,potrait,description,Count,serverid,num_member,username,group_manager,notifyState) "+ "VALUES(?,?,?,?,?,?,?,?,?)",
							new Object[] { imChatGroup.name, imChatGroup.potrait,imChatGroup.description, imChatGroup.count, 
									imChatGroup.serverid, imChatGroup.num_member,username, imChatGroup.grouphost_agentid, imChatGroup.notifyState});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//插入群成员表
	public synchronized void insertChatGroupMember(ImChatGroupMember imChatGroupMember) {
		// With no remark given, the one already stored for this member in this group is reused, or
		// null if there is none. As in insertContact, the assignment after the if runs in both
		// cases.
		String remarkName = imChatGroupMember.RemarksName;
		if(ZxChatStringUtils.isNullOrEmpty(remarkName))
			remarkName = getGroupMemRemark(imChatGroupMember);
			imChatGroupMember.RemarksName = remarkName;
		// Unlike insertChatGroupMember_ZX, this does not delete the existing row first. Inserting
		// a member that is already present adds a duplicate row for the same name and group.
		try {
			mDBManager.open().execSQL(
					"INSERT INTO " + tableChatGroupMember
							+ "(Contact_id,Chat_group_id,name,nickname,online,company,tel,district,comarea,city,Chat_group_name,"
							+ "Chat_group_potrait,username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,"
							+ "LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)",
					new Object[] { imChatGroupMember.contact_id, imChatGroupMember.chat_group_id, imChatGroupMember.name,
							imChatGroupMember.nickname, imChatGroupMember.online, imChatGroupMember.company,
							imChatGroupMember.tel, imChatGroupMember.district, imChatGroupMember.comarea,
							imChatGroupMember.city, imChatGroupMember.chat_group_name, imChatGroupMember.chat_group_potrait,
							username, imChatGroupMember.joinTime, imChatGroupMember.jobskill, imChatGroupMember.interest,
							imChatGroupMember.motto, imChatGroupMember.imusername, imChatGroupMember.usertype,
							imChatGroupMember.SolvivoId, imChatGroupMember.SolvivoName, imChatGroupMember.LogoUrl,
							imChatGroupMember.CityName, imChatGroupMember.OrgName, imChatGroupMember.Phone,
							imChatGroupMember.TrueName, imChatGroupMember.Introduction, imChatGroupMember.RemarksName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a contact's profile onto every im_chatgroup_member row with that name for the current
	 * account, across all groups, because Chat_group_id is not in the WHERE clause. The remark
	 * falls back to the RemarksName stored in im_contact. photourl is written into
	 * Chat_group_potrait, which getphotourlforchat checks first.
	 */
	public synchronized void updateGroupMember(ImContact imContact) {
		String remarkName = imContact.RemarksName;
		if(ZxChatStringUtils.isNullOrEmpty(remarkName))
			remarkName = getRemarkname(imContact.name);
			imContact.RemarksName = remarkName;
		try {
			mDBManager.open().execSQL(
					"update " + tableChatGroupMember
							+ " set nickname=?,online=?,Chat_group_potrait=?,"
							+ "imusername=?, usertype=?,SolvivoId=?,SolvivoName=?,LogoUrl=?,CityName=?,"
							+ "OrgName=?,Phone=?,TrueName=?,Introduction=?,RemarksName=? where name = ? and username = ?",
					new Object[] { imContact.nickname, imContact.online, imContact.photourl, imContact.imusername,
							imContact.usertype, imContact.SolvivoId, imContact.SolvivoName, imContact.LogoUrl,
							imContact.CityName, imContact.OrgName, imContact.Phone, imContact.TrueName,
							imContact.Introduction, imContact.RemarksName, imContact.name, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//获取列表数据我的好友
	public synchronized List<ImContact> getListContact() {
		// Builds the list in two passes: online friends first, then offline friends, each newest
		// first by _id. For example, online ids 7 and 2 with offline id 9 give the order 7, 2, 9.
		// Rows whose online value is neither '0' nor '1' appear in neither pass.
		List<ImContact> list = new ArrayList<ImContact>();
		ImContact contact;
		Cursor cursor = null;
		// Only rows with isDelete='1' in the '我的好友' group are listed. getContact, getMapContent
		// and the other list methods also require isDelete '1'.
		String sqlonline = "select * from " + tableContact + " where username="
				+ "'" + username + "'and Contact_group_id='我的好友'" + " and online='1' and isDelete='1'"
				+ " order by _id desc ";
		String sqloutofline = "select * from " + tableContact + " where " + "username='" + username
				+ "'" + " and Contact_group_id='我的好友'" + " and online='0' and isDelete='1'"
				+ " order by _id desc ";
		try {
			// A failure in this first query is swallowed and the offline pass still runs, so the
			// result can hold offline friends only.
			cursor = mDBManager.open().rawQuery(sqlonline, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					// Only _id and name are read before the filter below. The remaining columns
					// are copied only for rows that will be kept.
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					// Rows with a null or empty name are dropped.
					if (!ZxChatStringUtils.isNullOrEmpty(contact.name)) {
						contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
						contact.online = cursor.getString(cursor.getColumnIndex("online"));
						contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
						contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
						contact.username = cursor.getString(cursor.getColumnIndex("username"));
						contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
						contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
						contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
						contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
						contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
						contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
						contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
						contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
						contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
						contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));

						// A new ImContact is created for every row, so the entries in the list
						// never share an object.
						list.add(contact);
					}
				}

			}
		} catch (Exception e) {
		} finally {
			// Closes the first cursor before the same variable is reused for the offline query.
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			// Same column mapping as the online pass; only the online='0' condition differs.
			cursor = mDBManager.open().rawQuery(sqloutofline, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					if (!ZxChatStringUtils.isNullOrEmpty(contact.name)) {
						contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
						contact.online = cursor.getString(cursor.getColumnIndex("online"));
						contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
						contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
						contact.username = cursor.getString(cursor.getColumnIndex("username"));
						contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
						contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
						contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
						contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
						contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
						contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
						contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
						contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
						contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
						contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));

						list.add(contact);
					}
				}
			}
		} catch (Exception e) {
			// On failure, the rows gathered so far are returned: all online rows plus any offline
			// rows read before the error. The finally still closes the cursor.
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	//获取列表数据临时客户
	public synchronized List<ImContact> getListTempoaryContact() {
		// Lists '临时客户' contacts newest first, whatever their online state. A failure returns the
		// rows read before it.
		List<ImContact> list = new ArrayList<ImContact>();
		ImContact contact;
		Cursor cursor = null;
		String sqlonline = "select * from " + tableContact + " where username="
				+ "'" + username + "'and Contact_group_id='临时客户'" + "and isDelete='1'"
				+ " order by _id desc ";
		try {
			// Rows with an empty name are skipped, as in getListContact.
			cursor = mDBManager.open().rawQuery(sqlonline, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					if (!ZxChatStringUtils.isNullOrEmpty(contact.name)) {
						contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
						contact.online = cursor.getString(cursor.getColumnIndex("online"));
						contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
						contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
						contact.username = cursor.getString(cursor.getColumnIndex("username"));
						contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
						contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
						contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
						contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
						contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
						contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
						contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
						contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
						contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
						contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));

						list.add(contact);
					}
				}

			}

		} catch (Exception e) {
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}



	//获取列表数据黑名单
	public synchronized List<ImContact> getListBlackContact() {
		// Same query shape as getListTempoaryContact, but for the '黑名单' group. The result is an
		// empty list, never null, when nothing matches.
		List<ImContact> list = new ArrayList<ImContact>();
		ImContact contact;
		Cursor cursor = null;
		String sqlonline = "select * from " + tableContact + " where username="
				+ "'" + username + "'and Contact_group_id='黑名单'" + "and isDelete='1'"
				+ " order by _id desc ";
		try {

			cursor = mDBManager.open().rawQuery(sqlonline, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					if (!ZxChatStringUtils.isNullOrEmpty(contact.name)) {
						contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
						contact.online = cursor.getString(cursor.getColumnIndex("online"));
						contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
						contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
						contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
						contact.username = cursor.getString(cursor.getColumnIndex("username"));
						contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
						contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
						contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
						contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
						contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
						contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
						contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
						contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
						contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
						contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));

						list.add(contact);
					}
				}
			}
		} catch (Exception e) {
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	//获取联系人表内容
	public HashMap<String, ImContact> getMapContent() {
		// Maps every visible contact outside the '临时客户' group by name. Rows with a NULL
		// Contact_group_id are excluded too, since the != comparison with NULL is not true in SQL.
		HashMap<String, ImContact> querydata = new HashMap<String, ImContact>();
		ImContact contact;
		Cursor cursor = null;
		String sql = "select * from " + tableContact + " where username=" + "'"
				+ username + "'" + " and isDelete='1' and Contact_group_id!='临时客户'" + " order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					// There is no empty-name filter here. A row with a null name is stored under
					// the HashMap's null key.
					querydata.put(contact.name, contact);
				}

			}
		} catch (Exception e) {
			return querydata;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return querydata;
	}

	//在im_contact表中搜索
	public synchronized List<ImContact> searchImcontact(String search) {

		List<ImContact> list = new ArrayList<ImContact>();
		ImContact contact;
		Cursor cursor = null;
		// the search text is bound as a LIKE pattern instead of being spliced into the SQL
		String likeSearch = "%" + search + "%";
		// Matches the pattern against five name columns, but only among visible '我的好友' rows of the
		// current account. Five copies of the pattern are passed because there are five
		// placeholders.
		String sql = "select * from " + tableContact + " where " + " username='"
				+ username + "'" + " and (name like ?"
				+ " or RemarksName like ?" + " or nickname like ?"
				+ " or  SolvivoName like ?"
				+ " or TrueName like ?)" + " and isDelete=1"
				+ " and Contact_group_id='我的好友'";
		// Logs the statement with its ? placeholders, not the search text.
		Log.d("sql", sql);
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { likeSearch, likeSearch, likeSearch, likeSearch, likeSearch });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImContact();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));

					// Skips the user's own entry. A null name makes equals throw; the catch
					// swallows that and the row is still added.
					try {
						if (contact.name.equals(username)) {
							continue;
						}
					} catch (Exception e) {
					}

					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(contact);
				}

			}
		} catch (Exception e) {
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	//获取组表内容
	public synchronized List<ImContactGroup> getListContactGroup() {
		// The list is created inside the try before the query, so callers get an empty list rather
		// than null when the query fails. Groups come oldest first.
		List<ImContactGroup> list = null;
		ImContactGroup group;
		Cursor cursor = null;
		String sql = "select * from " + tableContactGroup + " where username="
				+ "'" + username + "'" + " order by _id asc";
		try {
			list = new ArrayList<ImContactGroup>();
			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					group = new ImContactGroup();
					group._id = cursor.getInt(cursor.getColumnIndex("_id"));
					group.name = cursor.getString(cursor.getColumnIndex("name"));
					group.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					list.add(group);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	//获取群表内容
	public synchronized HashMap<String, ImChatGroup> getMapChatGroup() {
		// Only name and serverid are filled in; the other ImChatGroup fields keep their defaults.
		HashMap<String, ImChatGroup> map = null;
		ImChatGroup group = null;
		Cursor cursor = null;
		String sql = "select * from " + tableChatGroup + " where username="
				+ "'" + username + "'" + " order by _id asc";
		try {
			map = new HashMap<String, ImChatGroup>();
			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					group = new ImChatGroup();
					group.name = cursor.getString(cursor.getColumnIndex("name"));
					group.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
					// Keyed by serverid. With rows read in ascending _id order, a duplicate
					// serverid leaves the higher-_id row in the map.
					map.put(group.serverid, group);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}

	//获取群表内容
	public synchronized List<ImChatGroup> getListChatGroup() {
		// Returns full chat-group rows for the account, oldest first. The result is empty, not
		// null, on failure.
		List<ImChatGroup> list = null;
		ImChatGroup group;
		Cursor cursor = null;
		String sql = "select * from " + tableChatGroup + " where username="
				+ "'" + username + "'" + " order by _id asc";
		try {
			list = new ArrayList<ImChatGroup>();
			cursor = mDBManager.open().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					group = new ImChatGroup();
					group._id = cursor.getInt(cursor.getColumnIndex("_id"));
					group.name = cursor.getString(cursor.getColumnIndex("name"));
					group.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					group.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					group.description = cursor.getString(cursor.getColumnIndex("description"));
					group.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
					group.count = cursor.getString(cursor.getColumnIndex("Count"));
					group.grouphost_agentid = cursor.getString(cursor.getColumnIndex("group_manager"));
					group.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
					list.add(group);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	//获取群表内容再根据give serverId
	public synchronized ImChatGroup getChatGroupByID(String serverid) {
		// Returns the last matching row, which is the highest _id for that serverid. It returns
		// null when there is no match or the query fails.
		ImChatGroup groupInfo = null;
		Cursor cursor = null;
		String sql = "select * from " + tableChatGroup + " where username=?"
				+ " and serverid=? order by _id asc";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, serverid });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ImChatGroup imChatGroup = new ImChatGroup();
					imChatGroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
					imChatGroup.name = cursor.getString(cursor.getColumnIndex("name"));
					imChatGroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
					imChatGroup.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					imChatGroup.description = cursor.getString(cursor.getColumnIndex("description"));
					imChatGroup.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
					imChatGroup.count = cursor.getString(cursor.getColumnIndex("Count"));
					imChatGroup.grouphost_agentid = cursor.getString(cursor.getColumnIndex("group_manager"));
					imChatGroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
					// Each row replaces the previous result, so only the last row read survives.
					groupInfo = imChatGroup;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return groupInfo;
	}

	//获取群人员表
	public synchronized List<ImChatGroupMember> getListChatGroupMember(String chat_group_id) {
		// The WHERE clause spells chat_group_id in lower case. SQLite column names are
		// case-insensitive, so it matches the Chat_group_id column that the insert methods write.
		List<ImChatGroupMember> list = null;
		ImChatGroupMember contact;
		Cursor cursor = null;
		String sql = "select * from " + tableChatGroupMember + " where " + "username=?"
				+ " and chat_group_id=?"
				+ " order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			// Both the account and the group id are bound as arguments. The result is an empty
			// list, not null, when the group has no members or the query fails.
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImChatGroupMember();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					contact.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					contact.chat_group_name = cursor.getString(cursor.getColumnIndex("Chat_group_name"));
					contact.chat_group_potrait = cursor.getString(cursor.getColumnIndex("Chat_group_potrait"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.company = cursor.getString(cursor.getColumnIndex("company"));
					contact.tel = cursor.getString(cursor.getColumnIndex("tel"));
					contact.district = cursor.getString(cursor.getColumnIndex("district"));
					contact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					contact.city = cursor.getString(cursor.getColumnIndex("city"));
					contact.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					contact.interest = cursor.getString(cursor.getColumnIndex("interest"));
					contact.motto = cursor.getString(cursor.getColumnIndex("motto"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(contact);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	//获取群人员表
	public synchronized List<ImChatGroupMember> getListChatGroupMember_removeMyself(String chat_group_id) {
		// Same as getListChatGroupMember, but without the user's own membership row.
		List<ImChatGroupMember> list = null;
		ImChatGroupMember contact;
		Cursor cursor = null;
		// name!=? excludes the user's own row. A comparison with NULL is never true in SQL, so
		// members stored with a null name are left out as well.
		String sql = "select * from " + tableChatGroupMember + " where " + "username=?"
				+ " and name!=?" + " and "
				+ "chat_group_id=?" + " order by _id asc";
		try {
			list = new ArrayList<ImChatGroupMember>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImChatGroupMember();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					contact.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					contact.chat_group_name = cursor.getString(cursor.getColumnIndex("Chat_group_name"));
					contact.chat_group_potrait = cursor.getString(cursor.getColumnIndex("Chat_group_potrait"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.company = cursor.getString(cursor.getColumnIndex("company"));
					contact.tel = cursor.getString(cursor.getColumnIndex("tel"));
					contact.district = cursor.getString(cursor.getColumnIndex("district"));
					contact.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
					contact.city = cursor.getString(cursor.getColumnIndex("city"));
					contact.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					contact.interest = cursor.getString(cursor.getColumnIndex("interest"));
					contact.motto = cursor.getString(cursor.getColumnIndex("motto"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					list.add(contact);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	//获取群人员表
	public HashMap<String, ImChatGroupMember> getMapChatgroupMember(String chat_group_id) {
		// Fills fewer fields than getListChatGroupMember: nickname, online, company, tel,
		// district, comarea and city stay unset.
		HashMap<String, ImChatGroupMember> hashMap = null;
		ImChatGroupMember contact;
		Cursor cursor = null;
		String sql = "select * from " + tableChatGroupMember + " where " + "username=?"
				+ " and chat_group_id=?"
				+ " order by _id asc";
		try {
			hashMap = new HashMap<String, ImChatGroupMember>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat_group_id });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contact = new ImChatGroupMember();
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
					contact.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
					contact.chat_group_name = cursor.getString(cursor.getColumnIndex("Chat_group_name"));
					contact.chat_group_potrait = cursor.getString(cursor.getColumnIndex("Chat_group_potrait"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
					contact.interest = cursor.getString(cursor.getColumnIndex("interest"));
					contact.motto = cursor.getString(cursor.getColumnIndex("motto"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
					// Keyed by member name. With ascending _id order, the later row wins when a
					// name appears twice in the group.
					hashMap.put(contact.name, contact);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return hashMap;
	}

	//获取聊天头像
	public synchronized String getphotourlforchat(ZxChat chat) {
		// Finds an avatar for chat.tousername in two stages. First it reads the group-member rows,
		// taking Chat_group_potrait and falling back to LogoUrl per row. Only if that gives
		// nothing does it read the im_contact row, taking potrait and then LogoUrl. It returns
		// null when neither table has a value.
		String photourl = null;
		Cursor cursor1 = null;
		Cursor cursor2 = null;
		String sql = "select chat_group_potrait,LogoUrl from im_chatgroup_member where username=?"
				+ " and name=?";
		try {
			cursor1 = mDBManager.open().rawQuery(sql, new String[] { username, chat.tousername });
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					// The last member row read decides, even if an earlier row had a URL. For
					// example, row A with portrait "p1" followed by row B with both columns ""
					// leaves photourl as "", which sends the lookup on to im_contact.
					photourl = cursor1.getString(cursor1.getColumnIndex("Chat_group_potrait"));
					if (photourl == null || "".equals(photourl))
						photourl = cursor1.getString(cursor1.getColumnIndex("LogoUrl"));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor1 != null) {
				cursor1.close();
			}
		}
		// An empty string counts as missing here too, so an all-empty last member row still
		// triggers the contact lookup.
		if (ZxChatStringUtils.isNullOrEmpty(photourl)) {
			String sq = "select potrait,LogoUrl from im_contact where username=?" + " and name=?";
			try {
				cursor2 = mDBManager.open().rawQuery(sq, new String[] { username, chat.tousername });
				if (cursor2 != null) {
					while (cursor2.moveToNext()) {
						// As in the first stage, the last im_contact row read decides the result.
						photourl = cursor2.getString(cursor2.getColumnIndex("potrait"));
						if (photourl == null || "".equals(photourl))
							photourl = cursor2.getString(cursor2.getColumnIndex("LogoUrl"));
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor2 != null) {
					cursor2.close();
				}
			}
		}
		return photourl;
	}

	/**
	 * Deletes by imContact.name for the current account. daleteContactByUserName and
	 * daleteContact(String) run the same statement and differ only in how the name is passed.
	 * Errors are ignored without output.
	 */
	public synchronized void daleteContact(ImContact imContact) {
		String sql = "DELETE FROM " + tableContact + " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { imContact.name, username });
		} catch (Exception e) {
		}
	}

	/**
	 * Same statement as daleteContact, with the name given directly.
	 */
	public synchronized void daleteContactByUserName(String delUserName) {
		String sql = "DELETE FROM " + tableContact + " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { delUserName, username });
		} catch (Exception e) {
		}
	}

	/**
	 * insertContact calls this overload before every insert to keep one row per name.
	 */
	public synchronized void daleteContact(String name) {
		String sql = "DELETE FROM " + tableContact + " WHERE name = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { name, username });
		} catch (Exception e) {
		}
	}

	/**
	 * The parameter hides the username field. The match is therefore on the temp contact's
	 * userName, and the rows of every account are removed, as in the overload that takes an
	 * object.
	 */
	public synchronized void daleteSolviVoIMTempContact(String username) {
		String sql = "DELETE FROM " + tableSolviVoIMTempContact + " WHERE userName = ? ";
		try {
			mDBManager.open().execSQL(sql, new Object[] { username });
		} catch (Exception e) {
		}
	}
	/**
	 * Removes one member from one group for the current account. insertChatGroupMember_ZX calls
	 * this so that the insert replaces the earlier row.
	 */
	public synchronized void daleteChatGroupMember(ImChatGroupMember imChatGroupMember) {
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE name = ? and Chat_group_id = ? and username = ?";
		try {
			mDBManager.open().execSQL(
					sql,
					new Object[] { imChatGroupMember.name, imChatGroupMember.chat_group_id, username });
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when at least one visible (isDelete '1') row with this name is in groupName for
	 * the current account. isDelete is bound as the text "1", matching the literal used by the
	 * list queries.
	 */
	public synchronized boolean isMyContact(String name, String groupName) {
		boolean isContent = false;
		Cursor cursor = null;
		String sql = "select * from " + tableContact + " where name=?"
				+ " and username=?" + " and isDelete=?"
				+ " and contact_group_id=?" + " order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { name, username, "1", groupName });
			// A null cursor makes moveToNext throw. The catch then yields false.
			if (cursor.moveToNext()) {
				isContent = true;
			}
		} catch (Exception e) {
			isContent = false;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isContent;
	}

	/**
	 * Removes the group row itself; the member rows are removed separately by deleteChatGroup.
	 * There is no try block, so database errors reach the caller.
	 */
	public synchronized void deleteChatGroupMy(String serverId) {
		String sql = "DELETE FROM " + tableChatGroup
				+ " WHERE serverid=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { serverId, username });
	}

	/**
	 * Returns the Contact_group_id of the newest row with this name, ignoring isDelete. It returns
	 * "" when there is no row, the cursor is null or the query fails.
	 */
	public synchronized String getGroupName(String name) {
		String groupName = "";
		Cursor cursor = null;
		String sql = "select * from " + tableContact + " where name=?"
				+ " and username=?" + " order by _id desc ";
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] { name, username });
			if (null == cursor) {
				return groupName;
			}
			// Only the first row, the highest _id because of the descending order, is read.
			if (cursor.moveToNext()) {
				groupName = cursor.getString(cursor
						.getColumnIndex("Contact_group_id"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return groupName;
	}

	/**
	 * Chat_group_id is matched against the serverId argument, as in deleteChatGroup. Errors
	 * propagate.
	 */
	public synchronized void deleteMemeberFromChatGroup(String serverId, String name) {
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE Chat_group_id=? and name=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { serverId, name, username });
	}

	/**
	 * Deletes every im_contact row with this name for the account, like daleteContact(String), but
	 * lets errors propagate.
	 */
	public synchronized void deleteMemeberFromGroup(String name) {
		String sql = "DELETE FROM " + tableContact
				+ " WHERE name=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { name, username });
	}
	/**
	 * 根据serverid删除群聊中成员
	 * @param serverId
	 */
	public synchronized void deleteChatGroup(String serverId) {
		// Clears the whole member list of one group. The group row in im_chat_group is removed
		// separately by deleteChatGroupMy.
		String sql = "DELETE FROM " + tableChatGroupMember
				+ " WHERE Chat_group_id=? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { serverId, username });
	}
	/**
	 * 修改群名字
	 * 
	 * @param groupinfo
	 */
	public synchronized void updateGroupName(ImChatGroup groupinfo) {
		// Scoped to the current account, unlike updateQunName, which renames the row of every
		// account. Errors propagate.
		String sql = "update im_chat_group " + "set name = ? "
				+ "where serverid = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { groupinfo.name,
				groupinfo.serverid, username });
	}

	public synchronized ImContact getContact(String name) {

		// Never returns null: an empty ImContact is created before the query. A missing or hidden
		// contact therefore comes back with every field unset, and callers must test name.
		ImContact contact = null;
		String sql = "select * from " + tableContact + " where username=?"
				+ " and isDelete='1' and name=?";
		Cursor cursor = null;
		try {
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				// When several visible rows match, each one overwrites the same object, so the
				// last row read supplies every field.
				while (cursor.moveToNext()) {
					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}

	//获取联系人表内容
	public synchronized ImContact getAllContact(String name) {
		// Same as getContact but without the isDelete filter, so hidden rows are returned as well;
		// this method also never returns null.
		ImContact contact = null;
		String sql = "select * from " + tableContact + " where username=?"
				+ " and name=?";
		Cursor cursor = null;
		try {
			contact = new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {

					contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
					contact.name = cursor.getString(cursor.getColumnIndex("name"));
					contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
					contact.online = cursor.getString(cursor.getColumnIndex("online"));
					contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
					contact.contact_group_id = cursor.getString(cursor.getColumnIndex("Contact_group_id"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
					contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
					contact.username = cursor.getString(cursor.getColumnIndex("username"));
					contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
					contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
					contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
					contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
					contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
					contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
					contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
					contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
					contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
					contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}
	/**
	 * Changes only online, which decides whether getListContact lists the friend in its first pass
	 * or its second. Errors propagate.
	 */
	public synchronized void updateOnLineState(String online, String name) {
		String sql = "update " + tableContact + " set " + "online = ? "
				+ "where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { online, name, username });
	}
	/**
	 * Rewrites a contact from fresh profile data while keeping two locally held values. isDelete
	 * and RemarksName are read from the stored row first, because the delete below removes that
	 * row. Any remark in the argument is overwritten.
	 */
	public void updateContactInfo(ImContact imContact) {
		// With no stored row, both lookups give null. The reinserted row then has a null isDelete
		// and is not listed by getListContact, getContact or getMapContent, which all require '1'.
		String isdelete = imContactVisibleOrNot(imContact.name);
		String remarkName = getRemarkname(imContact.name);
		imContact.RemarksName = remarkName;
		imContact.isdelete = isdelete;
		// insertContact deletes by name again before inserting. Each of these calls locks
		// separately, so another thread's call can run between the steps.
		daleteContact(imContact);
		insertContact(imContact);
	}
	/**
	 * Moves a contact to another group by name. The list methods select by Contact_group_id, so
	 * the contact then appears under the new group. Errors propagate.
	 */
	public synchronized void updateContactInfo(String Contact_group_id, String name) {
		String sql = "update " + tableContact + " set contact_group_id = ? where name = ? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { Contact_group_id, name, username });
	}
	// 将群列表中的群人数更新一下
	public synchronized void updateChatGroupCount(String count, String serverid) {
		// Writes to the Count column, since SQLite names are case-insensitive; getListChatGroup
		// reads it back into count. Errors propagate.
		String sql = "update " + tableChatGroup + " set count = ? where serverid = ? and username=?";
		mDBManager.open().execSQL(sql, new Object[] { count, serverid, username });
	}

	/**
	 * Returns the isDelete value of the last matching row, whatever that value is. It returns null
	 * when the contact is unknown or the query fails.
	 */
	public synchronized String imContactVisibleOrNot(String name) {
		String isdelete = null;
		String sql = "select * from " + tableContact + " where username=?" + " and name=?";
		Cursor cursor = null;
		try {
			new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Each row replaces the previous value, so with duplicates the row read last
					// decides.
					isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isdelete;
	}

	/**
	 * Returns the RemarksName of the last matching im_contact row for this account, visible or
	 * not. Because it returns null when the row is absent, insertContact and updateGroupMember
	 * only fill a remark for names already stored.
	 */
	public synchronized String getRemarkname(String name) {
		String remarkName = null;
		String sql = "select * from " + tableContact + " where username=?" + " and name=?";
		Cursor cursor = null;
		try {
			new ImContact();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					remarkName = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return remarkName;
	}

	/**
	 * Same lookup as getRemarkname, but in im_chatgroup_member for one name in one group.
	 * insertChatGroupMember calls it before inserting.
	 */
	public synchronized String getGroupMemRemark(ImChatGroupMember imChatGroupMember){
		String remarkName = null;
		String sql = "select * from " + tableChatGroupMember + " WHERE Chat_group_id=? and name=? and username=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql,
					new String[] {imChatGroupMember.chat_group_id, imChatGroupMember.name, username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					remarkName = cursor.getString(cursor.getColumnIndex("RemarksName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return remarkName;
	}

	/** 修改群名字 **/
	public synchronized void updateQunName(String newName, String serverid) {
		// There is no username condition, so every account's row for this serverid is renamed.
		// updateGroupName limits the change to the current account.
		String sql = "update " + tableChatGroup + " set name = ? "
				+ "where serverid = ?";
		mDBManager.open().execSQL(sql, new Object[] { newName, serverid });

	}
	/** 修改群通知状态 **/
	public synchronized void updateQunState(String state, String serverid) {
		// notifyState is read back by getListChatGroup and getChatGroupByID. The account name is
		// written into the SQL text, while state and serverid are bound.
		String sql = "update " + tableChatGroup
				+ " set notifyState = ? where serverid = ? and username='"
				+ username + "'";
		mDBManager.open().execSQL(sql, new Object[] { state, serverid });

	}

	//插入群成员表
	public synchronized void insertChatGroupMember_ZX(
			ImChatGroupMember imChatGroupMember) {
		// Replace-style member insert: the existing row for this name and group is deleted first,
		// so repeated calls keep one row. RemarksName is stored exactly as passed, with no lookup
		// of an earlier remark as in insertChatGroupMember, so a null remark replaces a stored
		// one. Failures are printed and otherwise ignored.
		try {
			String remarkName = imChatGroupMember.RemarksName;
			daleteChatGroupMember(imChatGroupMember);
			imChatGroupMember.RemarksName = remarkName;
			mDBManager.open().execSQL(
					"INSERT INTO " + tableChatGroupMember
							+ "(Contact_id,Chat_group_id,name,nickname,online,company,tel,district,comarea,city,Chat_group_name,"
							+ "Chat_group_potrait,username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,"
							+ "LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?)",
					new Object[] { imChatGroupMember.contact_id, imChatGroupMember.chat_group_id, imChatGroupMember.name,
							imChatGroupMember.nickname, imChatGroupMember.online, imChatGroupMember.company,
							imChatGroupMember.tel, imChatGroupMember.district, imChatGroupMember.comarea,
							imChatGroupMember.city, imChatGroupMember.chat_group_name, imChatGroupMember.chat_group_potrait,
							username, imChatGroupMember.joinTime, imChatGroupMember.jobskill, imChatGroupMember.interest,
							imChatGroupMember.motto, imChatGroupMember.imusername, imChatGroupMember.usertype,
							imChatGroupMember.SolvivoId, imChatGroupMember.SolvivoName, imChatGroupMember.LogoUrl,
							imChatGroupMember.CityName, imChatGroupMember.OrgName, imChatGroupMember.Phone,
							imChatGroupMember.TrueName, imChatGroupMember.Introduction, imChatGroupMember.RemarksName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Updates the remark in im_contact only. updateGroupMemberRemarksName does the same for the
	 * member rows. Errors propagate.
	 */
	public synchronized void updateImContactRemarksName(String remarksName, String name) {
		String sql = "update " + tableContact + " set " + "RemarksName = ? "
				+ "where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { remarksName, name, username });
	}

	/**
	 * Applies to every im_chatgroup_member row with this name for the account, across all groups.
	 */
	public synchronized void updateGroupMemberRemarksName(String remarksName, String name) {
		String sql = "update " + tableChatGroupMember + " set " + "RemarksName = ? "
				+ "where name = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] { remarksName, name, username });
	}

	public synchronized String getNickNameforchatGroup(ZxChat chat) {
		// Takes nickname, falling back to TrueName, from the member rows for chat.tousername. The
		// last row read decides, and the result is null when the name is in no group. Unlike
		// getphotourlforchat, there is no second lookup in im_contact.
		String nickname = null;
		Cursor cursor = null;
		String sql = "select nickname,TrueName from im_chatgroup_member where username=?"
				+ " and name=?";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat.tousername });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					if (nickname == null || "".equals(nickname))
						nickname = cursor.getString(cursor.getColumnIndex("TrueName"));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nickname;
	}
	public synchronized void deleteAllChatGroup() {
		// Removes every chat-group row of this account but leaves the im_chatgroup_member rows in
		// place. Errors propagate.
		String sql = "DELETE FROM " + tableChatGroup + " WHERE username=?";
		mDBManager.open().execSQL(sql, new Object[] { username });
	}
	/**
	 * 修改群信息
	 * 
	 * @param imChatGroup
	 */
	public synchronized void updateChatGroup(ImChatGroup imChatGroup) {
		// Refreshes only name and group_manager; Count, potrait, description and notifyState keep
		// their stored values. Errors propagate.
		String sql = "update " + tableChatGroup + " set name = ?, group_manager = ? where serverid = ? and username = ?";
		mDBManager.open().execSQL(sql, new Object[] {imChatGroup.name, imChatGroup.grouphost_agentid, imChatGroup.serverid, username });
	}

	/**
	 * Sets the same state on the notice row in imnotify and, when a message id is given, on the
	 * matching row of the chat table. Both statements run in one try without a transaction. If the
	 * first throws, the second is skipped; if the second fails, the first has already been
	 * applied.
	 */
	public synchronized void updateNoticeStateByNoticeId(String noticeId, String messageId, int state) {
		String sql = "update " + tableImNotify + " set notifyState = ? where noticeID = ? and username = ?";
		String sql2 = "update " + "chat" + " set state = ? where messageid = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { state, noticeId, username });
			// TextUtils.isEmpty treats both null and "" as absent, so only the notice row is
			// updated in those cases.
			if (!TextUtils.isEmpty(messageId)) {
				mDBManager.open().execSQL(sql2, new Object[] { state, messageId, username });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is no username condition: the reply rows of this notice are updated for all accounts.
	 * Moving replies off state 0 lowers what getNewNoticeReplyCountByNoticeId reports.
	 */
	public synchronized void updateNoticeReplyStateByNoticeId(String noticeId, int state) {
		String sql = "update " + tableImNotifyReply + " set state = ? where noticeID = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { state, noticeId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the replies still in state '0' for one notice. For example, rows in states 0, 0 and 1
	 * give 2.
	 */
	public synchronized int getNewNoticeReplyCountByNoticeId(String noticeId) {
		int count = 0;
		Cursor cursor = null;
		String sql = "select count(1) " + " from " + tableImNotifyReply + " where state=? and noticeID=?";
		try {
			cursor = mDBManager.open().rawQuery(sql,new String[]{"0",noticeId});
			// count(1) always returns one row, so the result is 0 when nothing matches. Errors
			// also leave 0.
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}
	/**
	 * Sets the file state of one notice for the current account; failures are printed only.
	 */
	public synchronized void updateNoticeFileStateByNoticeId(String noticeId, int notifyFileState) {
		String sql = "update " + tableImNotify + " set notifyfilestate = ? where noticeID = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { notifyFileState, noticeId, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the local voice file path for one notice of the current account; failures are printed
	 * only.
	 */
	public synchronized void updateNoticeVoiceLocalByNoticeId(String noticeId, String fileLocal) {
		String sql = "update " + tableImNotify + " set notifyVoiceLocal = ? where noticeID = ? and username = ?";
		try {
			mDBManager.open().execSQL(sql, new Object[] { fileLocal, noticeId, username });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the SolviVoIMTempContact table, not imrecentcontact. Order is whatever the database
	 * returns, because there is no order by clause. The list is non-null even on failure.
	 */
	public synchronized List<SolviVoIMTempContact> getAllImRecentContact() {
		List<SolviVoIMTempContact> SolviVoIMTempContacts = null;
		SolviVoIMTempContact recentContact;
		Cursor cursor = null;
		// Only temp contacts whose imuserName equals the current account are returned.
		String sql = "select * from " + tableSolviVoIMTempContact + " WHERE imuserName = ? ";
		try {
			SolviVoIMTempContacts = new ArrayList<SolviVoIMTempContact>();
			cursor = mDBManager.open().rawQuery(sql, new String[] { username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					recentContact = new SolviVoIMTempContact();
					recentContact.contactGroupName = cursor.getString(cursor.getColumnIndex("contactGroupName"));
					recentContact.logoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
					recentContact.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
					recentContact.remark = cursor.getString(cursor.getColumnIndex("remark"));
					recentContact.userName = cursor.getString(cursor.getColumnIndex("userName"));
					recentContact.imuserName = cursor.getString(cursor.getColumnIndex("imuserName"));
					// Every row becomes its own object, including duplicates left by
					// insertSolviVoIMTempContact.
					SolviVoIMTempContacts.add(recentContact);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return SolviVoIMTempContacts;
	}

	public synchronized SolviVoIMTempContact getImRecentContact(String name) {
		// The last matching row wins. The result is null when this account has no temp contact
		// with that userName or the query fails.
		SolviVoIMTempContact recentcontact = null;
		String sql = "select * from " + tableSolviVoIMTempContact + " where imuserName=?"
				+ " and userName=?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					recentcontact = new SolviVoIMTempContact();
					recentcontact.contactGroupName = cursor.getString(cursor.getColumnIndex("contactGroupName"));
					recentcontact.logoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
					recentcontact.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
					recentcontact.remark = cursor.getString(cursor.getColumnIndex("remark"));
					recentcontact.userName = cursor.getString(cursor.getColumnIndex("userName"));
					recentcontact.imuserName = cursor.getString(cursor.getColumnIndex("imuserName"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recentcontact;
	}

	/**
	 * Returns the logoUrl of the last temp-contact row for this userName and account, or null. The
	 * arguments are bound in the order userName, then imuserName, to match the SQL.
	 */
	public synchronized String getPhotourlForTempContact(String name) {
		String photourl = null;
		Cursor cursor = null;
		String sql = "select * from "+ tableSolviVoIMTempContact +" where userName=? and imuserName=?";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { name, username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					photourl = cursor.getString(cursor.getColumnIndex("logoUrl"));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photourl;
	}

	/**
	 * Same lookup as getPhotourlForTempContact, returning nickName instead of logoUrl.
	 */
	public synchronized String getNickNameForTempContact(String name) {
		String nickName = null;
		Cursor cursor = null;
		String sql = "select * from "+tableSolviVoIMTempContact+" where userName=? and imuserName=?";
		try {
			cursor = mDBManager.open().rawQuery(sql, new String[] { name, username });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					nickName = cursor.getString(cursor.getColumnIndex("nickName"));
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return nickName;
	}
}
