/*
 * Draws a single "notice" row in the chat list. initView inflates the layout and takes the title,
 * time and icon views from inherited fields, so it must run before initData. initData fills in the
 * time, the unread badge, the title, the icon and the message text, but only for notices.
 */
package com.solvivo.zxchat.command.basechalistitemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;

import java.util.List;

/**
 * 
 * 聊天列表的消息体类
 * 
 */
public class BaseChatListItemViewNotice extends BaseChatListItemView {
	private TextView mChatContent;
	private TextView mChatTitle;
	private TextView mChatTime;

	private ImageView mChatIcon;

	public BaseChatListItemViewNotice(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = getInflater().inflate(R.layout.zxchat_chat_list_item_chat_new, null);
		mChatContent = (TextView) view.findViewById(R.id.ll_textview);
		mChatTitle = tv_name;
		mChatTime = tv_time;
		mChatIcon = iv_left_icon;
		return view;
	}

	@Override
	public void initData(ZxChat zx, int position, List<ZxChat> mValues) {
		if ("notice".equals(zx.command)) {
			// For example, "d 12:34:56.7" is split into "12:34:56.7", then "12:34:56", then three
			// parts, and "12:34" is shown. Without a "." the whole second part is shown as it is.
			String[] s = zx.messagetime.split(" ");
			if (s.length > 1) {
				String[] ss = s[1].split("\\.");
				if (ss.length > 1) {
					String[] sss = ss[0].split(":");
					if (sss.length >= 3) {
						mChatTime.setText(sss[0] + ":" + sss[1]);
					}
				} else {
					mChatTime.setText(s[1]);
				}
			}

			// 判断是否阅读
			if ("1".equals(zx.state)) {
				tv_pic.setVisibility(View.VISIBLE);
				if (zx.newcount > 99) {// 未阅读消息大于99条
					tv_pic.setText("99+");
				} else if (zx.newcount > 0) {
					tv_pic.setVisibility(TextView.VISIBLE);
					tv_pic.setText(zx.newcount + "");
				} else {
					tv_pic.setVisibility(View.GONE);
				}
			} else {
				tv_pic.setVisibility(View.GONE);
			}

			if ("notice".equals(zx.command)) {
				mChatTitle.setText("系统消息 ");
				mChatIcon.setImageResource(R.drawable.zxchat_tongzhi);
				mChatContent.setText(zx.message);
			}
		}
	}
}
