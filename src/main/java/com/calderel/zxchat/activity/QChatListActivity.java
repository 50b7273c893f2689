/*
 * Shows the user's group chats from the local database and keeps that store in step with the
 * server over the chat socket. onCreate builds the views and fills the list from the database.
 * Each onResume sends a group-list request, and getgrouplistStart compares the returned ids with
 * the stored groups. It deletes groups the server no longer lists and requests details for new
 * ones, which getgroupinfoStart saves. Every refresh goes through the handler, which closes the
 * loading dialog and re-reads the database in initData; a broadcast with the activity's action
 * closes the screen.
 */
package com.calderel.zxchat.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.QChatListAdapter;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class QChatListActivity<Qun> extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView tv_header_left;
	private LinearLayout ll_head_left;
	private EditText et_keyword;
	private ListView lv_list;
	private QChatListAdapter adapter;
	private ImDbManager manager;
	private ArrayList<ImChatGroup> data;
	private TextView tv_nodata;
	private Dialog dialog;
	private RelativeLayout ll_search;
	private LinearLayout ll_data;
	private View ll_header_right;
	private TextView tv_header_right;
	private String from;
	private MyBroadCastReceiver receiver;
	private boolean isshuaxin = false;
	private int index = 0;

	/**
	 * Messages posted by the response callbacks arrive here. Any message closes the loading
	 * dialog, and what 0, the only code ever sent, re-reads the list from the database.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (msg.what == 0) {
				initData();
			}
		}
	};

	/**
	 * Closes a still-showing dialog so it does not outlive the window, and unregisters the
	 * receiver that onCreate registered.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		unregisterReceiver(receiver);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_qun_chat_list);
		setLeft("返回");
		setRight1("");
		from = getIntent().getStringExtra("from");
		// No "from" extra gives the group-list title and "recommend" gives the pick-a-group title;
		// any other value sets no title here.
		if (ZxChatStringUtils.isNullOrEmpty(from)) {
			setTitle("群聊列表");
		} else if ("recommend".equals(from)) {
			setTitle("选择一个群");
		}
		initView();
		// initData runs here, before onResume's server request, and creates the manager that the
		// response callbacks later use.
		initData();
		addListener();
		registerBroadCastReceiver();
	}

	private void registerBroadCastReceiver() {
		receiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solvivo.agent.activity.qchatlistactivity");
		registerReceiver(receiver, filter);
	}

	/**
	 * Runs on every return to the screen, so the group list is fetched from the server each time,
	 * not only at creation.
	 */
	protected void onResume() {
		super.onResume();
		getGroupIds();
	}

	private void initData() {
		manager = new ImDbManager(this);
		data = new ArrayList<ImChatGroup>();
		List<ImChatGroup> queryGroups = manager.getListChatGroup();
		if (queryGroups != null) {
			for (ImChatGroup group : queryGroups) {
				// Rows with an empty server id or the "%20" value are left out, so only groups
				// with a real server id are listed.
				if (!ZxChatStringUtils.isNullOrEmpty(group.serverid) && !group.serverid.equals("%20")) {
					data.add(group);
				}
			}
		}
		// index counts calls. The first empty result comes from onCreate, before the server sync,
		// so the no-data text stays hidden. The second and any later empty result show it.
		index++;
		if (data.size() == 0) {
			if (index == 1) {
				ll_search.setVisibility(View.GONE);
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);

			} else {
				ll_search.setVisibility(View.GONE);
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			}
		} else {
			ll_search.setVisibility(View.GONE);
			ll_data.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			// The adapter is created only for a non-empty list; onItemClick reads rows through it.
			adapter = new QChatListAdapter(this, data);
			lv_list.setAdapter(adapter);
		}
	}

	private void initView() {
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		ll_head_left = (LinearLayout) findViewById(R.id.ll_header_left);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		// TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
		// the search screen.
		et_keyword.setInputType(InputType.TYPE_NULL);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		ll_header_right = findViewById(R.id.ll_header_right);
		ll_header_right.setVisibility(View.VISIBLE);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_right.setVisibility(View.VISIBLE);
		// setCompoundDrawables draws with the bounds as given, so they are set to the drawable's
		// minimum size first.
		Drawable tv_header_right_add = getResources().getDrawable(R.drawable.zxchat_add_tab);
		tv_header_right_add.setBounds(0, 0, tv_header_right_add.getMinimumWidth(), tv_header_right_add
				.getMinimumHeight());
		tv_header_right.setPadding(0, 10, 22, 10);
		tv_header_right.setCompoundDrawables(null, null, tv_header_right_add, null);
	}

	private void addListener() {
		lv_list.setOnItemClickListener(this);
		ll_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QChatListActivity.this, ChatGroupMemberAddActivity.class);
				startActivity(intent);
			}
		});
		et_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is reused, so its extras travel on to the search screen
				// together with the current group list and the from value.
				Intent intent = getIntent();
				intent.setClass(QChatListActivity.this, QSearchResultActivity.class);
				intent.putExtra("data", data);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The launching intent is reused here too: ChatActivity gets its extras plus the clicked
		// group's server id as group_id.
		Intent intent = getIntent();
		intent.setClass(mContext, ChatActivity.class);
		intent.putExtra("group_id", ((ImChatGroup) adapter.getItem(position)).serverid);
		startActivity(intent);
	}

	// 通过socket请求群信息
	private void getGroupNames(String servied) {
		// The request carries the group's server id in message. A random messagekey is registered
		// with the event bus, together with this activity and the command name, before the message
		// is sent; any failure is swallowed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgroupinfo");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", servied);
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			ChatManager.getInstance().geteBus().register(mContext, "getgroupinfo", messagekey);
			ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	private long startTime = 0;
	private long endTime = 0;

	/**
	 * The reply message is "serverid,name,host id" split on commas. For example, "g1,Team,42"
	 * saves server id g1, name Team and host id 42. A missing field throws and is only logged, so
	 * nothing is saved. The list refreshes only after getgrouplistStart has set isshuaxin.
	 */
	public void getgroupinfoStart(String response) {
		try {
			ZxChat chat = new ZxChat(response);
			String[] arry = (chat.message).split(",");
			ImChatGroup imChatGroup = new ImChatGroup();
			imChatGroup.serverid = arry[0];
			imChatGroup.name = arry[1];
			imChatGroup.grouphost_agentid = arry[2];
			manager.insertChatGroup(imChatGroup);
			if (isshuaxin) {
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a refresh without reading the response, which also closes the loading dialog.
	 */
	public void getgroupinfoEnd(String response) {
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
	}

	private void getGroupIds() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "getgrouplist");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "home");
		map.put("message", "");
		map.put("agentname", ChatInit.getNickname());
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			// Without a network no request is sent and a refresh is posted at once, so the list
			// comes from the database alone.
			if (ZxChatUtils.isNetworkAvailable(mContext)) {
				ChatManager.getInstance().geteBus().register(mContext, "getgrouplist", messagekey);
				ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
				// startTime only feeds the timing logs in getgrouplistStart.
				startTime = System.currentTimeMillis();
				if (!isFinishing()) {
					// An earlier dialog is closed before a new one is shown, so repeated resumes
					// do not stack dialogs. None is shown once the activity is finishing.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					dialog = ZxChatUtils.showProcessDialog(this, "正在加载...");
				}
			} else {
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
		}
	}

	public void getgrouplistStart(String response) {
		try {
			Log.i("zrc", "net time " + (System.currentTimeMillis() - startTime));
			ZxChat chat = new ZxChat(response);
			String[] arry;
			String[] state;
			List<String> list = new ArrayList<String>();
			HashMap<String, ImChatGroup> maps;
			// message holds comma-separated group ids and msgContent holds their notify states,
			// matched by index. For example, ids "a,,b" with states "1,0,1" skips the empty entry
			// and gives b state[2], which is 1.
			arry = (chat.message).split(",");
			state = (chat.msgContent).split(",");

			for (int i = 0; i < arry.length; i++) {
				if (ZxChatStringUtils.isNullOrEmpty(arry[i])) {
					continue;
				} else if (arry[i].equals("%20")) {
					break;
				}
				ImChatGroup imChatGroup = new ImChatGroup();
				imChatGroup.serverid = arry[i];
				imChatGroup.notifyState = state[i];
				// A failed state update is ignored, so the id still takes part in the comparison
				// below.
				try {
					manager.updateQunState(imChatGroup.notifyState, imChatGroup.serverid);
				} catch (Exception e) {
				}
				list.add(arry[i]);
			}
			maps = manager.getMapChatGroup();
			// guolv returns "add" for listed ids not stored locally and "delete" for stored ids
			// the server did not list.
			HashMap<String, ArrayList<String>> hashMap = guolv(list, maps);
			List<String> add = hashMap.get("add");
			List<String> delete = hashMap.get("delete");
			for (int i = 0; i < delete.size(); i++) {
				manager.deleteChatGroupMy(delete.get(i));
			}
			// isshuaxin is set on the last pass, after every detail request has been sent, so
			// getgroupinfoStart replies then trigger refreshes. It is never cleared, so later
			// replies refresh too.
			for (int i = 0; i < add.size(); i++) {
				if (!ZxChatStringUtils.isNullOrEmpty(add.get(i)) && !add.get(i).equals("%20")) {
					getGroupNames(add.get(i));
				}
				if (i == add.size() - 1) {
					isshuaxin = true;
				}
			}
			// With nothing to add, no detail reply will come, so the refresh is posted here.
			if (add.size() == 0) {
				isshuaxin = true;
				Message message = new Message();
				message.what = 0;
				Log.i("zrc", "jiexie time " + (System.currentTimeMillis() - startTime));
				handler.sendMessage(message);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getgrouplistEnd(String response) {
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
	}

	/**
	 * Converts text to toneless lowercase pinyin, writing ü as a Unicode character, using
	 * pinyin4j.
	 */
	public class Hanyu {
		private HanyuPinyinOutputFormat format = null;
		private String[] pinyin;

		public Hanyu() {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
			pinyin = null;
		}

		/**
		 * Returns the first reading of a character with several, or null when pinyin4j has none,
		 * as for letters and digits.
		 */
		public String getCharacterPinyin(char c) {
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin == null)
				return null;
			return pinyin[0];
		}

		/**
		 * Trims the input, lowers ASCII capitals by adding 0x20 ('A' 65 becomes 'a' 97), then
		 * replaces each char with its pinyin or keeps it as it is. For example, "Ab中" gives
		 * "abzhong".
		 */
		public String getStringPinyin(String str) {
			str = str.trim();
			char[] char_at = str.toCharArray();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < char_at.length; i++) {
				char c = char_at[i];
				if (c >= 'A' && c <= 'Z') {
					c += 0x0020;
				}
				String temp;
				if ((temp = getCharacterPinyin(c)) == null) {
					builder.append(c);
				} else {
					builder.append(temp);
				}
			}
			return builder.toString();
		}
	}

	/**
	 * Finishes the activity when a broadcast with the action registered in
	 * registerBroadCastReceiver arrives.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solvivo.agent.activity.qchatlistactivity".equals(intent.getAction())) {
				finish();
			}

		}

	}

	/**
	 * Copies usernames, then removes each id found in maps from both the copy and maps. z counts
	 * removals so far, because each removal shifts later copy positions left by one. For example,
	 * usernames [a,b,c] with map keys {b,d}: at i=1, b is removed from the copy at 1-0=1. That
	 * leaves add [a,c] and maps {d}, so delete is [d]. The caller's map is changed in place.
	 */
	private static HashMap<String, ArrayList<String>> guolv(List<String> usernames, HashMap<String, ImChatGroup> maps) {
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
		ArrayList<String> arrayList2 = new ArrayList<String>();
		for (Map.Entry<String, ImChatGroup> entry : maps.entrySet()) {
			arrayList2.add(entry.getKey());
		}
		HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
		hashMap.put("add", arrayList);
		hashMap.put("delete", arrayList2);
		return hashMap;
	}
}
