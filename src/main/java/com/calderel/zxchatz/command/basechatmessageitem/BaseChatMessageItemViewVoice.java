/*
 * Chat-history entry for voice: reuses the text entry's layout and sender and time filling, but
 * content always returns [语音].
 */
package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

/**
 * 聊天记录中的一条（语音）：与文字的一条相同，内容显示为 [语音]
 */
public class BaseChatMessageItemViewVoice extends BaseChatMessageItemViewChat {

	public BaseChatMessageItemViewVoice(Context context) {
		super(context);
	}

	@Override
	protected String content(ZxChat message) {
		return "[语音]";
	}
}
