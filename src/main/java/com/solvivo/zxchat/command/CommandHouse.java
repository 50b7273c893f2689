/*
 * Handles chat messages whose command is "houseinfo", which share a house listing. The constructor
 * fills the inherited view-class fields, and the getters hand those classes out for the chat list,
 * the message list, the left and right chat bubbles and the one attachment-grid cell. Sending
 * starts in beforeChatActivityGridViewOnActivityResult, which opens the house picker with request
 * code 204. afterChatActivityGridViewOnActivityResult then packs the chosen HouseList into a
 * string map and passes it to ChatActivity.sendMessage. getChatFromSend turns a map of that kind
 * into an outgoing ZxChat, while isCommand and getUserkey match incoming messages by their
 * command.
 */
package com.solvivo.zxchat.command;

import android.content.Context;
import android.content.Intent;

import com.solvivo.travel.activity.HouseListActivity;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.zxchat.command.basechalistitemview.BaseChatListItemHouse;
import com.solvivo.zxchat.command.basechatgridview.BaseChatGridItemViewHouseMsg;
import com.solvivo.zxchat.command.basechatitemview.BaseChatItemViewHouseLeftMsg;
import com.solvivo.zxchat.command.basechatitemview.BaseChatItemViewHouseRightMsg;
import com.solvivo.zxchat.command.basechatmessageitem.BaseChatMessageItemViewHouseMsg;
import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchatz.command.Command;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class CommandHouse extends Command {

	public CommandHouse() {
		baseChatListItemView = BaseChatListItemHouse.class;
		baseChatItemViewLeft = BaseChatItemViewHouseLeftMsg.class;
		baseChatItemViewRight = BaseChatItemViewHouseRightMsg.class;
		baseChatMessageListItemView = BaseChatMessageItemViewHouseMsg.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewHouseMsg.class);
	}
	
	@Override
	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(ZxChat zxChat) {
		// An isComMsg of 0 marks a message sent from this device, as getChatFromSend sets it, and
		// it gets the right-hand bubble; any other value gets the left one.
		return zxChat.isComMsg == 0 ? baseChatItemViewRight : baseChatItemViewLeft;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		// The constructor adds exactly one class, so position 0 is the only index that returns a
		// value.
		return baseChatGridItemViews.get(position);
	}

	@Override
	public ZxChat getChatFromService(ZxChat cc) {
		// Stores the incoming message in the inherited field c and returns the same object
		// unchanged.
		c = cc;
		return c;
	}

	@Override
	public ZxChat getChatFromSend(ZxChat toChat, HashMap<String, String> hashMap, String group_id) {
		ZxChat chat = new ZxChat();
		Iterator iter = hashMap.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			try {
				// Each map key is looked up as a declared field name on ZxChat, so "message" and
				// "command" land in the fields of the same name. A key with no matching field
				// throws and is skipped by the empty catch.
				Field field = ZxChat.class.getDeclaredField((String) key);
				field.setAccessible(true);
				// The map values are Strings, so only String fields accept them; assigning to a
				// field of another type throws and is skipped as well.
				field.set(chat, entry.getValue());
			} catch (Exception e) {
			}
		}

		// These assignments run after the map copy, so they win over same-named map entries.
		// "message" and "command" are never reassigned and survive from the map.
		chat.form = toChat.username;
		chat.sendto = toChat.tousername;
		// username and tousername repeat form and sendto, so both pairs name the same two parties.
		chat.username = chat.form;
		chat.tousername = chat.sendto;
		chat.type = ChatManager.getInstance().getChatInterFacesBySocketAndHttp().imUserType();
		chat.clienttype = "phone";
		// A single timestamp feeds sendtime and messagetime, and datetime is formatted from that
		// same value, so all three agree.
		chat.sendtime = Tools.getDate();
		chat.messagetime = chat.sendtime;
		chat.datetime = Tools.getDateTime(chat.sendtime);
		chat.state = "0";
		chat.user_key = toChat.user_key;
		chat.newcount = 0;
		// Setting 0 here is what makes getChatActivityItem draw this message with the right-hand
		// bubble.
		chat.isComMsg = 0;
		chat.purpose = toChat.purpose;
		// A fresh random UUID gives every outgoing message its own key.
		chat.messagekey = UUID.randomUUID().toString();
		chat.falg = "0";
		chat.agentname = ChatInit.getNickname();
		chat.agentId = ChatInit.getUserInfo().soufunid;
		chat.agentcity = ChatInit.getUserInfo().cityname;
		chat.City = toChat.City;
		chat.housetitle = toChat.housetitle;
		chat.houseid=toChat.houseid;
		// mallName is filled with the current user's photo URL from the chat interface's user
		// info.
		chat.mallName = ChatManager.getInstance().getChatInterFaces().getUserInfo().photourl;
		return chat;
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context, ZxChat zxChat, int requestCode,
			Intent data) {
		// The "houseinfo" extra must hold a serialized HouseList, because its fields are read
		// directly below.
		HouseList houseList = (HouseList) data.getSerializableExtra("houseinfo");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("HouseID", houseList.houseid);
		hashMap.put("HouseTitle", houseList.housetitle);
		hashMap.put("HousePic", houseList.pics);
		hashMap.put("price", houseList.price);
		hashMap.put("roomTypes", houseList.roomtype);
		hashMap.put("houseType", houseList.housetype);
		hashMap.put("bedRoomNum", houseList.bedroomnum);
		hashMap.put("LivepeoNum", houseList.livemannum);
		// msgContent serialises the map as it is at this point, so it holds the eight house fields
		// but not message or command, which are put afterwards.
		hashMap.put("msgContent", ZxChatUtils.toJson(hashMap));
		// Joins the id and title with "^^^"; for example, id "12" and title "Loft" give
		// "12^^^Loft".
		hashMap.put("message", houseList.houseid + "^^^" + houseList.housetitle);
		hashMap.put("command", "houseinfo");
		((ChatActivity) context).sendMessage(zxChat, hashMap);
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context, ZxChat zxChat, int mPosition) {
		// context must be a ChatActivity for the cast to succeed. The result returns to that
		// activity under request code 204.
		Intent intent = new Intent(context, HouseListActivity.class);
		intent.putExtra("type", "6");
		intent.putExtra("from", "chat");
        ((ChatActivity) context).startActivityForResult(intent, 204);
	}

	@Override
	public void jumpChatListActivityItem(Context context, ZxChat zxChat) {
		// Opens the chat screen with the tapped conversation passed as the "chat" extra.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", zxChat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> hashMap) {

	}

	@Override
	public Command isCommand(ZxChat zxChat) {
		// Returns this handler only when the command is exactly "houseinfo"; any other value,
		// including null, gives null.
		return "houseinfo".equals(zxChat.command) ? this : null;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public String getUserkey(ZxChat zxChat) {
		// For example, username "a" and tousername "b" give "a_bchat_". Any other command gives an
		// empty string.
		return "houseinfo".equals(zxChat.command) ? zxChat.username + "_" + zxChat.tousername + "chat_" : "";
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isGroupCommand(String command) {
		return false;
	}

	@Override
	public Intent getNotificationIntent(ZxChat zxChat) {
		Intent openintent = new Intent();
		// The intent carries only an action and names no target class.
		openintent.setAction("com.solvivo.intent.chat.refreshs.youtx");
		openintent.putExtra("chat", zxChat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public String getNotificationContent(ZxChat zxChat) {
		// The text is the sender's name followed by Chinese for "recommended a listing to you".
		return notificationUtils.getName()+"给您推荐了房源";
	}
}
