/*
 * Builds each row as a plain text view: the agent name or the cleaned peer user name, plus the
 * unread count when the chat's state is "1".
 */
package com.calderel.zxchat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 聊天界面顶部弹出的其他会话列表：对方名称和未读数
 */
public class ChatContactAdapter extends BaseListAdapter<ZxChat> {

	public ChatContactAdapter(Context context, List<ZxChat> contacts) {
		super(context, contacts);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		// A new TextView is made on every call, and convertView is ignored.
		TextView textView = new TextView(mContext);
		textView.setPadding(3, 10, 3, 10);
		textView.setTextSize(15);
		ZxChat contact = mValues.get(position);
		String name = ZxChatStringUtils.isNullOrEmpty(contact.agentname) ? ZxChatStringUtils.deleteMH(contact.tousername)
				: contact.agentname;
		// Example: with state "1" and newcount 3, the row reads the name, a tab, then "3条新消息"; any
		// other state shows only the name.
		if ("1".equals(contact.state)) {
			textView.setText(name + "\t" + contact.newcount + "条新消息");
		} else {
			textView.setText(name);
		}
		return textView;
	}
}
