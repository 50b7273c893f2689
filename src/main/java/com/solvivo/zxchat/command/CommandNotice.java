/*
 * Handles system notices, meaning messages whose command is "notice". getChatFromService copies
 * every incoming notice into the notice table as a Chat built by change, then returns the original
 * message. Tapping a notice in the chat list opens NotificationActivity, and a notification opens
 * TravelMainTabActivity. Only list and message-list views are registered, and sending delegates to
 * the inherited dealChat.
 */
package com.solvivo.zxchat.command;

import android.content.Context;
import android.content.Intent;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.NotificationActivity;
import com.solvivo.travel.activity.TravelMainTabActivity;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.zxchat.command.basechalistitemview.BaseChatListItemViewNotice;
import com.solvivo.zxchat.command.basechatmessageitem.BaseChatMessageItemViewNoticeMsg;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchatz.command.Command;

import java.util.HashMap;

public class CommandNotice extends Command {

	public CommandNotice() {
		baseChatListItemView = BaseChatListItemViewNotice.class;
		// With both bubble classes null, getChatActivityItem returns null for either side.
		baseChatItemViewLeft = null;
		baseChatItemViewRight = null;
		baseChatGridItemViews = null;
		baseChatMessageListItemView = BaseChatMessageItemViewNoticeMsg.class;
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
		return zxChat.isComMsg == 0 ? baseChatItemViewRight : baseChatItemViewLeft;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return baseChatGridItemViews.get(position);
	}

	@Override
	public ZxChat getChatFromService(ZxChat cc) {
		// Notices are also stored in the notice table as a converted Chat. The returned object is
		// cc itself.
		if ("notice".equals(cc.command)) {
			
			// insertNotice receives the converted Chat, while the caller still gets cc itself.
			TravelApplication.getSelf().getChatDbManager().insertNotice(change(cc));
		}
		return cc;
	}

	@Override
	public ZxChat getChatFromSend(ZxChat zxChat, HashMap<String, String> hashtable, String group_id) {
		return dealChat(zxChat, hashtable);
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context, ZxChat zxChat, int requestCode,
			Intent data) {

	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context, ZxChat zxChat, int mPosition) {

	}

	@Override
	public void jumpChatListActivityItem(Context context, ZxChat zxChat) {
		// A message with any other command is ignored, and nothing opens.
		if ("notice".equals(zxChat.command)) {
			Intent intent = new Intent(context, NotificationActivity.class);
			intent.putExtra("chat", zxChat);
			context.startActivity(intent);
		}

	}

	@Override
	public void createChat(HashMap<String, String> hashMap) {

	}

	@Override
	public Command isCommand(ZxChat zxChat) {
		return "notice".equals(zxChat.command) ? this : null;
	}

	@Override
	public boolean isInsert() {
		return false;
	}

	@Override
	public String getUserkey(ZxChat zxChat) {
		return "notice".equals(zxChat.command) ? zxChat.username + "_" + zxChat.tousername + "chat_" : "";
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
		// Targets the main tab activity explicitly, using the inherited mContext.
		openintent.setClass(mContext, TravelMainTabActivity.class);
		openintent.putExtra("chat", zxChat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public String getNotificationContent(ZxChat zxChat) {
		// The text is the sender's name followed by Chinese for "system notice".
		return notificationUtils.getName()+"系统通知";
	}
	/**
	 * Copies the ZxChat fields one by one into a new Chat, the type the notice table stores. Most
	 * fields keep their names; sendto and orderid are the exceptions.
	 */
	public static  Chat change(ZxChat cc){
		Chat chat = new Chat();
		chat._id = cc._id;
		chat.agentId = cc.agentId;
		chat.agentname = cc.agentname;
		chat.business_id = cc.business_id;
		chat.clienttype = cc.clienttype;
		chat.command = cc.command;
		chat.dataname = cc.dataname;
		chat.datetime = cc.datetime;
		chat.falg = cc.falg;
		chat.form = cc.form;
		chat.houseid = cc.houseid;
		chat.housetitle = cc.housetitle;
		chat.isComMsg = cc.isComMsg;
		chat.message = cc.message;
		chat.messageid = cc.messageid;
		chat.messagekey = cc.messagekey;
		chat.messagetype = cc.messagetype;
		chat.msgContent = cc.msgContent;
		chat.newcount = cc.newcount;
		chat.purpose = cc.purpose;
		chat.sendtime = cc.sendtime;
		// The first two characters of sendto are dropped, so it needs at least two characters; for
		// example, "abxyz" becomes "xyz".
		chat.sendto = cc.sendto.substring(2);
		chat.state = cc.state;
		chat.tousername = cc.tousername;
		chat.type = cc.type;
		chat.user_key = cc.user_key;
		chat.username = cc.username;
		chat.videoInfo = cc.videoInfo;
		chat.messagetime = cc.messagetime;
		// The source typeid is stored in the Chat's orderid.
		chat.orderid = cc.typeid;
		return chat;
	}

}
