/*
 * The command for plain text messages whose command is "chat" or "group_chat". It supplies left
 * and right chat-screen item classes, conversation-list and message-list item classes, and no grid
 * entries. Sending runs the inherited dealChat and then forGroupChat. Opening a conversation
 * starts ChatActivity with the message as the "chat" extra. It also builds the per-conversation
 * key, the notification intent and the notification text.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewChatLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewChatRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewChat;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewChat;

import java.util.HashMap;

/**
 * 文字（单聊 chat、群聊 group_chat）
 */
public class CommandZChat extends Command {

	public CommandZChat() {
		baseChatListItemView = BaseChatListItemViewChat.class;
		baseChatMessageListItemView = BaseChatMessageItemViewChat.class;
		baseChatItemViewLeft = BaseChatItemViewChatLeft.class;
		baseChatItemViewRight = BaseChatItemViewChatRight.class;
		// 文字没有"更多"格子
		baseChatGridItemViews = null;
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
	public Class getChatActivityItem(ZxChat chat) {
		// Any nonzero isComMsg picks the left item, and 0 picks the right one.
		return chat.isComMsg != 0 ? baseChatItemViewLeft : baseChatItemViewRight;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public ZxChat getChatFromService(ZxChat chat) {
		// Stores the message in the inherited field c and returns it unchanged.
		c = chat;
		return c;
	}

	@Override
	public ZxChat getChatFromSend(ZxChat chat, HashMap<String, String> hashMap, String group_id) {
		// dealChat's result, not the incoming chat, is what forGroupChat receives and what is
		// returned.
		ZxChat sent = dealChat(chat, hashMap);
		forGroupChat(sent, group_id);
		return sent;
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context, ZxChat chat, int requestCode, Intent data) {
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context, ZxChat chat, int position) {
	}

	@Override
	public void jumpChatListActivityItem(Context context, ZxChat chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> map) {
	}

	@Override
	public Command isCommand(ZxChat chat) {
		// Putting the constants first means a null command does not throw; it simply yields null.
		if ("chat".equals(chat.command) || "group_chat".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public String getUserkey(ZxChat chat) {
		String user_key = null;
		if ("chat".equals(chat.command)) {
			// Example: username "a" and tousername "b" give "a_bchat_". Group keys use the
			// logged-in IM user name and houseid instead, and any other command yields null.
			user_key = chat.username + "_" + chat.tousername + "chat_";
		} else if ("group_chat".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isGroupCommand(String command) {
		return "group_chat".equals(command);
	}

	@Override
	public Intent getNotificationIntent(ZxChat chat) {
		Intent openintent = new Intent();
		// The intent carries only an action and extras, with no target class. Whatever resolves
		// the action receives the message plus flag "message" and fromwhere "notify".
		openintent.setAction("com.solvivo.intent.chat.refreshs.youtx");
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public String getNotificationContent(ZxChat chat) {
		// Example: a name "Tom" and message "hi" produce "Tom:hi".
		return notificationUtils.getName() + ":" + chat.message;
	}
}
