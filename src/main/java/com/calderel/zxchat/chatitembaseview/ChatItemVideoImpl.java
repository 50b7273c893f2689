/*
 * Abstract base for chat rows that carry a media file. It adds only a holder type that keeps the
 * row's video views, so subclasses can look them up once and reuse them.
 */
package com.calderel.zxchat.chatitembaseview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calderel.zxchat.widget.MM_VideoImageView;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

/**
 * 带媒体文件（视频、语音）的聊天项基类，ViewHolder 保存视频条目的控件
 */
public abstract class ChatItemVideoImpl extends BaseChatItemView {

	public ChatItemVideoImpl(Context context) {
		super(context);
	}

	/**
	 * Plain field holder with no behaviour. Whoever builds the row fills these fields.
	 */
	public static class ViewHolder {
		public MM_VideoImageView mm_viv_video;
		public TextView tv_video_time;
		public TextView tv_video_desrinfo;
		public LinearLayout ll_chat_video_pb;
		public RelativeLayout rl_mm_video;
	}
}
