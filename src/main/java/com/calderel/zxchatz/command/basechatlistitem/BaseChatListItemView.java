/*
 * Fills the shared parts of a conversation-list row, then hands off to the subclass.
 * initView(ZxChat) must run before initData, because initData writes to the views that initView
 * looks up. Group rows show a fixed group icon and a stored or fallback name. One-to-one rows look
 * up an avatar and a nickname. An unread badge shows only for state "1" with a positive count.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.List;

/**
 * 会话列表一行的基类：公共部分（头像、名称、时间、未读数）在 zxchat_chat_list_item_new 中，
 * 子类 initView 返回的内容放在 ll_content 里，initData 填写内容。
 */
public abstract class BaseChatListItemView extends LinearLayout {

	public Context context;
	public ImDbManager imDbManager;
	public TextView tv_name;
	public TextView tv_time;
	/** 未读数 */
	public TextView tv_pic;
	public ImageView iv_left_icon;

	public BaseChatListItemView(Context context) {
		super(context);
		this.context = context;
		// Each row view creates its own ImDbManager, which it uses for the group-name and photo
		// lookups.
		imDbManager = new ImDbManager(context);
	}

	public LayoutInflater getInflater() {
		return LayoutInflater.from(context);
	}

	public void initView(ZxChat chat) {
		getInflater().inflate(R.layout.zxchat_chat_list_item_new, this, true);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		iv_left_icon = (ImageView) findViewById(R.id.iv_left_icon);
		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);
		// The subclass's content is added inside ll_content. A null return leaves ll_content
		// empty.
		View content = initView();
		if (content != null)
			ll_content.addView(content);
	}

	/**
	 * 填写公共部分后交给子类
	 */
	public void initData(int position, ZxChat chat, List<ZxChat> values) {
		tv_time.setText(Tools.getChatImListDate(chat.messagetime));
		if (Tools.isGroupChat(chat)) {
			iv_left_icon.setImageResource(R.drawable.zxchat_group_allchat);
			ImChatGroup group = imDbManager.getChatGroupByID(chat.houseid);
			// If the group is stored, its name is used, and an empty name falls to the fixed label
			// "群聊". Only a group missing from the database falls back to housetitle.
			String name = group != null ? group.name : chat.housetitle;
			tv_name.setText(ZxChatStringUtils.isNullOrEmpty(name) ? "群聊" : name);
		} else {
			// Photo lookup order: the contact photo for this chat, then the temporary contact by
			// tousername, then mallName (received messages only), then the default avatar.
			String photo = imDbManager.getphotourlforchat(chat);
			if (ZxChatStringUtils.isNullOrEmpty(photo))
				photo = imDbManager.getPhotourlForTempContact(chat.tousername);
			if (ZxChatStringUtils.isNullOrEmpty(photo) && chat.isComMsg == 1)
				photo = chat.mallName;
			if (ZxChatStringUtils.isNullOrEmpty(photo))
				iv_left_icon.setImageResource(R.drawable.zxchat_user_avater_default);
			else
				ImageUtils.setImage(photo, R.drawable.zxchat_user_avater_default, iv_left_icon);
			// Received messages (isComMsg 1) use getNickName, and all others use getChatNickName.
			String name = chat.isComMsg == 1 ? Tools.getNickName(chat, context) : Tools.getChatNickName(chat, context);
			tv_name.setText(ZxChatStringUtils.deleteMH(name));
		}
		// Example: a count of 7 shows "7" and 150 shows "99+". A count of 0, or any state other
		// than "1", hides the badge.
		if ("1".equals(chat.state) && chat.newcount > 0) {
			tv_pic.setVisibility(View.VISIBLE);
			tv_pic.setText(chat.newcount > 99 ? "99+" : String.valueOf(chat.newcount));
		} else {
			tv_pic.setVisibility(View.GONE);
		}
		// Calls the abstract three-argument overload, which takes chat and position in the
		// opposite order to this method.
		initData(chat, position, values);
	}

	/**
	 * 返回放进这一行的内容 View
	 */
	public abstract View initView();

	public abstract void initData(ZxChat chat, int position, List<ZxChat> values);
}
