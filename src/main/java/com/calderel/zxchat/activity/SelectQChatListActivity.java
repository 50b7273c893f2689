/*
 * Lists chat groups from the local database so a message, passed as the "map" extra, can be
 * forwarded to one of them. onCreate calls initData directly; it drops groups without a usable
 * serverid and then shows either the list or the empty-state text. Tapping a group opens a confirm
 * dialog. Confirming copies the map onto a ZxChat by reflection, sets houseid to the group's
 * serverid, stores the chat and opens ChatActivity.
 */
package com.calderel.zxchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.QChatListAdapter;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchatz.command.CommandControl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择群--并发送消息
 */
public class SelectQChatListActivity extends BaseActivity {
	private ListView lv_list;
	private TextView tv_nodata;
	private LinearLayout ll_data;
	/**
	 * initData appends to this list without clearing it, and item clicks index it directly by
	 * position because this list has no header.
	 */
	private ArrayList<ImChatGroup> data = new ArrayList<ImChatGroup>();
	/**
	 * Counts initData calls; only the first and second call with no groups switch to the
	 * empty-state view.
	 */
	private int index = 0;
	private int groupCount;
	private HashMap<String, String> map;
	private ChatDbManager chatManager;
	private QChatListAdapter adapter;
	private ImDbManager manager;
	private View ll_header_right;
	private TextView tv_header_right;

	public static final int C_SEND_FAIL = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				initData();
			} else if (msg.what == C_SEND_FAIL) {
				ZxChatUtils.showToast(SelectQChatListActivity.this, "消息发送失败，请稍后重试！");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_selectqchat);
		setLeft("返回");
		// groupCount is read here before initData assigns it, so on creation it is still 0 and the
		// plain title is used.
		if (groupCount > 0) {
			setTitle("群聊(" + groupCount + ")");
		} else {
			setTitle("群聊");
		}
		initView();
		initData();
		addListener();
	}

	private void initView() {
		ll_header_right = findViewById(R.id.ll_header_right);
		ll_header_right.setVisibility(View.VISIBLE);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_right.setVisibility(View.INVISIBLE);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		if (chatManager == null)
			chatManager = new ChatDbManager(this);
		// Requires a "map" extra holding a HashMap<String, String>, which is later used by the
		// confirm button.
		map = (HashMap<String, String>) getIntent().getExtras().get("map");
		manager = new ImDbManager(this);
		ArrayList<ImChatGroup> queryGroups = (ArrayList<ImChatGroup>) manager.getListChatGroup();
		if (queryGroups != null) {
			for (ImChatGroup group : queryGroups) {
				// Groups with a null or empty serverid, or a serverid equal to "%20", are left out
				// of the list.
				if (ZxChatStringUtils.isNullOrEmpty(group.serverid))
					continue;
				if (group.serverid.equals("%20"))
					continue;
				data.add(group);
			}
		}
		groupCount = data.size();
		index++;
		if (data.size() == 0) {
			if (index == 1) {
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			} else if (index == 2) {
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			}
		} else {
			ll_data.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			adapter = new QChatListAdapter(this, data);
			lv_list.setAdapter(adapter);
		}
	}

	private void addListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ImChatGroup group = data.get(position);

				showSendDialog(group);

			}
		});
	}
	
	private void showSendDialog(final ImChatGroup group) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		Button confirmBtn = ((Button)dialogView.findViewById(R.id.dialog_confirm_btn));
		Button cancelBtn = ((Button)dialogView.findViewById(R.id.dialog_cancel_btn));
		TextView sendtoTV = (TextView)dialogView.findViewById(R.id.send_to_user);
		
		sendtoTV.setText(group.name);
		
        final AlertDialog  dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is widened to four fifths of the display width after show(); for example, 720
		// px gives 576.
		params.width = screenWidth*4/5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 转发
				final String imgPath = map.get("dataname");
				
				// Forwarding goes ahead only when "dataname" is non-empty in the map.
				if(!ZxChatStringUtils.isNullOrEmpty(imgPath)){
					
					sendTansmitMessage(group.serverid);
				}
			}
		});
	}

	public void sendTansmitMessage(String houseid) {
		ZxChat sendChat = new ZxChat();
		// Map keys matching ZxChat field names are copied, and failing entries are skipped
		// silently.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				Field field = ZxChat.class.getDeclaredField(entry.getKey());
				field.setAccessible(true);
				field.set(sendChat, entry.getValue());
			} catch (Exception e) {

			}
		}

		sendChat.houseid = houseid;
		// For example, own username "u1" and group "g9" give "u1_g9chat_".
		sendChat.user_key = ChatInit.getImusername() + "_" + houseid + "chat_";

		// The return value is not used, and sendChat as filled above is what gets stored and
		// passed to ChatActivity.
		CommandControl.getCommandEntityByCommand(
				ZxChatStringUtils.getChatForMap(map)).getChatTransmit(sendChat,
				"1");
		// 将数据存入数据库并展示在列表上
		chatManager.insertToIM(sendChat, true, true);

		// form becomes the group id and sendto the own username before the chat is handed to
		// ChatActivity.
		sendChat.form = houseid;
		sendChat.sendto = ChatInit.getImusername();
		Intent intent = new Intent();
		intent.setClass(SelectQChatListActivity.this, ChatActivity.class);
		intent.putExtra("chat", sendChat);
		intent.putExtra("sendtowhere", sendChat.form);
		intent.putExtra("fromwhere", sendChat.sendto);
		startActivity(intent);

	}
}
