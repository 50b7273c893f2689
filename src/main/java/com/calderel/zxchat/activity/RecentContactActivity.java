/*
 * Picks the recipient for forwarding the message map from the "map" extra. Tapping a recent
 * contact calls transmit and closes this screen. The two top entries open the friend or group
 * picker with the same map in a Bundle. transmit is static so that other screens can call it: it
 * copies the map into a new ZxChat by reflection, has the message's command build the forwarded
 * chat, stores it and opens ChatActivity.
 */
package com.calderel.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.entity.SolviVoIMTempContact;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发：选择转发给谁。列出最近联系人，上面两项进入"我的好友"和"群聊"选择。
 * 传入的 Bundle "map" 为要转发的消息 {command, dataname, msgContent}。
 */
public class RecentContactActivity extends BaseActivity {

	private HashMap<String, String> map;
	private List<SolviVoIMTempContact> contacts;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_recent_contact);
		setTitle("选择联系人");
		setLeft("返回");
		setRight1("");
		// getExtras() is used directly, so callers must start this screen with extras that include
		// "map".
		map = (HashMap<String, String>) getIntent().getExtras().get("map");
		ListView lv = (ListView) findViewById(R.id.lv_recent_contact);
		findViewById(R.id.ll_select_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSelect(SelectCumstomerActivity.class);
			}
		});
		findViewById(R.id.ll_select_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSelect(SelectQChatListActivity.class);
			}
		});
		contacts = new ImDbManager(this).getAllImRecentContact();
		lv.setAdapter(new RecentAdapter(this, contacts));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				transmit(mContext, map, contacts.get(position).userName);
				finish();
			}
		});
	}

	/**
	 * This screen stays open beneath the picker it starts.
	 */
	private void startSelect(Class<?> cls) {
		Intent intent = new Intent(mContext, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", map);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 把 map 中的消息作为自己新发给 tousername 的一条存入会话，并打开与他的聊天界面（媒体消息在界面中上传后发出）
	 */
	public static void transmit(Context context, HashMap<String, String> map, String tousername) {
		ZxChat sendChat = new ZxChat();
		// Each map key must name a declared field of ZxChat that can hold a String. Keys with no
		// such field are skipped without notice by the empty catch.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				Field field = ZxChat.class.getDeclaredField(entry.getKey());
				field.setAccessible(true);
				field.set(sendChat, entry.getValue());
			} catch (Exception e) {
			}
		}
		sendChat.sendto = tousername;
		sendChat.tousername = tousername;
		// This key has the same form ChatMessagesActivity builds for a single chat, so the
		// forwarded message appears in that conversation.
		sendChat.user_key = ChatInit.getImusername() + "_" + tousername + "chat_";
		// The command is looked up from the original map through getChatForMap, not from sendChat.
		Command command = CommandControl.getCommandEntityByCommand(ZxChatStringUtils.getChatForMap(map));
		ZxChat c = command == null ? null : command.getChatTransmit(sendChat, "0");
		// With no command, or a null result from getChatTransmit, nothing is stored and no screen
		// opens.
		if (c == null)
			return;
		// The chat is stored before the chat screen opens.
		new ChatDbManager(context).insertToIM(c, true, true);
		// After the insert, form is set to the recipient and sendto to the current user. These two
		// values are then passed as sendtowhere and fromwhere.
		c.form = tousername;
		c.sendto = ChatInit.getImusername();
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", c);
		intent.putExtra("sendtowhere", c.form);
		intent.putExtra("fromwhere", c.sendto);
		context.startActivity(intent);
	}

	private class RecentAdapter extends BaseListAdapter<SolviVoIMTempContact> {

		RecentAdapter(Context context, List<SolviVoIMTempContact> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// A row is inflated only when no recycled view is offered; its name and avatar are
			// reset on every call.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.zxchat_recent_chat_list_item, null);
			SolviVoIMTempContact contact = mValues.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
			// The nickname is shown as stored; the user name fallback goes through deleteMH.
			tv.setText(ZxChatStringUtils.isNullOrEmpty(contact.nickName) ? ZxChatStringUtils.deleteMH(contact.userName)
					: contact.nickName);
			ImageUtils.setImage(contact.logoUrl, R.drawable.zxchat_user_avater_default, iv);
			return convertView;
		}
	}
}
