/*
 * A grid cell whose initView inflates zxchat_gv_message_type_more_item into this view and finds
 * its icon and title. initData then sets a fixed label and house drawable, ignoring the message
 * and position. initView must run before initData, which writes to the views it found.
 */
package com.solvivo.zxchat.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;

public class BaseChatGridItemViewHouseMsg extends BaseChatGridItemView {
	ImageView iv_function_icon;
	TextView tv_function_name;

	public BaseChatGridItemViewHouseMsg(Context context) {
		super(context);
	}

	@Override
	public void initView() {

		LayoutInflater.from(mContext).inflate(R.layout.zxchat_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);

	}

	@Override
	public void initData(ZxChat message, int position) {
		tv_function_name.setText("推荐房源");
		iv_function_icon.setImageResource(R.drawable.zxchat_chat_pop_house);

	}
}
