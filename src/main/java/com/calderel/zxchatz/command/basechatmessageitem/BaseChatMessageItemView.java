/*
 * Base layout for one entry in the chat history screen: a vertical LinearLayout whose constructor
 * adds a header row holding the sender name and the time. Subclasses add content below it in
 * initView and fill views in initData. The constructor never calls initView, so content views
 * exist only after it runs.
 */
package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.util.List;

/**
 * 聊天记录界面一条消息的基类：第一行是发送者和时间，子类在 initView 中把内容 addView 到下面
 */
public abstract class BaseChatMessageItemView extends LinearLayout {

	public Context mContext;
	public TextView username;
	public TextView chattime;

	public BaseChatMessageItemView(Context context) {
		super(context);
		mContext = context;
		setOrientation(VERTICAL);
		int padding = dip2px(context, 8);
		setPadding(padding, padding, padding, padding);
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		username = new TextView(context);
		username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		username.setTextColor(Color.parseColor("#38b7ea"));
		// Width 0 with weight 1 lets the name take all the space the wrapping time leaves, so the
		// time sits at the right end of the header.
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		nameParams.leftMargin = dip2px(context, 12);
		header.addView(username, nameParams);
		chattime = new TextView(context);
		chattime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		chattime.setTextColor(Color.parseColor("#999999"));
		header.addView(chattime);
		addView(header);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 13 dp at density 1.5 is 19.5,
		// plus 0.5 gives 20.
		return (int) (dpValue * scale + 0.5f);
	}

	public abstract void initView();

	public abstract void initData(ZxChat chat, int position, List<ZxChat> values);
}
