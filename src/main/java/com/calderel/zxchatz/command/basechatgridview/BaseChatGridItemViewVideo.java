/*
 * A grid entry that inflates the shared grid-item layout into itself and shows a fixed video label
 * and icon. initData writes to the views that initView looks up, so initView must be called before
 * it.
 */
package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatmanager.tools.ZxChat;

/**
 * "更多"格子中的视频
 */
public class BaseChatGridItemViewVideo extends BaseChatGridItemView {
	ImageView iv_function_icon;
	TextView tv_function_name;

	public BaseChatGridItemViewVideo(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		// attachToRoot set to true adds the layout as a child of this LinearLayout, so the
		// findViewById calls below search it.
		LayoutInflater.from(mContext).inflate(R.layout.zxchat_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
	}

	@Override
	public void initData(ZxChat message, int position) {
		tv_function_name.setText("视频");
		iv_function_icon.setImageResource(R.drawable.zxchat_chat_pop_video);
	}
}
