/*
 * A centred notice row: it inflates its own layout, fills the shared views as a left row, then
 * shows the message text. Because it passes true, any avatar view takes mallName and the failure
 * icon never shows.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.util.List;

/**
 * 聊天项（居中的系统提示，如加好友、群成员变动）
 */
public class BaseChatItemViewMiddle extends BaseChatItemView {

	private TextView tv_group_msg;

	public BaseChatItemViewMiddle(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.zxchat_discut_group_msg, this, true);
		super.initCommenView();
		tv_group_msg = (TextView) findViewById(R.id.tv_group_msg);
	}

	@Override
	public void initData(ZxChat chat, int position, List<ZxChat> values) {
		super.initCommenData(chat, position, values, true);
		tv_group_msg.setText(chat.message);
	}
}
