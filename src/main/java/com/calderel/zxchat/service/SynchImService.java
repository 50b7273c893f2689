/*
 * Keeps the local IM database in step with the chat server. On creation it seeds three default
 * contact groups if none exist; a worker thread then waits three seconds and sends socket requests
 * for the buddy list and the group list. Each request registers this service on the ChatManager
 * event bus with its command name and a fresh UUID message key. The public methods named after
 * each command with a Start or End suffix parse the reply strings, diff them against local tables
 * into add and delete name lists, and apply those lists through ImDbManager, fetching profiles for
 * new names in one batch call. The friend and group flags record which half has finished; the
 * service broadcasts and stops once both are set, though several paths stop it directly.
 */
package com.calderel.zxchat.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.bean.ChatUser;
import com.calderel.zxchat.comment.bean.ChatUsers;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.entity.ImContactGroup;
import com.solvivo.travel.entity.QueryResult;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 同步联系人列表
 */
public class SynchImService extends Service implements Runnable {
	/**
	 * Created in onCreate before the worker thread starts, so every handler can use it.
	 */
	private ImDbManager manager;
	public static Activity currentActivity;
	private Thread thread;
	/**
	 * friend turns true when the buddy-list sync ends in any way, and group when the group-list
	 * sync does; code that then sees both true stops the service.
	 */
	private boolean friend = false;
	private boolean group = false;
	/**
	 * Local members of the group parsed last, keyed by name. guolv strips out every name the
	 * server still lists, so afterwards it holds only the members to delete, which
	 * AsycnTaskForBatchImN looks up by name.
	 */
	private HashMap<String, ImChatGroupMember> maps;
	/**
	 * Server members of the last parsed group, keyed by the full name from the reply; each reply
	 * replaces it.
	 */
	private HashMap<String, ImChatGroupMember> pair;
	/**
	 * Server contacts from the last buddy-list reply, keyed by name, with group, remark and online
	 * state; AsycnTaskForBatchImContactN reads them when it builds rows.
	 */
	public HashMap<String, ImContact> pairs;
	/**
	 * Preferences file named after the IM user plus "_msgignore"; getgrouplistStart stores each
	 * group's notify state here under the group's server id.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Returning null means the service cannot be bound and runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Prefs, the database manager and the seeded groups are all ready before the worker thread
	 * starts.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		sharedPreferences = getSharedPreferences(
				ChatInit.getImusername() + "_msgignore", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		manager = new ImDbManager(this);
		// The three default groups (friends, blacklist, temporary customers), each with "50", are
		// inserted only when the table is empty.
		if (manager.getListContactGroup() == null
				|| manager.getListContactGroup().size() == 0) {
			manager.insertContactGroup(new ImContactGroup("我的好友", "50"));
			manager.insertContactGroup(new ImContactGroup("黑名单", "50"));
			manager.insertContactGroup(new ImContactGroup("临时客户", "50"));
		} else {
			if (manager.getListContactGroup() != null
					&& manager.getListContactGroup().size() < 3) {
			}
		}
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Adds nothing to the framework call, so a second start while the service runs does not sync
	 * again; the work begins only in onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 以下key为群组各成员中的name值，将服务器返回的数据与本地数据进行比较，
	 * add表示新增的成员 delete表示本地有但服务器已没有的成员
	 */
	private static HashMap<String, ArrayList<String>> guolv(
			List<String> usernames, HashMap<String, ImChatGroupMember> maps) {
		// Returns under "add" the server names with no local entry and under "delete" the local
		// names the server no longer lists. It also removes matched names from the passed map.
		// Example: usernames [a,b,c] and maps {b,d}: b is found at j=1 and removed at index 1-0,
		// so add is [a,c] and maps is left as {d}, giving delete [d].
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			arrayList.add(usernames.get(i));
		}
		int z = 0;

