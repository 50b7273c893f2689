/*
 * Shows the locally stored contacts as a ListView with a header row and letter section headers,
 * and keeps the local contact table in step with a buddy list received over the chat socket.
 * getFriendList reads contacts from ImDbManager into listMyFriend and pinyin_list, then posts
 * MESSAGE_OK so myHandler rebuilds the adapter and restores the saved scroll offset. A sync
 * broadcast, registered in initData and removed in onDestroy, re-runs getFriendList.
 * getbuddyV2Start parses a tab- and comma-separated buddy reply into pairs and diffs it against
 * stored contacts with guolvContact. AsycnTaskForBatchImContactN then fetches details for new
 * names, inserts them and deletes stale ones. initView must run before initData, and both before
 * initListener and firstLoadView, because later steps use the views and managers set earlier.
 */
package com.calderel.zxchat.pager;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.bean.ChatUser;
import com.calderel.zxchat.comment.bean.ChatUsers;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.entity.ImContactGroup;
import com.solvivo.travel.entity.QueryResult;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.service.SynchImService;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.AddressChatCustomerListHeader;
import com.calderel.zxchat.widget.MM_FriendList_SideBar_V2;
import com.calderel.zxchat.widget.MenuHorizontalScrollView;
import com.calderel.zxchat.widget.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AddressListPager extends BasePager {
	/**
	 * The only message code myHandler acts on; any other code goes straight to
	 * super.handleMessage.
	 */
	private static final int MESSAGE_OK = 0;
	private static final String TAG = "ChatCustomerListActivity";
	public static int onlineCount = 0;
	private List<Long> _ids;
	private int activeWindowId;
	/**
	 * Assigned only by initializeData when myHandler processes MESSAGE_OK; firstLoadView reads it
	 * to decide whether a background sync is needed.
	 */
	private List<List<ImContact>> child;
	/**
	 * Rebuilt by each getFriendList call as a one-element list wrapping the contact rows;
	 * myHandler passes whatever it holds at handling time to initializeData.
	 */
	private List<List<ImContact>> childs;
	private String currentAdapter;
	private Dialog dialog;
	private ListView elv_haoyou_menu;
	private int groupMount;

	public ImDbManager imDbManager; // 本地数据库操作类
	private AddressChatCustomerListHeader listHeader;
	private LinearLayout ll_menu;
	private Context mContext;
	/**
	 * Both managers are created in initData: imDbManager serves list reads and group seeding,
	 * while manager serves the sync writes in getbuddyV2Start and AsycnTaskForBatchImContactN.
	 */
	private ImDbManager manager;
	HashMap<String, ImContact> maps; // 后台返回联系人容器
	private TextView midLetterTextView;
	private MyFriendAdapter myFriendAdapter;
	/**
	 * Parsed buddy records keyed by their name field, rebuilt on each getbuddyV2Start;
	 * AsycnTaskForBatchImContactN copies name, online, group and remarks from it into the rows it
	 * inserts.
	 */
	public HashMap<String, ImContact> pairs;
	private RelativeLayout rl_parent;
	/**
	 * First visible position and that child's top offset, captured by the scroll listener and
	 * reapplied by initializeData so a reload keeps the list where the user left it.
	 */
	private int scrollPos, scrollTop;
	private MM_FriendList_SideBar_V2 sideBar;
	BroadcastReceiver synchUsersBroadCast; // 同步联系人列表后的广播
	private TextView tv_nodata_search;
	private long _id = 1000000000;
	private int sumCount = 0; // 联系人数据总和
	/**
	 * getFriendList replaces this with a new list, so the click listener always reads the newest
	 * load while the adapter keeps its own reference until initializeData swaps adapters.
	 */
	private List<ImContact> listMyFriend = new ArrayList<ImContact>();
	/**
	 * One index letter per row of listMyFriend, in the same order; used for the section headers
	 * and for sidebar jumps.
	 */
	private List<Character> pinyin_list = new ArrayList<Character>();
	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the pager;
	 * sendMessage always queues, so initializeData runs only after getFriendList has returned.
	 */
	Handler myHandler = new Handler() { // 初始化联系人列表
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_OK:
				// Reads childs when the message is handled, so if getFriendList ran twice before
				// the queue drained, both messages apply the latest load.
				initializeData(childs);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set false by onRestart and true by onPause; while false, firstLoadView starts the sync
	 * service even when contacts are already loaded.
	 */
	private boolean flag = true;

	public AddressListPager(Activity context) {
		super(context);
	}

	/** 填充布局 */
	public View initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.zxchat_chat_customer_list, null);
		mContext = context;
		rl_parent = (RelativeLayout) view.findViewById(R.id.fl_parent);
		elv_haoyou_menu = (ListView) view.findViewById(R.id.elv_haoyou_menu);
		listHeader = new AddressChatCustomerListHeader(mContext, ChatManager
				.getInstance().getAddressListHeaderItem());
		// The header is added before setAdapter, which ListView requires on older platforms; it
		// occupies position 0, so every row position is one more than its listMyFriend index.
		elv_haoyou_menu.addHeaderView(listHeader);
		ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);

		tv_nodata_search = (TextView) view.findViewById(R.id.tv_nodata_search);
		// An adapter over the initial empty list makes the view usable before any load;
		// initializeData later replaces it.
		myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		currentAdapter = "myFriendAdapter";
		midLetterTextView = (TextView) view.findViewById(R.id.tv_list_mid_letter);
		sideBar = (MM_FriendList_SideBar_V2) view.findViewById(R.id.sideBar);
		sideBar.setTextView(midLetterTextView);
		return view;
	}

	/** 加载数据 */
	public void initData() {
		_ids = new ArrayList<Long>();
		manager = new ImDbManager(context); // 数据库操作
		imDbManager = new ImDbManager(mContext); // 数据库操作
		// Seeds three default contact groups only when the group query returns null or empty, so
		// repeated calls don't add duplicates.
		if ((this.imDbManager.getListContactGroup() == null)
				|| (this.imDbManager.getListContactGroup().size() == 0)) {
			// 数据库为空
			this.imDbManager.insertContactGroup(new ImContactGroup("我的好友",
					"50"));
			this.imDbManager.insertContactGroup(new ImContactGroup("黑名单",
					"50"));
			this.imDbManager.insertContactGroup(new ImContactGroup("临时客户",
					"50"));
		}
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Static width shared by every MenuHorizontalScrollView: one sixth of the screen width,
		// e.g. 1080 px gives 180.
		MenuHorizontalScrollView.ENLARGE_WIDTH = dm.widthPixels / 6;
		new View(context).setBackgroundColor(0);
		// The receiver registered here is removed in onDestroy, so onDestroy expects initData to
		// have run first.
		registerBroadcast();
	}

	/** 首次进入时加载数据 */
	public void firstLoadView() {
		// getFriendList only queues the adapter refresh, so child below still holds the previous
		// load; on the first call it is null and the sync service is started.
		getFriendList();
		if ((this.child == null) || this.child.isEmpty() || !this.flag) {
			// The service is started only when it isn't already running.
			if (!ZxChatUtils.isServiceRunning(mContext,
					SynchImService.class.getName())) {
				context.startService(new Intent(context, SynchImService.class));
			}
		} else {
			// Contacts are already loaded and the pager wasn't restarted: show the list, hide the
			// no-data text and close the keyboard.
			tv_nodata_search.setVisibility(View.GONE);
			rl_parent.setVisibility(View.VISIBLE);
			ZxChatUtils.hideSoftKeyBoard(context);
		}
	}

	/** 初始化监听器 */
	protected void initListener() {
		registerOnclickListener();
	}

	/** 点击事件处理 */
	protected void processClick(View v) {

	}

	/** 滚动状态的监听 */
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	/** 滚动的监听 */
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/** 从本地数据库加载好友列表 */
	public synchronized void getFriendList() {
		List<ImChatGroup> chatGroup = new ArrayList<ImChatGroup>();
		childs = new ArrayList<List<ImContact>>();
		List<ImChatGroup> queryGroups = this.imDbManager.getListChatGroup();
		for (ImChatGroup group : queryGroups) {
			// Only chat groups with a non-empty serverid other than the literal "%20" are counted
			// into groupMount.
			if ((!ZxChatStringUtils.isNullOrEmpty(group.serverid))
					&& (!group.serverid.equals("%20"))) {
				chatGroup.add(group);
			}
		}
		this.groupMount = chatGroup.size();
		List<ImContact> child = this.imDbManager.getListContact();
		this.sumCount = child.size();
		this.listMyFriend = new ArrayList<ImContact>(child);
		// pinyin_list is computed from listMyFriend and must stay index-aligned with it, because
		// the adapter reads pinyin_list.get(position) for the row at that position.
		this.pinyin_list = ZxChatUtils.sortGroupItem(listMyFriend);
		childs.add(child);
		Message msgMessage = new Message();
		msgMessage.what = MESSAGE_OK;
		// The adapter swap is not done here but queued to myHandler's thread.
		myHandler.sendMessage(msgMessage);
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			this.dialog.dismiss();
		}
	}

	/** 注册监听器 */
	public void registerOnclickListener() {
		sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				// A sidebar letter maps to the first row carrying that letter;
				// getPositionForSection already adds one for the header, and -1 for an absent
				// letter leaves the list where it is.
				int position = AddressListPager.this.myFriendAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					elv_haoyou_menu.setSelection(position);
				}
			}

		});
		elv_haoyou_menu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list has a header view at position 0, so row position maps to
						// listMyFriend index position - 1; a click on the header (position == 0) or beyond
						// the data is ignored.
						if ((listMyFriend.size() > position - 1) && (position > 0)) {
							ImContact imContact = listMyFriend.get(position - 1);
							Intent intent = new Intent();
							intent.setClass(context, ChatManager
									.getInstance().getActivityStyle()
									.getChatUserDetailActivity());
							intent.putExtra("agentName", imContact.imusername);
							intent.putExtra("onLine", imContact.online);
							intent.putExtra("form", imContact.name);
							intent.putExtra("group_name",
									imContact.contact_group_id);
							intent.putExtra("fromActivity", "联系人列表");
							context.startActivity(intent);
						}
					}
				});
		elv_haoyou_menu.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is updated only when scrolling settles, while scrollTop is refreshed
				// on every state change from the first visible child, or set to 0 when there is
				// none.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
					scrollPos = elv_haoyou_menu.getFirstVisiblePosition();
				}
				View v = elv_haoyou_menu.getChildAt(0);
				scrollTop = (v == null ? 0 : v.getTop());
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** 保存当前窗口id */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("switchId", this.activeWindowId);
	}

	public void onRestart() {
		this.flag = false;
	}

	public void onPause() {
		this.flag = true;
	}

	public void onDestroy() {
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			this.dialog.dismiss();
		}
		// Uses context while registerBroadcast used mContext; initView makes them the same object.
		context.unregisterReceiver(synchUsersBroadCast);
	}

	/**
	 * 获取好友信息
	 * */
	private void getUsernames() {
		// Builds a getbuddyV2 request carrying this user's IM name and nickname, with empty sendto
		// and message fields.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getbuddyV2");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		// A fresh random key per request; the same key goes to the bus registration and into the
		// payload, and the registration is made before the send.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus()
					.register(this, "getbuddyV2", messagekey);
			ChatManager.getInstance().sendSocketMessage(
					Tools.getJsonForMap(map));

		} catch (Exception e) {
		}
	}

	/**
	 * 筛选联系人信息
	 */
	private static HashMap<String, ArrayList<String>> guolv(
			List<String> usernames, HashMap<String, ImContact> maps) {
		// Same diff as guolvContact: received names not already in maps become "add", and the keys
		// left in maps after every matched name is removed become "delete". The caller's map loses
		// its matched entries.
		ArrayList<String> arrayList = new ArrayList<String>();//存放要获取详细信息的联系人
		for (int i = 0; i < usernames.size(); i++) {
			arrayList.add(usernames.get(i));
		}
		// z counts removals so far; each removal shifts later items one to the left, so the j-th
		// username sits at index j - z. E.g. usernames [a,b,c] with a and c stored: index 0 is
		// removed, then index 2-1=1, leaving add [b].
		int z = 0;
		for (int j = 0; j < usernames.size(); j++) {
			String key = usernames.get(j);
			if (maps.get(key) != null) {
				arrayList.remove(j - z);
				z++;
				maps.remove(usernames.get(j));// 删除key存在的键值对,剩下的maps为需要删除的数据
				continue;
			}

		}
		ArrayList<String> arrayList2 = new ArrayList<String>();// 需要删除的好友
		for (Map.Entry<String, ImContact> entry : maps.entrySet()) {
			// 获取map中的Key值
			String key = String.valueOf(entry.getKey());
			arrayList2.add(key);
		}
		HashMap<String, ArrayList<String>> hashMap2 = new HashMap<String, ArrayList<String>>();
		hashMap2.put("add", arrayList);
		hashMap2.put("delete", arrayList2);

		return hashMap2;
	}

	/** 筛选联系人信息 **/

	public void getbuddyV2Start(String content) {
		try {
			ZxChat chat = new ZxChat(content);
			List<String> list = new ArrayList<String>();
			pairs = new HashMap<String, ImContact>();
			// One record per tab-separated segment, each a comma list: name, group id, then either
			// online alone or remarks followed by online.
			String[] records = chat.message.split("\\t");
			for (int i = 0; i < records.length; i++) {
				String record = records[i];
				String[] fields = record.split(",");
				// A record with an empty name is skipped. Fewer than three fields throws on
				// indexing, and the outer catch then abandons the whole reply. split drops
				// trailing empty fields, so "n,g," has only two.
				if (!ZxChatStringUtils.isNullOrEmpty(fields[0])) {
					ImContact imContact = new ImContact();
					imContact.name = fields[0];// b_100
					imContact.contact_group_id = fields[1]; // 群ID
					if (fields.length >= 4) {// 群联系人
						// -1 is stored as "0" and any other value is kept; e.g. "n,g,r,-1" gives
						// remarks r and online "0", while "n,g,1" gives online "1" and no remarks.
						if ("-1".equals(fields[3])) {
							imContact.online = "0"; // 在线状态：0不在线；1，在线
						} else {
							imContact.online = fields[3]; // 在线状态：0不在线；1，在线
						}
						imContact.RemarksName = fields[2];
					} else { // 非群联系人
						if ("-1".equals(fields[2])) {
							imContact.online = "0";
						} else {
							imContact.online = fields[2];
						}
					}
					imContact.isdelete = "0";
					list.add(imContact.name); // 筛选到的好友
					// A repeated name keeps the later record in pairs but appears twice in list.
					pairs.put(imContact.name, imContact);
				}
			}
			// 筛选出需要增加和需要删除的好友
			HashMap<String, ImContact> maps = manager.getMapContent();
			HashMap<String, ArrayList<String>> hashMap = guolvContact(list,
					maps);
			// 远程进行增加和删除好友
			AsycnTaskForBatchImContactN(hashMap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	public void getbuddyV2End(String content) {

	}

	/** hashMap 筛选出需要增加和删除的 */
	private static HashMap<String, ArrayList<String>> guolvContact(
			List<String> usernames, HashMap<String, ImContact> maps) {
		// A name listed twice leaves add only once: its first match removes the key from maps, so
		// the second copy finds nothing and stays in add. A key stored with a null value also
		// counts as absent.
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < usernames.size(); i++) {
			arrayList.add(usernames.get(i));
		}
		// 2.对比本地查到的联系人列表，把本地存在的删除
		int z = 0;
		for (int j = 0; j < usernames.size(); j++) {
			String key = usernames.get(j);
			if (maps.get(key) != null) {
				// j - z keeps the index aligned with arrayList after the earlier removals.
				arrayList.remove(j - z);
				z++;
				maps.remove(usernames.get(j));// 删除key存在的键值对,剩下的maps为需要删除的数据
				continue;
			}

		}
		ArrayList<String> arrayList2 = new ArrayList<String>();// 需要删除的好友
		// Keys still in maps were not in the reply, so they make up the delete list.
		for (Map.Entry<String, ImContact> entry : maps.entrySet()) {
			// 获取map中的Key值
			String key = String.valueOf(entry.getKey());
			arrayList2.add(key);
		}
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList); // 增加联系人\联系人组
		hashMap.put("delete", arrayList2);
		return hashMap;
	}

	/**
	 * Replaces the adapter rather than notifying it, because getFriendList swapped listMyFriend
	 * for a new list; then restores the saved scroll position.
	 */
	private void initializeData(List<List<ImContact>> child) {
		this.child = child;
		myFriendAdapter = new MyFriendAdapter(mContext,
				listMyFriend);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		// 设置原来位置
		elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);
		currentAdapter = "myFriendAdapter"; // 最近的联系人
	}

	public void AsycnTaskForBatchImContactN(
			HashMap<String, ArrayList<String>> hashMap) {
		List<ImContact> list = null;
		String usernames = "";
		int i;

		// Builds one comma-separated string of the add names, each first passed through deleteMH,
		// for a single batch detail request.
		for (i = 0; i < hashMap.get("add").size(); i++) {
			if (i == 0) {
				usernames = ZxChatStringUtils.deleteMH(hashMap.get("add").get(
						i));
			} else {
				usernames = usernames + ","
						+ ZxChatStringUtils.deleteMH(hashMap.get("add").get(i));
			}
		}
		try {
			if (hashMap.get("add").size() > 0) { // 批量获取详细联系人信息
				ChatUsers chatUsers = ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getMassUserInfo(usernames);
				QueryResult<ImContact> result = new QueryResult<ImContact>();
				ArrayList<ImContact> imContacts = new ArrayList<ImContact>();
				// result.result is set only when at least one user came back; with no data it
				// keeps its initial value, and the success check below then decides the path.
				if (chatUsers != null && chatUsers.getData() != null && chatUsers.getData().size() > 0) {
					result.result = chatUsers.IsSuccess;
					for (i = 0; i < chatUsers.getData().size(); i++) {
						ImContact imContact = new ImContact();
						ChatUser user = chatUsers.getData().get(i);
						imContact.SolvivoId = user.SolvivoId;
						imContact.SolvivoName = user.SolvivoName;
						imContact.LogoUrl = user.LogoUrl;
						// username holds SolvivoName; the matching below compares requested names
						// against it.
						imContact.username = user.SolvivoName;
						imContact.CityName = user.CityName;
						imContact.OrgName = user.OrgName;
						imContact.Phone = user.Phone;
						imContact.isdelete = "1";
						String nickname = user.TrueName;
						imContact.TrueName = nickname;
						// The display nickname falls back to SolvivoName when TrueName is empty.
						if (ZxChatStringUtils.isNullOrEmpty(nickname)) {
							imContact.nickname = user.SolvivoName;
						} else {
							imContact.nickname = nickname;
						}
						imContact.Introduction = user.Introduction;
						imContacts.add(imContact);
					}
				}
				result.setList(imContacts);
				// list is assigned only on this success path; otherwise it stays null and every
				// requested name falls through to the fallback insert further down.
				if ((result != null) && "1".equals(result.result)) {
					list = result.getList();
					// This runs only when the detail call returned some users but fewer than were
					// requested. Each requested name with no matching username in the result (equal,
					// or ending in ":" plus it) is stored from its parsed pairs entry instead. The
					// inner loop inserts only when it reaches the last returned user without a match.
					if (list.size() > 0 && list.size() < hashMap.get("add").size()) {
						ArrayList<String> add = hashMap.get("add");
						for (i = 0; i < add.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (add.get(i).equals(list.get(j).username)
										|| add.get(i).matches("(.*?):" + list.get(j).username + "$")) {
									break;
								} else if (j == list.size() - 1) {
									ImContact imContact = new ImContact();
									String usernameNotGetDetail = add.get(i);
									imContact.username = usernameNotGetDetail;
									imContact.imusername = usernameNotGetDetail;
									imContact.name = pairs
											.get(usernameNotGetDetail).name;
									imContact.online = pairs
											.get(usernameNotGetDetail).online;
									imContact.contact_group_id = pairs
											.get(usernameNotGetDetail).contact_group_id;
									imContact.RemarksName = pairs
											.get(usernameNotGetDetail).RemarksName;
									imContact.isdelete = "1";
									manager.insertContact(imContact);
								}
							}
						}
					}
					// 2.更新成功，针对多OA账号绑定一个IM账号的情况
					for (i = 0; i < list.size(); i++) { // OA返回IM号
						String usernameGetDetail = list.get(i).SolvivoName;
						if (pairs != null && pairs.size() > 0) {
							for (String key : pairs.keySet()) {
								try {
									if (key
											.matches("(.*?):"
													+ usernameGetDetail // 第一位姑且不管
													+ "$")
											|| key.equals(usernameGetDetail)) { // pairs容器中需要增加的联系人
										// 保存多个OAusername
										ImContact imContact = list.get(i);
										imContact.name = pairs.get(key)
												.name; // b_74:c_105
										imContact.imusername = pairs.get(key)
												.name;
										imContact.online = pairs.get(key).online;
										imContact.contact_group_id = pairs
												.get(key).contact_group_id;
										imContact.RemarksName = pairs
												.get(key).RemarksName;
										imContact.isdelete = "1";
										manager.insertContact(imContact);

									}
								} catch (Exception e) {
								}

							}

						}

					}
				}
				// Fallback when no details came back or the call wasn't marked "1": each requested
				// name is stored from its pairs entry, with the name itself as username and
				// imusername.
				if (list == null || list.size() == 0) {
					ArrayList<String> add = hashMap.get("add"); // api无法获取
					for (i = 0; i < add.size(); i++) {
						String usernameNotGetDetail = add.get(i); // 这个usernameNotGetDetail跟imusername一样
						ImContact imContact = new ImContact();
						imContact.username = usernameNotGetDetail;
						imContact.imusername = usernameNotGetDetail;
						imContact.name = pairs.get(usernameNotGetDetail).name;
						imContact.online = pairs.get(usernameNotGetDetail).online;
						imContact.contact_group_id = pairs
								.get(usernameNotGetDetail).contact_group_id;
						imContact.RemarksName = pairs
								.get(usernameNotGetDetail).RemarksName;
						imContact.isdelete = "1";
						manager.insertContact(imContact);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each stale name is removed from the local table by username.
			if (hashMap.get("delete").size() > 0) {
				for (i = 0; i < hashMap.get("delete").size(); i++) {
					manager.daleteContactByUserName(hashMap.get("delete").get(i));
				}
			} else
				list.size();
		} catch (Exception e) {
		}

	}

	/**
	 * Background variant: builds a request map named by count, with the user's city, id and verify
	 * code, deletes stale contacts through imDbManager, and reports through its result whether the
	 * list needs reloading.
	 */
	public class AsycnTaskForBatchIm extends
			AsyncTask<HashMap<String, ArrayList<String>>, Void, Boolean> {
		List<ImContact> list = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(
				HashMap<String, ArrayList<String>>[] params) {
			String usernames = "";
			int i;
			for (i = 0; i < params[0].get("add").size(); i++) {
				if (i == 0) {
					usernames = params[0].get("add").get(i);
				} else {
					usernames = usernames + ","
							+ params[0].get("add").get(i);
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			// More than one name uses the plural lookup under "usernames", exactly one uses the
			// singular lookup under "username", and none adds neither key.
			if (params[0].get("add").size() > 1) {
				map.put("messagename", "GetAgentSimpleInfoListByUsernames");
				map.put("usernames", usernames);
			} else if (params[0].get("add").size() == 1) {
				map.put("messagename", "GetAgentSimpleInfoListByUsername");
				map.put("username", usernames);
			}
			map.put("city", ChatInit.getUserInfo().cityname);
			map.put("agentid", ChatInit.getUserInfo().soufunid);
			map.put("verifyCode", ChatInit.getUserInfo().verifycode);
			try {
				// Returns true once deletions were made; otherwise true only if list holds rows.
				// Any exception yields false.
				if ((params[0].get("delete")).size() > 0) {
					for (i = 0; i < params[0].get("delete").size(); i++) {
						imDbManager.daleteContact(maps.get(params[0]
								.get("delete").get(i)));
					}
					return true;
				} else if (list.size() > 0) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A true result reloads the list; onPostExecute runs on the UI thread.
			if (result) {
				getFriendList();
			}
		}
	}
	/**
	 * Holder of a row label, a window id, two button texts and a middle flag; each constructor
	 * fills more of these.
	 */
	class MyFriend {
		String name;
		int windowId;
		String rightBtnText;
		String right2BtnText;
		boolean ivMiddledown = false;

		public MyFriend(String name) {
			this.name = name;
		}

		public MyFriend(String name, int windowId) {
			this.name = name;
			this.windowId = windowId;
		}

		public MyFriend(String name, int windowId, String rightBtnText) {
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText = rightBtnText;
		}

		public MyFriend(String name, int windowId, String rightBtnText,
				String right2BtnText, boolean ivMiddledown) {
			this.name = name;
			this.windowId = windowId;
			this.rightBtnText = rightBtnText;
			this.right2BtnText = right2BtnText;
			this.ivMiddledown = ivMiddledown;
		}
	}
	/**
	 * Reloads from the local database whenever the sync action arrives, so rows written by a sync
	 * show up in the list.
	 */
	public class SynchUsersBroadCast extends BroadcastReceiver {
		public SynchUsersBroadCast() {
		}

		public void onReceive(Context context, Intent intent) {
			getFriendList();
		}
	}
	/**
	 * Draws contact rows from values; of SectionIndexer only getPositionForSection is used, by the
	 * sidebar, and its letters come from the enclosing pinyin_list.
	 */
	class MyFriendAdapter<T> extends BaseListAdapter implements
			SectionIndexer {
		Context context;
		List<T> values;

		public MyFriendAdapter(Context context, List<T> values) {
			super(context, values);
			this.context = context;
			this.values = values;
		}

		/**
		 * Swaps the row list and redraws; headers still come from pinyin_list, not from en_list.
		 */
		public void updateData(List<ImContact> lst, List<Character> en_list) {
			this.values = (List<T>) lst;
			this.notifyDataSetChanged();
		}

		protected View getItemView(View convertView, int position) {
			ImContact ic = (ImContact) values.get(position);
			// A missing nickname is filled by Tools.getNickName and written back into the contact,
			// so later redraws skip the lookup.
			if (ZxChatStringUtils.isNullOrEmpty(ic.nickname)) {
				ic.nickname = Tools.getNickName(ic, context);
			}
			String online = ic.online;
			if ("1".equals(online)) {
			}
			// 获取头像
			String potrait = ic.potrait;
			if (ZxChatStringUtils.isNullOrEmpty(potrait)) {
				potrait = ic.LogoUrl;
			}
			ContactViewHolder contactViewHolder=null;
			// 如果缓存存在，就复用
			if (convertView != null && ContactViewHolder.class.equals(convertView.getTag().getClass())) {
				contactViewHolder = (ContactViewHolder) convertView.getTag();
			} else { // 当缓存中的holder类型跟这里指定的holder类型不同时，如果这个item要往上划，来到第一个item部分被挡住时，这时会抛：cannot cast ClassB to ClassA的异常
				contactViewHolder = new ContactViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_haoyou_child_item, null);
				convertView.findViewById(R.id.ll_left_icon);
				contactViewHolder.tv_category_for_search = (TextView) convertView
						.findViewById(R.id.tv_category_for_search);
				contactViewHolder.v_division_line = convertView
						.findViewById(R.id.v_division_line);
				contactViewHolder.tv_menu_child = (TextView) convertView
						.findViewById(R.id.tv_menu_child);
				contactViewHolder.iv_left_icon = (ImageView) convertView
						.findViewById(R.id.iv_left_icon);
				convertView.setTag(contactViewHolder);
			}
			// A letter header shows on the first row and wherever the letter differs from the row
			// above; e.g. letters [A,A,B] show A on row 0, hide it on row 1 and show B on row 2.
			// Rows past the end of pinyin_list keep the recycled view's header state.
			if (pinyin_list.size() > position) {
				// 给每一个分类确定字母
				if (position == 0) {
					contactViewHolder.tv_category_for_search
							.setVisibility(View.VISIBLE);
					contactViewHolder.tv_category_for_search.setText(""
							+ pinyin_list.get(position));
				} else {
					if (pinyin_list.get(position).equals(
							pinyin_list.get(position - 1))) {
						contactViewHolder.tv_category_for_search
								.setVisibility(View.GONE);
					} else {
						contactViewHolder.tv_category_for_search
								.setVisibility(View.VISIBLE);
						contactViewHolder.tv_category_for_search.setText(""
								+ pinyin_list.get(position));
					}
				}
			}
			// 设置标题
			if (!ZxChatStringUtils.isNullOrEmpty(ic.RemarksName)) {
				if (ZxChatStringUtils.deleteMH(ic.RemarksName).length() > 13) {
					contactViewHolder.tv_menu_child
							.setText(ZxChatStringUtils.deleteMH(ic.RemarksName)
									.substring(0, 14) + "...");
				} else {
					contactViewHolder.tv_menu_child
							.setText(ZxChatStringUtils.deleteMH(ic.RemarksName));
				}
			} else {
				if (!ZxChatStringUtils.isNullOrEmpty(ic.nickname)) {
					if (ZxChatStringUtils.deleteMH(ic.nickname).length() > 13) {
						contactViewHolder.tv_menu_child
								.setText(ZxChatStringUtils
										.deleteMH(ic.nickname).substring(0, 14)
										+ "...");
					} else {
						contactViewHolder.tv_menu_child
								.setText(ZxChatStringUtils
										.deleteMH(ic.nickname));
					}
				} else if (!ZxChatStringUtils.isNullOrEmpty(ic.SolvivoName)) {
					if (ZxChatStringUtils.deleteMH(ic.SolvivoName).length() > 13) {
						contactViewHolder.tv_menu_child
								.setText(ZxChatStringUtils
										.deleteMH(ic.SolvivoName).substring(0,
												14) + "...");
					} else {
						contactViewHolder.tv_menu_child
								.setText(ZxChatStringUtils
										.deleteMH(ic.SolvivoName));
					}
				}
			}

			// potrait already fell back to LogoUrl above; when both are empty the default avatar
			// drawable is shown.
			if (!ZxChatStringUtils.isNullOrEmpty(potrait)) {
				ImageUtils.setImage(potrait,
						R.drawable.zxchat_user_avater_default,
						contactViewHolder.iv_left_icon);
			} else {
				if (!ZxChatStringUtils.isNullOrEmpty(ic.LogoUrl)) {
					ImageUtils.setImage(ic.LogoUrl,
							R.drawable.zxchat_user_avater_default,
							contactViewHolder.iv_left_icon);
				} else if (!ZxChatStringUtils.isNullOrEmpty(ic.LogoUrl)) {
					ImageUtils.setImage(ic.LogoUrl,
							R.drawable.zxchat_user_avater_default,
							contactViewHolder.iv_left_icon);
				} else {
					contactViewHolder.iv_left_icon.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.zxchat_user_avater_default));
				}
			}

			return convertView;
		}
		public class ContactViewHolder {
			ImageView iv_left_icon;
			TextView tv_category_for_search;
			private View v_division_line;
			TextView tv_menu_child, tv_menu_child_msg;

		}
		public class ViewHolder {
			public ImageView iv_left_icon;
			public MyTextView tv_message;
			public TextView tv_category_for_search, tv_title, tv_time,
					tv_name, tv_pic, tv_new, tv_ttt;
		}
		@Override
		public int getPositionForSection(int sectionIndex) {
			// The sidebar passes a char, cast back here; the result is its first index in
			// pinyin_list plus one for the header, e.g. [A,A,B] and 'B' give 3. An absent letter
			// gives -1.
			char section = (char) sectionIndex;

			if (pinyin_list.contains(section)) {
				return (pinyin_list.indexOf(section) + 1);
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// getSections returns null and getSectionForPosition returns 0; only
			// getPositionForSection is called in this class.
			return null;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	public interface OnClickRightBtnListener {
		void handlerRightBtn();

		void handlerRightBtn2();

		void handlerMiddle();
	}
	public class Founction {
		public int iv_id;
		public String tv_name;

		public Founction(String tv_name, int iv_id) {
			this.iv_id = iv_id;
			this.tv_name = tv_name;
		}
	}
	private void registerBroadcast() {
		this.synchUsersBroadCast = new SynchUsersBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		// The receiver registered for this action is unregistered in onDestroy.
		intentFilter.addAction("com.solvivo.agent.activity.synchusers");
		mContext.registerReceiver(this.synchUsersBroadCast, intentFilter);
	}
}
