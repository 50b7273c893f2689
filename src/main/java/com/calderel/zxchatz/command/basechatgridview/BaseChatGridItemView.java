/*
 * Base view for one entry in the chat screen's extra-function grid. Subclasses build their views
 * in initView and fill them for a message and position in initData, so initView runs first.
 */
package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;
import android.widget.LinearLayout;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

/**
 * 聊天界面"更多"格子中一项的基类
 */
public abstract class BaseChatGridItemView extends LinearLayout {

	public Context mContext;

	public BaseChatGridItemView(Context context) {
		super(context);
		mContext = context;
	}

	public abstract void initView();

	public abstract void initData(ZxChat chat, int position);
}