		for (int j = 0; j < usernames.size(); j++) {
			String key = usernames.get(j);
			if (maps.get(key) != null) {
				// z counts removals so far; each removal shifts later items left, so the current
				// name sits at j - z. A name the server lists twice keeps its second copy in add,
				// because the map entry is gone by then.
				arrayList.remove(j - z);
				z++;
				maps.remove(usernames.get(j));
			}
		}

		ArrayList<String> arrayList1 = new ArrayList<String>();

		for (Map.Entry<String, ImChatGroupMember> entry : maps.entrySet()) {
			arrayList1.add(String.valueOf(entry.getKey()));
		}

		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList1);
		return hashMap;
	}

	/**
	 * 获取群成员信息
	 */
	private void getUsernames(String serverid) {
		// A fresh UUID goes both into the message and into the event-bus registration for this
		// request.
		String messageKey = UUID.randomUUID().toString();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("command", "getgroupuserlist");
		hashMap.put("form", ChatInit.getImusername());
		hashMap.put("sendto", "");
		hashMap.put("clienttype", "phone");
		hashMap.put("type", ChatInit.getUserType());
		hashMap.put("message", "");
		// The group's server id travels in msgContent, and the reply handler reads the group id
		// back from msgContent.
		hashMap.put("msgContent", serverid);
		hashMap.put("agentname", ChatInit.getNickname());
		hashMap.put("messagekey", messageKey);
		try {
			Tools.getJsonForMap(hashMap);
			ChatManager.getInstance().geteBus()
					.register(this, "getgroupuserlist", messageKey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(hashMap));
		} catch (Exception e) {
			// Any failure to build, register or send stops the whole service at once, without
			// checking the friend and group flags.
			stopSelf();
		}
	}

	/**
	 * Parses a member-list reply whose message is tab-separated entries of a name and an optional
	 * online state. For example, "u1,1\tu2" gives u1 with online "1" and u2 with online unset;
	 * entries with an empty name are skipped. It updates the group's member count, diffs the
	 * result against the local members and hands it to AsycnTaskForBatchImN; any exception stops
	 * the service.
	 */
	public void getgroupuserlistStart(String eventArgs) {
		try {
			ZxChat chat = new ZxChat(eventArgs);
			// 服务器返回的群成员
			List<String> list = new ArrayList<String>();
			ImChatGroupMember newmember;
			pair = new HashMap<String, ImChatGroupMember>();
			String[] arry = chat.message.split("\\t");
			for (int i = 0; i < arry.length; i++) {
				String[] strings = arry[i].split(",");
				if (!ZxChatStringUtils.isNullOrEmpty(strings[0])) {

					newmember = new ImChatGroupMember();
					newmember.name = strings[0];
					if (strings.length > 1) {
						newmember.online = strings[1];
					}
					list.add(newmember.name);

					pair.put(newmember.name, newmember);
				}
			}

			// 更新群成员数，再对服务器和本地数据进行比较
			manager.updateChatGroupCount(String.valueOf(list.size()),
					chat.msgContent);
			HashMap<String, ArrayList<String>> lists = null;
			// 本地数据库中群成员数据
			maps = manager.getMapChatgroupMember(chat.msgContent);
			lists = guolv(list, maps);
			AsycnTaskForBatchImN(lists, chat.msgContent);
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}

	/**
	 * Tells listeners the group changed, then stops without checking the friend and group flags.
	 */
	public void getgroupuserlistEnd(String eventArgs) {
		sendBroadcast(new Intent("com.solvivo.agent.im.group"));
		stopSelf();
	}

	/**
	 * Applies a member diff for group sendid. When IsSuccess is "1", each fetched profile is
	 * stored once for every pair key that equals its SolvivoName or ends in ":" plus it. If only
	 * some names came back, the rest are stored bare. If nothing usable came back, all added names
	 * are stored bare, with the name as nickname. Deletions follow, then a broadcast and stopSelf.
	 */
	public void AsycnTaskForBatchImN(HashMap<String, ArrayList<String>> map,
			String sendid) {

		ChatUsers nicknames = null;
		List<ImContact> list = new ArrayList<ImContact>();
		String usernames = "";
		// The added names go into one comma-joined string for a single batch fetch; for example,
		// add [x, y] gives deleteMH(x) + "," + deleteMH(y).
		for (int i = 0; i < map.get("add").size(); i++) {
			if (i == 0) {
				usernames = ZxChatStringUtils.deleteMH(map.get("add").get(i));
			} else {
				usernames += "," + ZxChatStringUtils.deleteMH(map.get("add").get(i));
			}
		}
		try {
			// 获取要添加上去的本地用户昵称
			if (map.get("add").size() > 0) {
				// 从远端获取用户数据
				nicknames = ChatManager.getInstance()
						.getChatInterFacesBySocketAndHttp()
						.getMassUserInfo(usernames);

				QueryResult<ImContact> agents = new QueryResult<ImContact>();
				ArrayList<ImContact> agentInfos = new ArrayList<ImContact>();
				ImContact imContact;
				if (nicknames != null) {
					// Only IsSuccess decides below whether fetched data is used; IsSuccess "1"
					// with no data leaves list empty, which leads to the bare inserts.
					agents.result = nicknames.IsSuccess;
				}
				if (nicknames != null && nicknames.getData() != null
						&& nicknames.getData().size() > 0) {
					for (int i = 0; i < nicknames.getData().size(); i++) {
						imContact = new ImContact();
						ChatUser chatUser = nicknames.getData().get(
								i);
						imContact.SolvivoId = chatUser.SolvivoId;
						imContact.SolvivoName = chatUser.SolvivoName;
						imContact.LogoUrl = chatUser.LogoUrl;
						imContact.username = chatUser.SolvivoName;
						imContact.CityName = chatUser.CityName;
						imContact.OrgName = chatUser.OrgName;
						imContact.Phone = chatUser.Phone;
						imContact.TrueName = chatUser.TrueName;
						imContact.nickname = ZxChatStringUtils
								.isNullOrEmpty(chatUser.TrueName) ? chatUser.SolvivoName
								: chatUser.TrueName;
						imContact.Introduction = chatUser.Introduction;
						agentInfos.add(imContact);
					}
				}

				agents.setList(agentInfos);
				if (agents != null && "1".equals(agents.result)) {
					list = agents.getList();
					// Runs only when some but not all names came back. A name counts as covered if
					// it equals a fetched username or ends in ":" plus it. The j == last check
					// fires only after every fetched entry has failed to match.
					if (list.size() > 0 && list.size() < map.get("add").size()) {
						// 说明有漏掉的，在没有获取详细信息之前把数据插进去
						ArrayList<String> add = map.get("add");
						for (int i = 0; i < add.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (add.get(i).equals(list.get(j).username)) {
									break;
								}
								if (add.get(i)
										.matches("(.*?):" + list.get(j).username + "$")) {
									break;
								}
								if (j == (list.size() - 1)) {
									ImChatGroupMember member = new ImChatGroupMember();
									member.name = add.get(i);
									member.nickname = add.get(i);
									member.chat_group_id = sendid;
									manager.insertChatGroupMember_ZX(member);
								}
							}

						}
					}
					for (int i = 0; i < list.size(); i++) {
						String solvivoName = list.get(i).SolvivoName;
						if (pair != null && pair.size() > 0) {
							for (String key : pair.keySet()) {
								try {
									// A key matches when it equals the SolvivoName or ends in ":"
									// plus it. The name is used as a regex, and a pattern error is
									// swallowed here, skipping that key.
									if (key.matches("(.*?):" + solvivoName + "$")
											|| key.equals(solvivoName)) {
										// One row is inserted per matching key, so a profile that
										// matches several keys is stored several times.
										ImChatGroupMember member = new ImChatGroupMember(
												list.get(i), pair.get(key).name,
												pair.get(key).online, sendid);
										manager.insertChatGroupMember_ZX(member);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}

				// Also reached when IsSuccess is not "1", because list then keeps its empty
				// starting value, so every added name is stored without profile data.
				if (list.size() == 0) {
					ArrayList<String> add = map.get("add");
					for (int i = 0; i < add.size(); i++) {
						ImChatGroupMember member = new ImChatGroupMember();
						member.name = add.get(i);
						member.nickname = add.get(i);
						member.chat_group_id = sendid;
						manager.insertChatGroupMember_ZX(member);
					}
				}
			}

			// 获取要删除的本地用户用户名
			for (int i = 0; i < map.get("delete").size(); i++) {
				// Lookup succeeds because guolv left exactly the delete names in the maps field.
				manager.daleteChatGroupMember(maps.get(map.get("delete").get(i)));
			}

			if (map.get("delete").size() <= 0) {
				list.size();
			}
		} catch (Exception e) {

			// An exception skips the remaining inserts or deletes but still reaches the broadcast
			// and stopSelf below.
			e.printStackTrace();
		}
		sendBroadcast(new Intent("com.solvivo.agent.im.group"));
		// Ends the service after one group's diff, whatever the friend and group flags say.
		stopSelf();
	}

	/**
	 * 获取联系人列表
	 */
	private void getUsernamesContact() {
		String messageKey = UUID.randomUUID().toString();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("command", "getbuddyV2");
		hashMap.put("form", ChatInit.getImusername());
		hashMap.put("sendto", "");
		hashMap.put("clienttype", "phone");
		hashMap.put("type", ChatInit.getUserType());
		hashMap.put("message", "");
		hashMap.put("agentname", ChatInit.getNickname());
		hashMap.put("messagekey", messageKey);
		try {
			Tools.getJsonForMap(hashMap);
			ChatManager.getInstance().geteBus()
					.register(this, "getbuddyV2", messageKey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(hashMap));
		} catch (Exception e1) {
			// A failed send counts as the buddy-list half being finished, so the service stops if
			// the group half has finished too.
			friend = true;
			if (friend && group) {
				stopSelf();
			}
		}
	}

	/**
	 * 两个HashMap不同比对,key集合
	 */

	private static HashMap<String, ArrayList<String>> guolvContact(
			HashMap<String, ImContact> maps,
			HashMap<String, ImContact> mapNexus) {
		// maps holds the server contacts and mapNexus the local ones. A key leaves add and both
		// maps only when both sides have it with the same contact_group_id and their remarks are
		// both empty or equal. So add holds new or changed server contacts, delete holds local
		// contacts that are gone or changed, and a changed one appears in both. Example: server
		// {a:g1, b:g2 remark x} and local {a:g1, b:g2, c:g1} give add [b] and delete [b, c].
		ArrayList<String> arrayList = new ArrayList<String>();
		for (Map.Entry<String, ImContact> entry : maps.entrySet()) {
			arrayList.add(String.valueOf(entry.getKey()));
		}

		int i = arrayList.size();
		int z = 0;

		for (int j = 0; j < i; j++) {
			// Reads at j - z because each removal shifts the later keys left; i is the size fixed
			// before any removal.
			String key = arrayList.get(j - z);
			ImContact iNexus = mapNexus.get(key);
			ImContact iServer = maps.get(key);
			if (iNexus != null && iServer != null) {
				String nexusGroup = iNexus.contact_group_id;
				String serverGroup = iServer.contact_group_id;
				if (nexusGroup.equals(serverGroup)) {
					if (ZxChatStringUtils.isNullOrEmpty(iNexus.RemarksName)
							&& ZxChatStringUtils.isNullOrEmpty(iServer.RemarksName)
							|| (!ZxChatStringUtils
							.isNullOrEmpty(iNexus.RemarksName)
							&& !ZxChatStringUtils
							.isNullOrEmpty(iServer.RemarksName) && iNexus.RemarksName
							.equals(iServer.RemarksName))) { // 分组和备注名都一样
						arrayList.remove(j - z);
						z++;
						mapNexus.remove(key);
						maps.remove(key);
					}
				}
			}
		}

		ArrayList<String> arrayList1 = new ArrayList<String>();

		for (Map.Entry<String, ImContact> entry : mapNexus.entrySet()) {
			arrayList1.add(String.valueOf(entry.getKey()));
		}

		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList1);
		return hashMap;
	}

	/**
	 * Parses a buddy-list reply made of tab-separated entries: name, group id, then either the
	 * online state or a remark followed by the online state. Example: "alice,50,Al,1" gives group
	 * 50, remark Al, online 1; "bob,50,-1" gives online "0", since -1 is stored as 0. Each entry
	 * needs at least three fields; with fewer, the parse throws and the catch marks the buddy half
	 * done without applying anything.
	 */
	public void getbuddyV2Start(String eventArgs) {
		try {
			ZxChat chat = new ZxChat(eventArgs);
			ArrayList<ImContact> usernames = new ArrayList<ImContact>();
			pairs = new HashMap<String, ImContact>();
			String[] arry = chat.message.split("\\t");
			ImContact imContact;
			for (int i = 0; i < arry.length; i++) {
				String[] strings = arry[i].split(",");
				if (!ZxChatStringUtils.isNullOrEmpty(strings[0])) {

					imContact = new ImContact();
					imContact.name = strings[0];
					imContact.contact_group_id = strings[1];
					// 有备注名时在线状态在第四位
					if (strings.length >= 4) {
						if("-1".equals(strings[3])){
							imContact.online = "0";
						}else{
							imContact.online = strings[3];
						}
						imContact.RemarksName = strings[2];
					} else {
						if("-1".equals(strings[2])){
							imContact.online = "0";
						}else{
							imContact.online = strings[2];
						}
					}
					imContact.isdelete = "0";
					usernames.add(imContact);
					pairs.put(imContact.name, imContact);
				}
			}

			HashMap<String, ArrayList<String>> listsContact = null;
			// guolvContact removes matched keys from its first argument, so it gets this copy, and
			// pairs stays whole for the lookups in AsycnTaskForBatchImContactN.
			HashMap<String, ImContact> maps2 = new HashMap<String, ImContact>();
			for (Map.Entry<String, ImContact> entry : pairs.entrySet()) {
				maps2.put(String.valueOf(entry.getKey()), entry.getValue());
			}
			// The local contacts; guolvContact also removes matched keys from this map.
			HashMap<String, ImContact> maps = manager.getMapContent();
			listsContact = guolvContact(maps2, maps);
			AsycnTaskForBatchImContactN(listsContact);
		} catch (Exception e) {
			e.printStackTrace();
			friend = true;
			if (friend && group) {
				stopSelf();
			}
		}
	}

	/**
	 * Marks the buddy half done and stops the service if the group half is done too.
	 */
	public void getbuddyV2End(String eventArgs) {
		friend = true;
		if (friend && group) {
			stopSelf();
		}
	}

	/**
	 * Applies a contact diff. Because deletions come first, a changed contact, which guolvContact
	 * places in both lists, is removed and then inserted fresh. Added names are fetched in one
	 * batch call. With IsSuccess "1", each fetched profile takes name, online state, group and
	 * remark from every pairs key it matches, and names with no fetched profile are inserted from
	 * pairs alone. Finally the buddy half is marked done.
	 */
	public void AsycnTaskForBatchImContactN(
			HashMap<String, ArrayList<String>> map) {
		ChatUsers nicknames;
		List<ImContact> list = null;
		String usernames = "";
		for (int i = 0; i < map.get("add").size(); i++) {
			if (i == 0) {
				usernames = ZxChatStringUtils.deleteMH(map.get("add").get(i));
			} else {
				usernames += "," + ZxChatStringUtils.deleteMH(map.get("add").get(i));
			}
		}
		try {
			// Deletions run before any inserts.
			if (map.get("delete").size() > 0) {
				// 获取要删除的本地用户用户名
				for (int i = 0; i < map.get("delete").size(); i++) {
					manager.daleteContactByUserName(map.get("delete").get(i));
				}
			} else {
				list.size();
			}
		} catch (Exception e) {
		}
		try {
			if (map.get("add").size() > 0) {
				// 从远端获取用户数据
				nicknames = ChatManager.getInstance()
						.getChatInterFacesBySocketAndHttp()
						.getMassUserInfo(usernames);
				QueryResult<ImContact> agents = new QueryResult<ImContact>();
				ArrayList<ImContact> agentInfos = new ArrayList<ImContact>();
				ImContact imContact;
				if (nicknames != null && nicknames.getData() != null
						&& nicknames.getData().size() > 0) {
					// result is set only when data came back, so an empty or failed fetch leaves
					// list null and leads to the insert-from-pairs branch at the end.
					agents.result = nicknames.IsSuccess;
					for (int i = 0; i < nicknames.getData().size(); i++) {
						imContact = new ImContact();
						ChatUser chatUser = nicknames.getData().get(
								i);
						imContact.SolvivoId = chatUser.SolvivoId;
						imContact.SolvivoName = chatUser.SolvivoName;
						imContact.LogoUrl = chatUser.LogoUrl;
						imContact.username = chatUser.SolvivoName;
						imContact.CityName = chatUser.CityName;
						imContact.OrgName = chatUser.OrgName;
						imContact.Phone = chatUser.Phone;
						imContact.TrueName = chatUser.TrueName;
						imContact.nickname = ZxChatStringUtils
								.isNullOrEmpty(chatUser.TrueName) ? chatUser.SolvivoName
								: chatUser.TrueName;
						imContact.Introduction = chatUser.Introduction;
						imContact.isdelete = "1";
						agentInfos.add(imContact);
					}
				}
				agents.setList(agentInfos);

				if (agents != null
						&& "1".equals(agents.result)) {
					list = agents.getList();
					// Unlike the member version, this also runs when every name came back; each
					// name then matches and nothing is inserted here.
					if (list.size() > 0
							&& list.size() <= map.get("add").size()) {
						// 说明有漏掉的，在没有获取详细信息之前把数据插进去
						ArrayList<String> add = map.get("add");
						for (int i = 0; i < add.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (add.get(i).equals(list.get(j).username)) {
									break;
								}
								if (add.get(i)
										.matches("(.*?):" + list.get(j).username + "$")) {
									break;
								}
								if (j == (list.size() - 1)) {
									ImContact imContact2 = new ImContact();
									imContact2.username = add.get(i);
									imContact2.imusername = add.get(i);
									// Added names are keys of pairs, copied through maps2, so each
									// pairs.get finds its entry.
									imContact2.name = pairs.get(add.get(i)).name;
									imContact2.online = pairs.get(add.get(i)).online;
									imContact2.contact_group_id = pairs
											.get(add.get(i)).contact_group_id;
									imContact2.isdelete = "1";
									imContact2.RemarksName = pairs.get(add.get(i)).RemarksName;
									manager.insertContact(imContact2);
								}
							}

						}
					}
					for (int i = 0; i < list.size(); i++) {
						String solvivoName = list.get(i).SolvivoName;
						if (pairs != null && pairs.size() > 0) {
							for (String key : pairs.keySet()) {
								try {
									if (key.matches("(.*?):" + solvivoName + "$")
											|| key.equals(solvivoName)) {
										// The fetched object itself is filled and inserted, so a
										// profile matching several keys is inserted once per key,
										// each time with that key's fields.
										ImContact iContact = list.get(i);
										iContact.imusername = pairs.get(key).name;
										iContact.name = pairs.get(key).name;
										iContact.online = pairs.get(key).online;
										iContact.contact_group_id = pairs
												.get(key).contact_group_id;
										iContact.RemarksName = pairs.get(key).RemarksName;
										manager.insertContact(iContact);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// list stays null whenever no profile data came back or IsSuccess was not "1";
				// every added name is then inserted from pairs alone.
				if (list == null || list.size() == 0) {
					ArrayList<String> add = map.get("add");
					for (int i = 0; i < add.size(); i++) {
						ImContact imContact2 = new ImContact();
						imContact2.username = add.get(i);
						imContact2.imusername = add.get(i);
						imContact2.name = pairs.get(add.get(i)).name;
						imContact2.online = pairs.get(add.get(i)).online;
						imContact2.isdelete = "1";
						imContact2.contact_group_id = pairs.get(add.get(i)).contact_group_id;
						imContact2.RemarksName = pairs.get(add.get(i))
								.RemarksName;
						manager.insertContact(imContact2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			friend = true;
			if (friend && group) {
				stopSelf();
			}
		}
		// Also reached after the catch above, so a failure still counts as the buddy half done; on
		// the buddy side only this path sends the contact-sync broadcast.
		friend = true;
		if (friend && group) {
			sendBroadcast(new Intent("com.solvivo.agent.activity.synchusers"));
			stopSelf();
		}
	}

	/**
	 * 两个HashMap不同比对，key集合
	 */

	private static HashMap<String, ArrayList<String>> guolvQ(
			List<String> usernames, HashMap<String, ImChatGroup> maps) {
		// Same diff as guolv, for chat groups keyed by server id: add gets listed ids with no
		// local group, delete gets local ids that are not listed, and matched ids are removed from
		// the passed map.
		ArrayList<String> arrayList = new ArrayList<String>();

		for (int i = 0; i < usernames.size(); i++) {
			arrayList.add(usernames.get(i));
		}

		int z = 0;

		for (int i = 0; i < usernames.size(); i++) {
			if (maps.get(usernames.get(i)) != null) {
				arrayList.remove(i - z);
				z++;
				maps.remove(usernames.get(i));

			}
		}
		ArrayList<String> arrayList1 = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroup> entry : maps.entrySet()) {
			arrayList1.add(String.valueOf(entry.getKey()));
		}

		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList1);
		return hashMap;
	}

	/**
	 * Requests one group's name and host. Unlike getUsernames, the server id goes in message
	 * rather than msgContent. A failed send marks the group half done.
	 */
	private void getGroupNames(String servied) {

		String messageKey = UUID.randomUUID().toString();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("command", "getgroupinfo");
		hashMap.put("form", ChatInit.getImusername());
		hashMap.put("sendto", "");
		hashMap.put("clienttype", "phone");
		hashMap.put("type", ChatInit.getUserType());
		hashMap.put("message", servied);
		hashMap.put("agentname", ChatInit.getNickname());
		hashMap.put("messagekey", messageKey);
		try {
			Tools.getJsonForMap(hashMap);
			ChatManager.getInstance().geteBus()
					.register(this, "getgroupinfo", messageKey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(hashMap));
		} catch (Exception e) {
			group = true;
			if (friend && group) {
				stopSelf();
			}
		}
	}

	/**
	 * Reads a comma-separated reply of server id, name and host agent id into the local group row.
	 * Every reply sets group and may stop the service, and so does a parse failure such as a reply
	 * with fewer than three fields.
	 */
	public void getgroupinfoStart(String eventArgs) {
		try {
			ZxChat chat = new ZxChat(eventArgs);
			// 得到聊天组信息
			ArrayList<String> usernames = new ArrayList<String>();
			HashMap<String, ImChatGroupMember> pair = new HashMap<String, ImChatGroupMember>();
			String[] arry = chat.message.split(",");
			ImChatGroup imChatGroup = new ImChatGroup();
			imChatGroup.serverid = arry[0];
			imChatGroup.name = arry[1];
			imChatGroup.grouphost_agentid = arry[2];
			manager.updateChatGroup(imChatGroup);
			group = true;
			if (group && friend) {
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			group = true;
			if (friend && group) {
				stopSelf();
			}
		}
	}

	public void getgroupinfoEnd(String eventArgs) {
		group = true;
		if (group && friend) {
			stopSelf();
		}
	}

	/**
	 * 获取群列表，第一步获取群列表
	 */
	private void getGroupIds() {
		// First step of the group sync; getgrouplistStart then sends member and info requests for
		// each listed group.
		String messageKey = UUID.randomUUID().toString();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("command", "getgrouplist");
		hashMap.put("form", ChatInit.getImusername());
		hashMap.put("sendto", "");
		hashMap.put("clienttype", "phone");
		hashMap.put("type", ChatInit.getUserType());
		hashMap.put("message", "");
		hashMap.put("agentname", ChatInit.getNickname());
		hashMap.put("messagekey", messageKey);
		try {
			Tools.getJsonForMap(hashMap);
			ChatManager.getInstance().geteBus()
					.register(this, "getgrouplist", messageKey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(hashMap));
		} catch (Exception e) {
			group = true;
			if (friend && group) {
				stopSelf();
			}
		}
	}

	/**
	 * message lists group server ids and msgContent their notify states, paired by index; state
	 * needs at least as many entries, or the throw ends the parse in the catch. Example: local
	 * {g1:0, g2:1, g3:0} with message "g1,g2,g4" and msgContent "0,0,1": g1 is kept, g2 is deleted
	 * and reinserted with state 0, g4 is inserted, and g3, still left in ds, is deleted.
	 */
	public void getgrouplistStart(String eventArgs) {
		try {
			ZxChat chat = new ZxChat(eventArgs);
			// 得到聊天组信息
			List<String> list = new ArrayList<String>();

			Map<String, ImChatGroup> ds = new HashMap<String, ImChatGroup>();
			String[] arry = chat.message.split(",");
			String[] state = chat.msgContent.split(",");
			ImChatGroup chatGroup;
			// ds maps local groups by serverid. A group seen on the server is removed
			// from it, and every key still in ds after the loop is deleted below.
			List<ImChatGroup> imChatGroupList = manager.getListChatGroup();
			for (int i = 0; i < imChatGroupList.size(); i++) {
				ds.put(imChatGroupList.get(i).serverid, imChatGroupList.get(i));
			}

			for (int i = 0; i < arry.length; i++) {
				if (!ZxChatStringUtils.isNullOrEmpty(arry[i])) {
					chatGroup = new ImChatGroup();
					chatGroup.serverid = arry[i];
					chatGroup.notifyState = state[i];

					// commit writes synchronously on this thread, once for each group.
					editor.putString(chatGroup.serverid, chatGroup.notifyState);
					editor.commit();

					// Exceptions here are swallowed; if the delete or insert for a known group
					// throws, that group stays in ds and is deleted after the loop.
					try {
						if (ds.get(chatGroup.serverid) == null) {
							manager.insertChatGroup(chatGroup);
						} else {
							// A changed notify state is applied by deleting the local row and
							// inserting the new one, not by updating it.
							if(!ZxChatStringUtils.equals(ds.get(chatGroup.serverid).notifyState, chatGroup.notifyState)){
								manager.deleteChatGroupMy(chatGroup.serverid);
								manager.insertChatGroup(chatGroup);
								ds.remove(chatGroup.serverid);
							}else {
								ds.remove(chatGroup.serverid);
							}

						}
					} catch (Exception e) {
					}

					// Member and info requests go out for every listed group, whether it changed
					// or not.
					getUsernames(chatGroup.serverid);
					getGroupNames(chatGroup.serverid);
					list.add(arry[i]);
				}
			}
			// 逐一比对，决定哪些要删掉
			for (Map.Entry<String, ImChatGroup> entry : ds.entrySet()) {
				manager.deleteChatGroupMy(entry.getKey());
			}
			// group turns true as soon as this loop ends, without waiting for the per-group
			// replies requested above.
			group = true;
			if (friend && group) {
				sendBroadcast(new Intent("com.solvivo.agent.activity.synchusers"));
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			group = true;
			if (friend && group) {
				stopSelf();
			}
		}
	}

	public void getgrouplistEnd(String eventArgs) {
		group = true;
		if (group && friend) {
			stopSelf();
		}
	}

	/**
	 * The three-second sleep comes before both requests. An exception during it, such as an
	 * interrupt, ends the thread silently with no request sent and both flags still false.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(3000);
			getUsernamesContact();
			getGroupIds();

		} catch (Exception e) {
		}
	}

}
