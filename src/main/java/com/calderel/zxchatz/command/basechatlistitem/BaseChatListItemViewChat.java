/*
 * Fills the text area of a chat-list row for a text message. initView builds a single-line
 * TextView, and initData shows the message, prefixed with [草稿] when isdraft is 1.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.util.List;

/**
 * 会话列表的一行（文字）
 */
public class BaseChatListItemViewChat extends BaseChatListItemView {

	private TextView tv_message;

	public BaseChatListItemViewChat(Context context) {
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
		// isdraft is a boxed value, and null counts as not a draft.
		if (chat.isdraft != null && chat.isdraft.intValue() == 1)
			tv_message.setText("[草稿]" + chat.message);
		else
			tv_message.setText(chat.message);
	}
}
