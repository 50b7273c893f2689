/*
 * Fills the shared time, avatar, sender-name and failure views of a chat-screen row. Each of these
 * is skipped when the subclass layout lacks it and findViewById returned null. Whether the time
 * shows depends on the gap to the previous message in the list. The avatar source and the failure
 * icon depend on whether the row is on the left.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 聊天界面一条消息的基类。子类在 initView 中把自己的布局加进来后调用 initCommenView，
 * 在 initData 中先调用 initCommenData 处理时间、头像、发送者和失败标记。
 * 布局中的公共控件：tv_sendtime、iv_head、tv_name、iv_fail（没有的可省略）。
 */
public abstract class BaseChatItemView extends LinearLayout {

	/** 两条消息相隔超过这个时间才显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000;

	public Context context;
	/**
	 * Set only when the context is a ChatActivity and null otherwise, so code using it must check
	 * first.
	 */
	public ChatActivity chatActivity;
	public ImageView iv_fail;
	protected TextView tv_sendtime;
	protected ImageView iv_head;
	protected TextView tv_name;

	public BaseChatItemView(Context context) {
		super(context);
		this.context = context;
		if (context instanceof ChatActivity)
			chatActivity = (ChatActivity) context;
		setOrientation(VERTICAL);
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	public void initCommenView() {
		tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
	}

	/**
	 * @param left 别人发来的消息（左边）为 true，自己发的（右边）为 false
	 */
	public void initCommenData(ZxChat chat, int position, List<ZxChat> values, boolean left) {
		if (tv_sendtime != null) {
			if (isShowTime(chat, position, values)) {
				tv_sendtime.setVisibility(View.VISIBLE);
				tv_sendtime.setText(Tools.getDateTime(chat.messagetime));
			} else {
				tv_sendtime.setVisibility(View.GONE);
			}
		}
		if (iv_head != null) {
			// Left rows take the avatar URL from the message's mallName, and right rows use the
			// logged-in user's photo. An empty value falls back to the default avatar.
			String photo = left ? chat.mallName : ChatInit.getPhoto();
			if (ZxChatStringUtils.isNullOrEmpty(photo))
				iv_head.setImageResource(R.drawable.zxchat_user_avater_default);
			else
				ImageUtils.setImage(photo, R.drawable.zxchat_user_avater_default, iv_head);
		}
		if (tv_name != null) {
			// 群聊中别人发来的消息显示发送者
			if (left && Tools.isGroupChat(chat)) {
				tv_name.setVisibility(View.VISIBLE);
				// When agentname is empty, the form field is shown after passing through deleteMH.
				tv_name.setText(ZxChatStringUtils.isNullOrEmpty(chat.agentname) ? ZxChatStringUtils.deleteMH(chat.form)
						: chat.agentname);
			} else {
				tv_name.setVisibility(View.GONE);
			}
		}
		if (iv_fail != null) {
			// Only right-side rows whose falg is "2" show the failure icon.
			iv_fail.setVisibility(!left && "2".equals(chat.falg) ? View.VISIBLE : View.GONE);
		}
	}

	private boolean isShowTime(ZxChat chat, int position, List<ZxChat> values) {
		// The first row, a missing list, or a position beyond the list end always shows the time.
		// position equal to size is allowed through, and get(position - 1) then reads the last
		// element.
		if (position == 0 || values == null || position > values.size())
			return true;
		try {
			// Both times must follow the yyyy-MM-dd HH:mm:ss pattern. A null or malformed time
			// throws, and the catch below shows the time.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			long now = format.parse(chat.messagetime).getTime();
			long before = format.parse(values.get(position - 1).messagetime).getTime();
			// Example: the previous message at 10:00:00 and this one at 10:05:00 differ by exactly
			// 300000 ms, which is not greater, so no time shows. At 10:05:01 the time does show.
			return now - before > TIME_GAP;
		} catch (Exception e) {
			return true;
		}
	}

	public abstract void initView();

	public abstract void initData(ZxChat chat, int position, List<ZxChat> values);
}
