/*
 * A text message row, reused for the right side through the getLayout and isLeft overrides.
 * initData fills the shared parts, sets the text, and shows a link preview from JSON in
 * msgContent. It also installs a long-press that opens a one-item copy popup above the text. The
 * popup is kept in ChatActivity's mCopyPopTextAction field, so it appears only for rows hosted in
 * a ChatActivity.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.manager.image.ImageUtils;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 聊天项 左-->（文字）。消息只是一个网址且 msgContent 带有 {"title","pic","desc"} 时显示链接预览，长按可复制。
 */
public class BaseChatItemViewChatLeft extends BaseChatItemView {

	protected TextView tv_chatcontent;
	protected LinearLayout ll_link;
	protected ImageView iv_link_pic;
	protected TextView tv_link_title;
	protected TextView tv_link_desc;

	public BaseChatItemViewChatLeft(Context context) {
		super(context);
	}

	/**
	 * initView inflates whatever this returns, so the left and right layouts need the same view
	 * ids.
	 */
	protected int getLayout() {
		return R.layout.zxchat_discut_text_left;
	}

	protected boolean isLeft() {
		return true;
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(getLayout(), this, true);
		super.initCommenView();
		tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
		ll_link = (LinearLayout) findViewById(R.id.ll_link);
		iv_link_pic = (ImageView) findViewById(R.id.iv_link_pic);
		tv_link_title = (TextView) findViewById(R.id.tv_link_title);
		tv_link_desc = (TextView) findViewById(R.id.tv_link_desc);
	}

	@Override
	public void initData(final ZxChat chat, int position, List<ZxChat> values) {
		// isLeft is used here instead of a constant, so the right-side subclass gets the user's
		// own photo and the failure icon.
		super.initCommenData(chat, position, values, isLeft());
		tv_chatcontent.setText(chat.message);
		dealLink(chat);
		tv_chatcontent.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCopyPop(v, chat.message);
				return true;
			}
		});
	}

	/**
	 * 链接预览：msgContent 为 {"title","pic","desc"} 时显示
	 */
	private void dealLink(ZxChat chat) {
		// Hidden first, so every early return below leaves the preview hidden unless it is filled
		// in.
		ll_link.setVisibility(View.GONE);
		// Only content starting with "{" is parsed. Null, empty or other content skips the
		// preview.
		if (ZxChatStringUtils.isNullOrEmpty(chat.msgContent) || !chat.msgContent.startsWith("{"))
			return;
		try {
			JSONObject json = new JSONObject(chat.msgContent);
			// optString gives "" for a missing key, so the check below treats missing and empty
			// fields alike.
			String title = json.optString("title");
			String pic = json.optString("pic");
			String desc = json.optString("desc");
			// All three empty means no preview. Any one present shows the box, with the picture
			// hidden when pic is empty.
			if (ZxChatStringUtils.isNullOrEmpty(title) && ZxChatStringUtils.isNullOrEmpty(pic)
					&& ZxChatStringUtils.isNullOrEmpty(desc))
				return;
			ll_link.setVisibility(View.VISIBLE);
			tv_link_title.setText(title);
			tv_link_desc.setText(desc);
			if (ZxChatStringUtils.isNullOrEmpty(pic)) {
				iv_link_pic.setVisibility(View.GONE);
			} else {
				iv_link_pic.setVisibility(View.VISIBLE);
				ImageUtils.setImage(pic, R.drawable.zxchat_chat_not_load_or_upload, iv_link_pic);
			}
		} catch (Exception e) {
			// Content that fails to parse as JSON lands here with the preview hidden.
			ll_link.setVisibility(View.GONE);
		}
	}

	/**
	 * 长按文字弹出"复制"
	 */
	private void showCopyPop(View view, final String text) {
		// With no ChatActivity there is nowhere to keep the popup, so nothing appears, though the
		// long press is still reported as handled.
		if (chatActivity == null)
			return;
		View pop = getLayoutInflater().inflate(R.layout.zxchat_chat_text_pop, null);
		((TextView) pop.findViewById(R.id.zxchat_chat_text_op)).setText("复制");
		// An 80 by 45 dp focusable popup. It is stored on the activity, replacing any earlier
		// reference there.
		chatActivity.mCopyPopTextAction = new PopupWindow(pop,
				ZxChatUtils.dip2px(context, 80), ZxChatUtils.dip2px(context, 45), true);
		chatActivity.mCopyPopTextAction.setBackgroundDrawable(new ColorDrawable(0));
		chatActivity.mCopyPopTextAction.setOutsideTouchable(true);
		// The negative y offset, equal to the view height plus the popup's set height, moves the
		// popup from below the text to above it.
		chatActivity.mCopyPopTextAction.showAsDropDown(view, 0, -(view.getHeight() + chatActivity.mCopyPopTextAction.getHeight()));
		pop.findViewById(R.id.zxchat_chat_pop_text_op).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// "chat" is only the clip label. The copied text is the whole message.
				clipboard.setPrimaryClip(ClipData.newPlainText("chat", text));
				chatActivity.mCopyPopTextAction.dismiss();
				ZxChatUtils.showToast(context, "已复制");
			}
		});
	}
}
