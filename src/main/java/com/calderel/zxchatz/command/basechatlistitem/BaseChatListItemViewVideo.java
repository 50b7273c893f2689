/*
 * Row content for a video message: a single-line TextView that always shows [视频] and ignores the
 * message text and every other initData argument.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.util.List;

/**
 * 会话列表的一行（视频）
 */
public class BaseChatListItemViewVideo extends BaseChatListItemView {

	private TextView tv_message;

	public BaseChatListItemViewVideo(Context context) {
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
		tv_message.setText("[视频]");
	}
}
