/*
 * Handles voice chat messages: it supplies the view classes for list, message-list and left/right
 * chat rows, and maps incoming and outgoing voice messages onto the shared ZxChat fields. It
 * offers no grid item, and its activity-result hooks do nothing, so voice is not started from the
 * grid menu here. Routing, user keys and notifications follow the same direct/group pattern as the
 * other commands, keyed on "voice" and "group_voice".
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVoiceLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVoiceRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewVoice;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewVoice;

import java.util.HashMap;

/**
 * 声音
 */
public class CommandZVoice extends Command {

    public CommandZVoice() {
        baseChatListItemView = BaseChatListItemViewVoice.class;
        baseChatMessageListItemView = BaseChatMessageItemViewVoice.class;
        baseChatItemViewLeft = BaseChatItemViewVoiceLeft.class;
        baseChatItemViewRight = BaseChatItemViewVoiceRight.class;
        // No grid entry exists for voice, so getChatActivityGridViewItem returns null rather than
        // reading this list.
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
        return chat.isComMsg != 0 ? baseChatItemViewLeft : baseChatItemViewRight;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public ZxChat getChatFromService(ZxChat chat) {
        // Mutates and returns the given object, setting falg to "0" and copying the raw message
        // into msgContent.
        c = chat;
        c.falg = "0";
        c.msgContent = chat.message;
        return c;
    }

    @Override
    public ZxChat getChatFromSend(ZxChat chat, HashMap<String, String> hashMap, String group_id) {
        ZxChat sent = dealChat(chat, hashMap);
        sent.messagetype = "voiceMessage";
        // The voice payload is moved out of message into videoInfo, and message is cleared before
        // the group handling.
        sent.videoInfo = sent.message;
        sent.message = "";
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
        // Claims both voice commands; any other command yields null.
        if ("voice".equals(chat.command) || "group_voice".equals(chat.command)) {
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
        // The direct key joins sender and receiver, for example "a" and "b" give "a_bchat_"; the
        // group key uses the current IM user and houseid; other commands return null.
        String user_key = null;
        if ("voice".equals(chat.command)) {
            user_key = chat.username + "_" + chat.tousername + "chat_";
        } else if ("group_voice".equals(chat.command)) {
            user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
        }
        return user_key;
    }

    @Override
    public boolean isSendByView() {
        return true;
    }

    @Override
    public boolean isGroupCommand(String command) {
        if ("group_voice".equals(command)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Intent getNotificationIntent(ZxChat chat) {
        Intent openintent = new Intent();
        openintent.setAction("com.solvivo.intent.chat.refreshs.youtx");
        openintent.putExtra("chat", chat);
        openintent.putExtra("flag", "message");
        openintent.putExtra("fromwhere", "notify");
        return openintent;
    }

    @Override
    public String getNotificationContent(ZxChat chat) {
        return notificationUtils.getName() + "发来一段声音";
    }
}
