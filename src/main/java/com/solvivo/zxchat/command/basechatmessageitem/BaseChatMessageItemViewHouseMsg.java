/*
 * Builds a summary row for a chat message whose command is houseinfo. initView adds a 17sp dark
 * text view to this layout. initData then sets the sender name, the hour and minute of the send
 * time, and the fixed label [推荐房源].
 */
package com.solvivo.zxchat.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemView;

import java.util.List;

public class BaseChatMessageItemViewHouseMsg extends BaseChatMessageItemView {

	private TextView chatcontent;

	public BaseChatMessageItemViewHouseMsg(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		// The content view is built in code rather than inflated, and addView appends it as the
		// last child of this layout.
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
		try {
			if (message != null) {
				// The nickname wins; agentname is used only when the nickname is empty, and if
				// both are empty the name view is left unchanged.
				if (!TextUtils.isEmpty(message.nickname)) {
					username.setText(ZxChatStringUtils
							.deleteMH(message.nickname));
				} else if (!TextUtils.isEmpty(message.agentname)) {
					username.setText(ZxChatStringUtils
							.deleteMH(message.agentname));
				}

				if (!TextUtils.isEmpty(message.messagetime)) {
					// show only hours and minutes of "hh:mm:ss"
					String[] messagetime = message.messagetime.split(":");
					// "14:05:32" becomes "14:05"; a time with any other number of colon-separated
					// parts leaves chattime unchanged.
					if (messagetime.length == 3) {
						chattime.setText(messagetime[0] + ":"
								+ messagetime[1]);
					}
				}
			}
			
			// This check sits outside the null test, so a null message throws NullPointerException
			// here and the catch swallows it.
			if("houseinfo".equals(message.command)){
				chatcontent.setText("[推荐房源]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
