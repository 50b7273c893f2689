/*
 * A right-side text row with the same views and behaviour as the left row, but its own layout.
 * isLeft is false, so the shared parts use the user's photo and the failure mark.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;

import com.solvivo.chat.comment.R;

/**
 * 聊天项 右-->（文字）
 */
public class BaseChatItemViewChatRight extends BaseChatItemViewChatLeft {

	public BaseChatItemViewChatRight(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.zxchat_discut_text_right;
	}

	@Override
	protected boolean isLeft() {
		return false;
	}
}
