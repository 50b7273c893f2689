package com.solvivo.zxchat.command.basechalistitemview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.entity.ImChatGroup;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;

import java.util.List;

/**
 * Conversation-list row showing a single-line message preview.
 */
public class BaseChatListItemHouse extends BaseChatListItemView {
	private TextView tv_message;
	private String nickName;

	public BaseChatListItemHouse(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		return tv_message;
	}

	@Override
	public void initData(ZxChat zx, int position, List<ZxChat> mValues) {
		tv_time.setVisibility(View.VISIBLE);
		tv_name.setVisibility(View.VISIBLE);
		iv_left_icon.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.VISIBLE);
		tv_pic.setVisibility(View.VISIBLE);
		tv_time.setText(Tools.getChatImListDate(zx.messagetime));
		// Reset on every bind so no earlier name carries over. This also means the empty check
		// below always passes.
		nickName = "";
		if (Tools.isChat(zx)) {
			if (ZxChatStringUtils.isNullOrEmpty(nickName)) {
				try {
					if (Tools.isGroupChat(zx)) {
						// For groups, the stored group name wins over housetitle, and "群聊" is used
						// only when both are empty.
						ImChatGroup chatGroup = imDbManager.getChatGroupByID(zx.houseid);
						if (!ZxChatStringUtils.isNullOrEmpty(zx.housetitle)) {
							nickName = zx.housetitle;
						}
						if (chatGroup != null) {
							nickName = chatGroup.name;
						}
						if (ZxChatStringUtils.isNullOrEmpty(nickName)) {
							nickName = "群聊";
						}
					} else if (1 == zx.isComMsg) {
						nickName = Tools.getNickName(zx, context);
					} else {
						nickName = Tools.getChatNickName(zx, context);
					}
				} catch (Exception e) {
				}
			}
			if (ZxChatStringUtils.isNullOrEmpty(nickName)) {
				// Names longer than 10 characters after deleteMH are cut to 10 plus "...". For
				// example, 12 characters show as the first 10 followed by "...".
				if (!ZxChatStringUtils.isNullOrEmpty(ZxChatStringUtils.deleteMH(zx.form))
						&& ZxChatStringUtils.deleteMH(zx.form).length() > 10) {
					tv_name.setText(ZxChatStringUtils.deleteMH(zx.form).substring(0, 10) + "...");
				} else if (!ZxChatStringUtils.isNullOrEmpty(zx.form)) {
					tv_name.setText(ZxChatStringUtils.deleteMH(zx.form));
				}
			} else {
				try {
					if (ZxChatStringUtils.deleteMH(nickName).length() > 10) {
						tv_name.setText(ZxChatStringUtils.deleteMH(nickName).substring(0, 10) + "...");
					} else {
						tv_name.setText(ZxChatStringUtils.deleteMH(nickName));
					}
				} catch (Exception e) {
				}
			}

			// 判断是否阅读
			if ("1".equals(zx.state)) {
				tv_pic.setVisibility(View.VISIBLE);
				tv_pic.setBackgroundResource(R.drawable.zxchat_new_message_count_icon);
				// The badge caps at "99+", and a count of 0 hides it.
				if (zx.newcount > 99) {// 未阅读消息大于99条
					tv_pic.setVisibility(TextView.VISIBLE);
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

			// Only "houseinfo" sets the preview text. For other commands tv_message keeps its
			// previous text.
			if ("houseinfo".equals(zx.command)) {
				tv_message.setText("[推荐房源]");
			}
		} else {
			// deleteMH(zx.form) must not be null here, or length() throws.
			if (ZxChatStringUtils.deleteMH(zx.form).length() > 10) {
				tv_name.setText(ZxChatStringUtils.deleteMH(zx.form).substring(0, 10) + "...");
			} else {
				tv_name.setText(ZxChatStringUtils.deleteMH(zx.form));
			}
		}
	}
}
