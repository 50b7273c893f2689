/*
 * Chat-history entry for video: reuses the text entry's layout and sender and time filling, but
 * content always returns [视频].
 */
package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

/**
 * 聊天记录中的一条（视频）：与文字的一条相同，内容显示为 [视频]
 */
public class BaseChatMessageItemViewVideo extends BaseChatMessageItemViewChat {

	public BaseChatMessageItemViewVideo(Context context) {
		super(context);
	}

	@Override
	protected String content(ZxChat message) {
		return "[视频]";
	}
}
