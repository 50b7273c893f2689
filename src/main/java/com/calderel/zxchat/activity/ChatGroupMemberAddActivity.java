/*
 * Lets the user pick contacts from a letter-sectioned list and then either create a new chat group
 * or invite the picks into an existing one, depending on whether the intent carried a group with a
 * serverid. initData loads the contacts and the existing member names from the local database.
 * Taps on the main list and on the horizontal strip of chosen avatars both edit the shared
 * listFriendChecked, which SelectAdapter draws and changeHeaderText counts. The confirm button
 * sends a batchInviteCreate or batchInvite socket message keyed by a random messagekey. The reply
 * goes to AsycnTaskForAddGroup, which writes members to the database in the background and leaves
 * an outcome code and message text in fields that onPostExecute reads to pick a dialog, a result
 * or a switch to ChatActivity.
 */
package com.calderel.zxchat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.entity.ImChatGroupMember;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.entity.ImContactGroup;
import com.calderel.zxchat.entity.ZxChatUserInfo;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.HorizontalListView;
import com.calderel.zxchat.widget.MM_FriendList_SideBar;
import com.calderel.zxchat.widget.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * onClick only defers to BaseActivity, so all real input handling is in the item listeners and the
 * header callback.
 */
public class ChatGroupMemberAddActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled in initData with only the contact groups whose name equals "我的好友".
	 */
	private List<ImContactGroup> listGroup;	//群组联系人列表
	/**
	 * Holds the intent's username plus every member name already stored for the group. Rows whose
	 * name is here render as checked and ignore taps, so they can't be picked twice.
	 */
	private List<String> list_names = null;	//已经选择了的用户的名字
	/**
	 * Shared by both adapters, the header text and both send methods. Its order matters: creation
	 * names the group after entry 0. increaseChecked caps it at 20, or 19 when username is set.
	 */
	private List<ImContact> listFriendChecked;	//已经添加的联系人们--好友--通过手机筛选后添加的联系人
	private MyFriendListAdapter myFriendAdapter;	//添加好友的adapter
	private SelectAdapter selectAdapter;	//选中联系人的adapter

	private ImDbManager imDbManager;
	/**
	 * Null or empty means create mode. initData copies it from groupinfo; in create mode the
	 * background task sets it from the server reply so later steps use the new group id.
	 */
	private String serverid;

	/**
	 * Holds whichever dialog was shown last, either the progress dialog or a prompt. onPostExecute
	 * only reports a result while this dialog is still showing.
	 */
	private Dialog dialog;
	/**
	 * Contact name passed in the intent. In create mode it is added to the invite list and stored
	 * as a member, and it lowers the selection cap to 19.
	 */
	private String username = "";
	/**
	 * Passed into the member row that the task stores for username when a new group is created.
	 */
	private String online;
	/**
	 * Bitmaps held here are recycled and removed in finish.
	 */
	private Map<String, Bitmap> imagesUrl;
	/**
	 * Replaced in initData by sortGroupItem's result. getView reads it by row position, so it must
	 * line up entry for entry with listMyFriend.
	 */
	private List<Character> pinyin_list = new ArrayList<Character>();	//以#,A,B,C,D,...,X,Y,Z开头
	private List<ImContact> listMyFriend;
	/**
	 * Maps a name to the contact the user tapped to add. The task looks up server-returned names
	 * here to build member rows. Deselecting never removes an entry.
	 */
	private HashMap<String, ImContact> hashMap ;

	private HorizontalListView hlv_selectData;
	private ListView lv_groupmembers;
	private ImChatGroup groupinfo;
	private TextView tv_header_left;

	private MM_FriendList_SideBar sideBar;

	/**
	 * Outcome code set in the background and read on the UI thread: -11 is the preset (nothing
	 * recognised), -12 an exception, 0 creation failed, 1 success. 2 and 3 are copied from the
	 * server status.
	 */
	private int create_group_successful;
	/**
	 * Message text assembled from per-member statuses; reset to null before each run.
	 */
	private String tishiyu;
	/**
	 * Remembers the mode for onPostExecute, because creation overwrites serverid and it can then
	 * no longer tell the two modes apart.
	 */
	private boolean iscreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, which uses sideBar and both list views.
		// registerListeners needs the adapters that initData builds.
		super.onCreate(savedInstanceState);
		initView();
		initData();
		registerListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing so it isn't left attached to the finished activity's
		// window.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}


	/**
	 * 确定的操作
	 * @param v  --暂时未使用
	 */
	@Override
	protected void handleHeaderEventRight1(View v) {
		// With nothing selected the button does nothing. The empty or set serverid then picks
		// create or invite.
		if (listFriendChecked.size() == 0)
			return;
		//创建群组操作
		if (ZxChatStringUtils.isNullOrEmpty(serverid)) {
			iscreate = true;
			batchInviteCreateGroup();
		}else{
			iscreate = false;
			batchInviteGroup();
		}
	}

	/**
	 * 创建群组:当前用户为群主,加上选中的联系人,发送 batchInviteCreate 命令.
	 */
	private void batchInviteCreateGroup() {
		if(!isFinishing()){
			dialog = ZxChatUtils.showProcessDialog(mContext, "准备开始群聊");
		}
		// Builds the comma-joined invite names. For example, picks "a" and "b" with username "c"
		// give "a,b,c".
		String obj = "";
		// username is appended only for building the string and removed again below, so the
		// selection strip and its count are unaffected.
		if (!ZxChatStringUtils.isNullOrEmpty(username)) {
			ImContact im = new ImContact();
			im.name = username;
			listFriendChecked.add(im);
		}
		for (int i = 0; i < listFriendChecked.size(); i++) {
			if (i == 0)
				obj = listFriendChecked.get(i).name;
			else
				obj += "," + listFriendChecked.get(i).name;
		}
		if (!ZxChatStringUtils.isNullOrEmpty(username)) {
			// Removes the last entry, which is the contact added just above.
			listFriendChecked.remove(listFriendChecked.size() - 1);
		}

		HashMap<String, String> map = new HashMap();
		// The random key ties the server reply to this request; the bus registration below uses
		// the same key.
		String messagekey = UUID.randomUUID().toString();
		
		map.put("command", "batchInviteCreate");
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("type", "agent");
		map.put("clienttype", "phone");
		map.put("msgContent", obj);	//参加群聊的人的名字
		// The group title is the own nickname, a space, then entry 0's nickname or deleteMH of its
		// name, cut to 10 characters. "Alice" and "Bernadette" give "Alice Bernadette", cut to
		// "Alice Bern".
		String qunName = ChatInit.getNickname();
		if (listFriendChecked != null && listFriendChecked.size() > 0) {
			ImContact ic = listFriendChecked.get(0);
			String n = ic.nickname;
			if (ZxChatStringUtils.isNullOrEmpty(n)) {
				n = ZxChatStringUtils.deleteMH(ic.name);
			}
			qunName = qunName + " " + n;
			if (qunName.length() > 10) {
				qunName = qunName.substring(0, 10);
			}
		}
		map.put("message", qunName);	//群组名
		map.put("agentname", ChatInit.getNickname());

		// Registering before sending means the reply can't arrive before this activity is
		// listening for its key.
		ChatManager.getInstance().geteBus()
				.register(this, "batchInviteCreate", messagekey);
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
	}

	/**
	 * 解析数据并将数据更新到数据库,在更新界面
	 * @param object
	 */
	public void batchInviteCreateStart(String object) {
		try {
			ZxChat chat = new ZxChat(object);
			new AsycnTaskForAddGroup().execute(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shows the network failure toast only if the progress dialog is still up. If the task already
	 * dismissed it, this does nothing.
	 */
	public void batchInviteCreateEnd(String object) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			ZxChatUtils.showToast(mContext, "创建群聊失败，请检查你的网络设置");
		}
	}
	
	/**
	 * 邀请选中的联系人加入当前群,发送 batchInvite 命令.
	 */
	private void batchInviteGroup() {
		
		if(!isFinishing()){
			dialog = ZxChatUtils.showProcessDialog(mContext, "准备开始群聊");
		}
		
		String obj = "";
		for (int i = 0; i < listFriendChecked.size(); i++) {
			if (i == 0)
				obj = listFriendChecked.get(i).name;
			else
				obj += "," + listFriendChecked.get(i).name;
		}

		HashMap<String, String> map = new HashMap();
		String messagekey = UUID.randomUUID().toString();
		map.put("command", "batchInvite");
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("type", "agent");
		map.put("clienttype", "phone");
		map.put("msgContent", obj);
		map.put("message", serverid);
		map.put("agentname", ChatInit.getNickname());

		ChatManager.getInstance().geteBus()
				.register(this, "batchInvite", messagekey);
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
	}
	
	
	/**
	 * Uses the same task as creation; the task picks its branch by checking serverid when it runs.
	 */
	public void batchInviteStart(String object) {
		try {
			ZxChat chat = new ZxChat(object);
			new AsycnTaskForAddGroup().execute(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Has the same guard as batchInviteCreateEnd: no toast once the progress dialog is gone.
	 */
	public void batchInviteEnd(String object) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			ZxChatUtils.showToast(mContext, "创建群聊失败，请检查你的网络设置");
		}
	}

	protected void registerListeners() {
		hlv_selectData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping an avatar in the strip unselects it. The loop calls decreaseChecked for
				// the matching contact so the main list redraws its checkmark; the second remove
				// finds nothing and changes nothing.
				ImContact icm = listFriendChecked.get(position);
				listFriendChecked.remove(position);
				selectAdapter.notifyDataSetChanged();
				for (int i = 0; i < listMyFriend.size(); i++) {
					if (listMyFriend.get(i).equals(icm)) {
						myFriendAdapter.decreaseChecked(icm);
					}
				}
				changeHeaderText();
			}
		});

		lv_groupmembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows for existing members or username ignore taps. Other rows toggle selection,
				// and hashMap gets the contact even when increaseChecked refuses it at the cap.
				if (!list_names.contains(listMyFriend.get(position).name)) {
					if (myFriendAdapter.getAllChecked().contains(
							listMyFriend.get(position))) {
						myFriendAdapter.decreaseChecked(listMyFriend.get(position));
					} else {
						myFriendAdapter.increaseChecked(listMyFriend.get(position));
						hashMap.put(listMyFriend.get(position).name, listMyFriend.get(position));
					}
					// Rebinds just the tapped row so its checkmark updates. The strip and the
					// header count are refreshed right after.
					myFriendAdapter.updatePositionView(parent, view, position,
							listMyFriend.get(position));
					selectAdapter.notifyDataSetChanged();
					changeHeaderText();
				}
			}
		});
	}

	private void initData() {
		if(imDbManager == null){
			imDbManager = new ImDbManager(mContext);
		}

		/**
		 * 获得群id ,初始化本群用户
		 */
		Intent intent = getIntent();
		// The group, the partner name and the online value all come from the launching intent.
		if (intent != null) {
			hashMap=new HashMap<String, ImContact>();
			groupinfo = (ImChatGroup) intent.getSerializableExtra("groupinfo");
			username = intent.getStringExtra("username");
			online = intent.getStringExtra("onLine");
		}
		if (list_names == null) {
			list_names = new ArrayList<String>();
		}
		if (!ZxChatStringUtils.isNullOrEmpty(username)) {
			list_names.add(username);
		}
		if (listGroup == null) {
			listGroup = new ArrayList<ImContactGroup>();
		}

		if (listMyFriend == null) {
			listMyFriend = new ArrayList<ImContact>();
		}

		if (groupinfo != null) {
			serverid = groupinfo.serverid;
			// Existing members are read from the database keyed by name, and only the keys are
			// kept.
			HashMap<String, ImChatGroupMember> maps = imDbManager.getMapChatgroupMember(serverid);

			Iterator<String> iterator = maps.keySet().iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				list_names.add(name);
			}
		}

		List<ImContactGroup> listGroupn = imDbManager.getListContactGroup();
		for (ImContactGroup imcg : listGroupn) {
			if ("我的好友".equals(imcg.name))
				listGroup.add(imcg);
		}
		if (listFriendChecked == null) {
			listFriendChecked = new ArrayList<ImContact>();
		}
		// The adapter starts on the empty list and is swapped to the database data below by
		// updateData.
		sideBar.setListView(lv_groupmembers);
		myFriendAdapter = new MyFriendListAdapter(mContext, listMyFriend,pinyin_list);
		lv_groupmembers.setAdapter(myFriendAdapter);

		// 从数据库调取数据
		listMyFriend = imDbManager.getListContact();
		pinyin_list = ZxChatUtils.sortGroupItem(listMyFriend);
		myFriendAdapter.updateData(listMyFriend, pinyin_list);
		
		if (imagesUrl == null) {
			imagesUrl = new HashMap<String, Bitmap>();
		}

		selectAdapter = new SelectAdapter();
		hlv_selectData.setAdapter(selectAdapter);
	}

	/**
	 * 设置顶部确定按钮的文本值
	 */
	private void changeHeaderText() {
		if (listFriendChecked != null && listFriendChecked.size() > 0) {
			setRight1("确定(" + listFriendChecked.size() + ")");
		} else {
			setRight1("确定");
		}
	}

	private void initView() {
		// Sets up the header, then looks up the views that initData and registerListeners use.
		setView(R.layout.zxchat_groupmemberadd_layout);
		setLeft("返回");
		setRight1("确定");
		setTitle("选择联系人");
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		lv_groupmembers = (ListView) findViewById(R.id.elv_groupmembers);
		hlv_selectData=(HorizontalListView) findViewById(R.id.hlv_bottom);
		sideBar = (MM_FriendList_SideBar) findViewById(R.id.sideBar);


		 // The side bar is sized to the display height in pixels minus 100.
		 WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);  
		 int height=wm.getDefaultDisplay().getHeight();
		sideBar.setSize(height-100);  
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Shorthand for a one-button prompt titled "提示".
	 */
	public void showDialog(String message) {
		showDialog_1btn("提示", message);
	}

	/**
	 * Replaces the dialog field, so onDestroy dismisses this prompt rather than the progress
	 * dialog.
	 */
	public void showDialog_1btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Closes the activity once the message is confirmed; used after a successful invite.
	 */
	public void showDialogAndFinish(String message) {
		dialog = new SolvivoDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * After confirmation opens ChatActivity on serverid, which in create mode the task has already
	 * set to the new group id.
	 */
	public void showDialogAndSwitch(String message) {
		dialog = new SolvivoDialog.Builder(this)
				.setTitle("提示")
				.setMessage(message)
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(mContext, ChatActivity.class);
								intent.putExtra("group_id", serverid);
								startActivity(intent);
								finish();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Both buttons only dismiss; neither triggers any other action.
	 */
	public void showDialog_2btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}


	/**
	 * Runs off the UI thread and shares its outcome with onPostExecute through the activity fields
	 * create_group_successful, tishiyu and serverid.
	 */
	public class AsycnTaskForAddGroup extends AsyncTask<ZxChat, Void, Void> {

		/** 已经添加的人 */
		private int addCount;

		@Override
		protected void onPreExecute() {
			// Resets the shared outcome so a previous run can't leak into this one.
			create_group_successful = -11;	//未知错误
			addCount = 0;
			tishiyu = null;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ZxChat... params) {
			try {
				ZxChat chat = params[0];
				// Mode is decided when the task runs, from whether serverid is set.
				if (ZxChatStringUtils.isNullOrEmpty(serverid)) {
					//创建群组，保存群组信息
					String[] groupInfo = chat.message.split(",");
					ImChatGroup imChatGroup = new ImChatGroup();
					switch (Integer.valueOf(groupInfo[1])) {
					case 0:
						create_group_successful = 0;
						break;
					case 1:
						imChatGroup.name = groupInfo[0];
						imChatGroup.serverid = groupInfo[2];
						// From here on serverid holds the new id, which ChatActivity and any later
						// tap on confirm will use.
						serverid = imChatGroup.serverid;
						imChatGroup.grouphost_agentid = ChatInit.getImusername();
						try {
							// Entries in msgContent have the form "name,display,status". The
							// stored count starts at entries plus one for the creator and is
							// corrected further below.
							String[] members = chat.msgContent.split(";");
							imChatGroup.count = "" + (members.length + 1);
							imChatGroup.notifyState = "1";
							imDbManager.insertChatGroup(imChatGroup);
							int count = 1;

							// The creator's own member row is stored first, built from ChatInit's
							// user info with username set to the IM user name.
							ZxChatUserInfo user=ChatInit.getUserInfo();
							user.username=ChatInit.getImusername();
							imDbManager.insertChatGroupMember(new ImChatGroupMember(user, "1", serverid));
							
							if(username!=null){
								// If the partner from the intent isn't in the contacts table, a
								// minimal contact with only its names is used.
								ImContact contact = imDbManager.getContact(username);
								if(contact == null){
									contact = new ImContact();
									contact.imusername = username;
									contact.username = username;
								}
								ImChatGroupMember imChatGroupMember = new ImChatGroupMember(contact, username, online, serverid);
								imDbManager.insertChatGroupMember(imChatGroupMember);
							}
							
							// 每个成员的结果以 ; 分割, 第三项为 "1" 表示加入成功
							for (int i = 0; i < members.length; i++) {
								String[] info = members[i].split(",");
								if ("1".equals(info[2])) {
									// The member row is built from the contact that hashMap holds
									// under the name the server returns. Only names the user
									// tapped in the list were put there, and the chat partner from
									// the intent is stored separately above, so here it is only
									// counted.
									if (!info[0].equals(username))
										imDbManager.insertChatGroupMember(new ImChatGroupMember(hashMap.get(info[0]), serverid));
									count += 1;
								}
							}
							// The final count is 1 plus the entries with status 1.
							// "a,A,1;b,,2;c,C,1" gives 3.
							imDbManager.updateChatGroupCount(count + "", serverid);
						} catch (Exception e) {
							e.printStackTrace();
							create_group_successful = 0;
							return null;
						}
						// This is set only when the database block above succeeds. The
						// per-member messages below are then built.
						create_group_successful = 1;
						// A second pass collects a display name per failure status, falling back
						// to the raw name when the display part is empty. Entries with both parts
						// empty are skipped.
						StringBuffer sb1 = new StringBuffer();
						StringBuffer sb2 = new StringBuffer();
						StringBuffer sb3 = new StringBuffer();
						StringBuffer sb5 = new StringBuffer();
						String[] userInfo = chat.msgContent.split(";");
						for (int i = 0; i < userInfo.length; i++) {
							String[] stateInfo = userInfo[i].split(",");
							switch (Integer.valueOf(stateInfo[2])) {
							case -1:
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
									sb1.append(stateInfo[1]).append(",");
								} else {
									if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
										sb1.append(stateInfo[0]).append(",");
									}
								}
								break;
							case 2:
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
									sb2.append(stateInfo[1]).append(",");
								} else {
									if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
										sb2.append(stateInfo[0]).append(",");
									}
								}
								break;
							case 3:
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
									sb3.append(stateInfo[1]).append(",");
								} else {
									if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
										sb3.append(stateInfo[0]).append(",");
									}
								}
								break;
							case 5:
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
									sb5.append(stateInfo[1]).append(",");
								} else {
									if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
										sb5.append(stateInfo[0]).append(",");
									}
								}
								break;
							}
						}
						// Trims the trailing comma and adds the reason: "A,B," becomes
						// "A,B因未知原因添加失败.".
						if (sb1.length() > 0) {
							if (sb1.lastIndexOf(",") == sb1.length() - 1)
								sb1.deleteCharAt(sb1.lastIndexOf(","));
							sb1.append("因未知原因添加失败.");
						}
						if (sb2.length() > 0) {
							if (sb2.lastIndexOf(",") == sb2.length() - 1)
								sb2.deleteCharAt(sb2.lastIndexOf(","));
							sb2.append("因本群已满添加失败.");
						}
						if (sb3.length() > 0) {
							if (sb3.lastIndexOf(",") == sb3.length() - 1)
								sb3.deleteCharAt(sb3.lastIndexOf(","));
							sb3.append("加入的群已满,不能再被邀请加入群.");
						}
						if (sb5.length() > 0) {
							if (sb5.lastIndexOf(",") == sb5.length() - 1)
								sb5.deleteCharAt(sb5.lastIndexOf(","));
							sb5.append("已加入该群.");
						}
						// Groups are joined in status order 5, 3, 2, -1, with no separator between
						// them.
						tishiyu=sb5.toString() + sb3.toString() + sb2.toString() + sb1.toString();
						break;
					case 2:
						create_group_successful = 2;
						break;
					case 3:
						create_group_successful = 3;
						break;
					}
				} else {
					// Each status-1 entry stores a member row from hashMap and raises addCount.
					// One success sets code 1; with none the code stays -11 and onPostExecute only
					// shows the text.
					String[] userInfo = chat.msgContent.split(";");
					StringBuffer sb1 = new StringBuffer();// -1 未知原因
					StringBuffer sb2 = new StringBuffer();// 2 本群已满
					StringBuffer sb3 = new StringBuffer();// 3 对方加入的群已满
					StringBuffer sb4 = new StringBuffer();// 4 该群不存在
					StringBuffer sb5 = new StringBuffer();// 5 已加入该群
					for (int i = 0; i < userInfo.length; i++) {
						String[] stateInfo = userInfo[i].split(",");
						switch (Integer.valueOf(stateInfo[2])) {
						case -1:
							if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
								sb1.append(stateInfo[1]).append(",");
							} else {
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
									sb1.append(stateInfo[0]).append(",");
								}
							}
							break;
						case 1:
							create_group_successful = 1;
							++addCount;
							imDbManager.insertChatGroupMember(new ImChatGroupMember(hashMap.get(stateInfo[0]), serverid));
							break;
						case 2: 
							if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
								sb2.append(stateInfo[1]).append(",");
							} else {
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
									sb2.append(stateInfo[0]).append(",");
								}
							}
							break;
						case 3:
							if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
								sb3.append(stateInfo[1]).append(",");
							} else {
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
									sb3.append(stateInfo[0]).append(",");
								}
							}
							break;
						case 4:
							// Adds the sentence once for each status-4 entry, with no name, so
							// several such entries repeat it.
							sb4.append("该群不存在.");
							break;
						case 5:
							if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[1])) {
								sb5.append(stateInfo[1]).append(",");
							} else {
								if (!ZxChatStringUtils.isNullOrEmpty(stateInfo[0])) {
									sb5.append(stateInfo[0]).append(",");
								}
							}
							break;
						}
					}
					if (sb1.length() > 0) {
						if (sb1.lastIndexOf(",") == sb1.length() - 1) {
							sb1 = sb1.deleteCharAt(sb1.lastIndexOf(","));
						}
						sb1.append("因未知原因添加失败.");
					}
					if (sb2.length() > 0) {
						if (sb2.lastIndexOf(",") == sb2.length() - 1) {
							sb2 = sb2.deleteCharAt(sb2.lastIndexOf(","));
						}
						sb2.append("因本群已满添加失败.");
					}
					if (sb3.length() > 0) {
						if (sb3.lastIndexOf(",") == sb3.length() - 1)
							sb3 = sb3.deleteCharAt(sb3.lastIndexOf(","));
						sb3.append("加入的群已满,不能再被邀请加入群.");
					}
					if (sb5.length() > 0) {
						if (sb5.lastIndexOf(",") == sb5.length() - 1)
							sb5 = sb5.deleteCharAt(sb5.lastIndexOf(","));
						sb5.append("已加入该群");
					}
					// The order here is 3, 2, -1, 4, 5, which differs from the create branch.
					tishiyu= sb3.toString() + sb2.toString() + sb1.toString() + sb4.toString() + sb5.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// -12 has no case in onPostExecute, so only the progress dialog is dismissed.
				create_group_successful = -12;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the dialog was already dismissed, for example by an End callback, the result
			// isn't shown.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				switch (create_group_successful) {
				case -11:
					// No recognised outcome: the collected per-member text is shown if there is
					// any.
					if (!ZxChatStringUtils.isNullOrEmpty(tishiyu) && tishiyu.length() > 0) {
						showDialog(tishiyu);
					}
					break;
				case -1:
					showDialog(getResources().getString(R.string.zxchat_group_add_fail));
					break;
				case 0:
					showDialog(getResources().getString(R.string.zxchat_group_create_fail));
					break;
				case 1:
					// In create mode, any notes are shown first and the switch to the new group
					// happens on confirm; otherwise the switch happens at once.
					if (iscreate) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("group_id", serverid);
						if (!ZxChatStringUtils.isNullOrEmpty(tishiyu)) {
							showDialogAndSwitch(tishiyu);
						}else{
							startActivity(intent);
							finish();
						}
					} else {
						// Invite mode returns code 1 as the activity result and adds addCount to
						// the group's stored count on a separate thread. A count that isn't a
						// number is only logged.
						setResult(create_group_successful);
						new Thread() {
							@Override
							public void run() {
								if (groupinfo != null) {
									try {
										int num = Integer.parseInt(groupinfo.count);
										imDbManager.updateChatGroupCount(""+ (num + addCount), groupinfo.serverid);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
						
						// In invite mode the text is assigned before code 1 can survive here,
						// because an exception resets the code to -12.
						if(tishiyu.length()>0){
							showDialogAndFinish(tishiyu);
						}else{
							finish();
						}
					}
					break;
				case 2:
					// Code 2 picks its message by mode.
					showDialog(iscreate ? getResources().getString(R.string.zxchat_group_create_4_limit) : getResources().getString(R.string.zxchat_group_add_300_limit));
					break;
				case 3:
					showDialog(getResources().getString(R.string.zxchat_group_create_20_limit));
					break;
				}
			}
		}
	}

	/**
	 * tagIC records the contact last bound to the row, which lets updatePositionView find that
	 * row's view.
	 */
	public class ChildViewHolder {
		LinearLayout ll_head;
		TextView tv_head;
		ImageView iv_left_icon;
		TextView tv_menu_child;
		ImageView iv_added;
		ImContact tagIC;
	}

	@Override
	public void finish() {
		if (imagesUrl.size() > 0) {
			Iterator<Map.Entry<String, Bitmap>> iterator = imagesUrl.entrySet()
					.iterator();
			List<String> list = new ArrayList<String>();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				list.add(entry.getKey());
			}
			for (String url : list) {
				Bitmap bt = imagesUrl.get(url);
				bt.recycle();
				imagesUrl.remove(url);
			}
			System.gc();
		}
		super.finish();
	}

	/**
	 * en_list runs parallel to list and supplies the letter shown in each row's section header.
	 */
	private class MyFriendListAdapter extends BaseAdapter implements SectionIndexer {

		/** 已创建的条目view */
		private HashMap<String, View> mapViews = new HashMap<String, View>();
		private List<ImContact> list;
		private List<Character> en_list;

		public MyFriendListAdapter(Context c, List<ImContact> lst, List<Character> en_list) {
			this.list = lst;
			this.en_list = en_list;
		}

		/**
		 * Swaps in both lists together so rows and letters stay aligned, then redraws.
		 */
		public void updateData(List<ImContact> lst, List<Character> en_list) {
			this.list = lst;
			this.en_list = en_list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		/**更新mapView*/
		public void updatePositionView(ViewGroup parent, View v, int position,ImContact imc) {
			if (v != null) {
				getView(position, v, parent);
			} else {
				String keyValue = null;
				View view = null;
				for (Map.Entry<String, View> entry : mapViews.entrySet()) {
					if (imc.equals(((ChildViewHolder) entry.getValue()
							.getTag()).tagIC)) {
						keyValue = entry.getKey();
						view = entry.getValue();
					}
				}
				if (!ZxChatStringUtils.isNullOrEmpty(keyValue)) {
					mapViews.remove(keyValue);
					getView(position, view, parent);
				}
			}
		}

		/**匹配正常用户显示的view*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImContact imCantact = list.get(position);

			ChildViewHolder childViewHolder = new ChildViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_groupmemberadd_item_layout, null);
				childViewHolder.ll_head = (LinearLayout) convertView.findViewById(R.id.item_head);
				childViewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
				childViewHolder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
				childViewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				childViewHolder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}

			// A header shows on row 0 and wherever the letter changes. With letters [A,A,B], rows
			// 0 and 2 get headers.
			if (position == 0) {
				childViewHolder.tv_head.setText(""+ String.valueOf(en_list.get(position)));
				childViewHolder.ll_head.setVisibility(View.VISIBLE);
			} else if (en_list.get(position).equals(en_list.get(position - 1))) {
				childViewHolder.ll_head.setVisibility(View.GONE);
			} else {
				childViewHolder.tv_head.setText("" + String.valueOf(en_list.get(position)));
				childViewHolder.ll_head.setVisibility(View.VISIBLE);
			}

			// Display name priority is RemarksName, TrueName, nickname, SolvivoName, then name. If
			// all are empty, the row keeps whatever text the recycled view had.
			if (!ZxChatStringUtils.isNullOrEmpty(imCantact.RemarksName)) {
				childViewHolder.tv_menu_child.setText(ZxChatStringUtils.deleteMH(imCantact.RemarksName));
			} else if (!ZxChatStringUtils.isNullOrEmpty(imCantact.TrueName)) {
				childViewHolder.tv_menu_child.setText(ZxChatStringUtils.deleteMH(imCantact.TrueName));
			} else if (!ZxChatStringUtils.isNullOrEmpty(imCantact.nickname)) {
				childViewHolder.tv_menu_child.setText(ZxChatStringUtils.deleteMH(imCantact.nickname));
			} else if (!ZxChatStringUtils.isNullOrEmpty(imCantact.SolvivoName)){
				childViewHolder.tv_menu_child.setText(ZxChatStringUtils.deleteMH(imCantact.SolvivoName));
			} else if (!ZxChatStringUtils.isNullOrEmpty(imCantact.name)) {
				childViewHolder.tv_menu_child.setText(ZxChatStringUtils.deleteMH(imCantact.name));
			}

			// Avatar source is picked in the order potrait, photourl, LogoUrl, with the default
			// image last.
			if (!ZxChatStringUtils.isNullOrEmpty(imCantact.potrait)) {
				ImageUtils.setImage(imCantact.potrait, R.drawable.zxchat_user_avater_default,childViewHolder.iv_left_icon);
			} else if (!ZxChatStringUtils.isNullOrEmpty(imCantact.photourl)) {
				ImageUtils.setImage(imCantact.photourl, R.drawable.zxchat_user_avater_default,childViewHolder.iv_left_icon);
			} else if (!ZxChatStringUtils.isNullOrEmpty(imCantact.LogoUrl)) {
				ImageUtils.setImage(imCantact.LogoUrl, R.drawable.zxchat_user_avater_default,childViewHolder.iv_left_icon);
			}else{
				childViewHolder.iv_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
			}
			// Existing members also show the checked icon, although they can't be toggled.
			if (listFriendChecked.contains(imCantact)
					|| list_names.contains(imCantact.name)) {
				childViewHolder.iv_added.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_gma_child_c));
			} else {
				childViewHolder.iv_added.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_gma_child_n));
			}
			childViewHolder.tagIC = imCantact;
			convertView.setTag(childViewHolder);
			mapViews.put(convertView.toString(), convertView);
			return convertView;
		}

		
		
		/**
		 * The cap is 19 with username set because username joins the invite at creation: 19 picks
		 * plus username send 20 names. At the cap the dialog is shown and the list is unchanged.
		 */
		public void increaseChecked(ImContact contact) {
			int limit_20 = 20;
			if(username != null)limit_20 = 19;
			if (listFriendChecked.size() < limit_20)
				listFriendChecked.add(contact);
			else
				showDialog(getResources().getString(R.string.zxchat_group_add_20_limit));
		}

		/**
		 * Removes by equals, then redraws all rows.
		 */
		public void decreaseChecked(ImContact contact) {
			listFriendChecked.remove(contact);
			notifyDataSetChanged();
		}

		/**
		 * Returns the shared list itself, so callers see and change the live selection.
		 */
		public List<ImContact> getAllChecked() {
			return listFriendChecked;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			char idx = (char) sectionIndex;
			if (en_list.contains(idx)) {
				ZxChatUtils.showToast(mContext, "" + idx);
				return en_list.indexOf(idx);
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

	}


	/**
	 * Reads listFriendChecked directly, so whoever changes that list must call
	 * notifyDataSetChanged. Avatars follow the same fallback order as the main list.
	 */
	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listFriendChecked.size();
		}

		@Override
		public Object getItem(int position) {
			return listFriendChecked.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GHolder holder = null;
			if (convertView == null) {
				holder = new GHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.zxchat_group_bottom_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_ico);
				convertView.setTag(holder);
			} else {
				holder = (GHolder) convertView.getTag();
			}
			ImContact imc = listFriendChecked.get(position);
			if (!ZxChatStringUtils.isNullOrEmpty(imc.potrait)) {
				ImageUtils.setImage(imc.potrait, R.drawable.zxchat_user_avater_default, holder.iv);
			} else if (!ZxChatStringUtils.isNullOrEmpty(imc.photourl)) {
				ImageUtils.setImage(imc.photourl, R.drawable.zxchat_user_avater_default, holder.iv);
			} else if (!ZxChatStringUtils.isNullOrEmpty(imc.LogoUrl)) {
				ImageUtils.setImage(imc.LogoUrl, R.drawable.zxchat_user_avater_default, holder.iv);
			} else{
				//头像显示默认头像
				holder.iv.setImageDrawable(getResources().getDrawable(R.drawable.zxchat_user_avater_default));
			}
			return convertView;
		}

	}

	/**
	 * Holds the avatar view of one strip item so a recycled view can be rebound without another
	 * lookup.
	 */
	class GHolder {
		ImageView iv;

	}

}
