/*
 * Chat-history entry for a text message. initView adds a content TextView under the inherited
 * header, and initData fills the sender, time and content. The displayed text comes from content,
 * which the video and voice entries override while reusing everything else here.
 */
package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 聊天记录中的一条（文字）
 */
public class BaseChatMessageItemViewChat extends BaseChatMessageItemView {

	private TextView chatcontent;

	public BaseChatMessageItemViewChat(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		chatcontent = new TextView(mContext);
		LinearLayout.LayoutParams chatparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		chatparams.leftMargin = dip2px(mContext, 12);
		chatparams.rightMargin = dip2px(mContext, 8);
		chatcontent.setLayoutParams(chatparams);
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		addView(chatcontent);
	}

	@Override
	public void initData(ZxChat message, int position, List<ZxChat> values) {
		// A null message leaves every view unchanged.
		if (message != null) {
			// The sender name uses the first non-empty value among nickname, agentname and form,
			// each passed through deleteMH.
			if (!TextUtils.isEmpty(message.nickname)) {
				username.setText(ZxChatStringUtils.deleteMH(message.nickname));
			} else if (!TextUtils.isEmpty(message.agentname)) {
				username.setText(ZxChatStringUtils.deleteMH(message.agentname));
			} else {
				username.setText(ZxChatStringUtils.deleteMH(message.form));
			}
			chattime.setText(message.messagetime);
			// chatcontent is created in initView, so initView must have run before this call.
			chatcontent.setText(content(message));
		}
	}

	/** 记录里显示的内容：文字消息显示原文 */
	protected String content(ZxChat message) {
		return message.message;
	}
}
