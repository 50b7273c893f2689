/*
 * Fills a chat-list row for a system notice. The single-line TextView shows the message, and when
 * houseid names a stored group, the inherited icon and name views switch to the group icon and
 * group name.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 会话列表的一行（系统提示）
 */
public class BaseChatListItemViewMiddle extends BaseChatListItemView {

	private TextView tv_message;

	public BaseChatListItemViewMiddle(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		return tv_message;
	}

	@Override
	public void initData(ZxChat chat, int position, List<ZxChat> values) {
		tv_message.setText(chat.message);
		// 群的提示（邀请、退群等）在群的会话里，houseid 为群 id
		if (!ZxChatStringUtils.isNullOrEmpty(chat.houseid)) {
			// The lookup goes through the inherited imDbManager; when no group is found, the icon
			// and name are left as they were.
			ImChatGroup group = imDbManager.getChatGroupByID(chat.houseid);
			if (group != null) {
				iv_left_icon.setImageResource(R.drawable.zxchat_group_allchat);
				// A group with a null or empty name shows 群聊 instead.
				tv_name.setText(ZxChatStringUtils.isNullOrEmpty(group.name) ? "群聊" : group.name);
			}
		}
	}
}
