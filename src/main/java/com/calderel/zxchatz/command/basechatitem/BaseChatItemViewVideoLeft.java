/*
 * A received-video row built on ChatItemVideoImpl. initData passes the message, its view holder,
 * the user's city name and a callback to MM_VideoImageView.setImage. On success the callback
 * stores the local file path in dataname and shows a frame thumbnail; on failure it stores "fail".
 * Either way, it writes dataname to the chat database under messagekey. A click plays the file
 * only when storage exists and dataname holds a real path.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.solvivo.travel.activity.ChatVideoPlayActivity;
import com.calderel.zxchat.chatitembaseview.ChatItemVideoImpl;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.MM_VideoImageView;
import com.solvivo.interfaces.FileBackDataI;

import java.util.List;

/**
 * 聊天项 左-->（视频）：收到的视频先下载到视频缓存，下载完成后显示缩略图，点击播放
 */
public class BaseChatItemViewVideoLeft extends ChatItemVideoImpl {

	/**
	 * Passed to setImage and handed back through the callback's object argument, which is cast
	 * back to ViewHolder.
	 */
	private ViewHolder holder;

	public BaseChatItemViewVideoLeft(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.zxchat_discut_video_left, this, true);
		super.initCommenView();
		holder = new ViewHolder();
		holder.mm_viv_video = (MM_VideoImageView) findViewById(R.id.mm_viv_video);
		holder.tv_video_time = (TextView) findViewById(R.id.tv_video_time);
		holder.tv_video_desrinfo = (TextView) findViewById(R.id.tv_video_desrinfo);
		holder.ll_chat_video_pb = (LinearLayout) findViewById(R.id.ll_chat_video_pb);
		holder.rl_mm_video = (RelativeLayout) findViewById(R.id.rl_mm_video);
	}

	@Override
	public void initData(final ZxChat chat, int position, List<ZxChat> values) {
		super.initCommenData(chat, position, values, true);
		holder.mm_viv_video.setImage(chat, false, holder, ChatInit.getUserInfo().cityname, new FileBackDataI() {
			@Override
			public void onPostBack(String data, boolean isSuccess, Object object) {
				ViewHolder h = (ViewHolder) object;
				if (isSuccess) {
					// The message object itself is updated, so the click handler below sees the
					// new path.
					chat.dataname = data;
					// Returns null when no frame can be read from the file, and the placeholder is
					// shown instead.
					Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data, Images.Thumbnails.MINI_KIND);
					if (thumbnail != null)
						h.mm_viv_video.setImageBitmap(thumbnail);
					else
						h.mm_viv_video.setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
				} else {
					chat.dataname = "fail";
					h.mm_viv_video.setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
				}
				// Runs in both branches, so the stored message keeps either the path or "fail".
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
			}
		});
		holder.mm_viv_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.hasSdcard()) {
					// "Loading" and "fail" are status markers held in dataname, not paths. While
					// either is set, or dataname is empty, a click does nothing.
					if (!ZxChatStringUtils.isNullOrEmpty(chat.dataname) && !"fail".equals(chat.dataname)
							&& !"Loading".equals(chat.dataname)) {
						Intent videoIntent = new Intent(context, ChatVideoPlayActivity.class);
						videoIntent.putExtra("videoFileName", chat.dataname);
						videoIntent.putExtra("videoInfo", chat.videoInfo);
						context.startActivity(videoIntent);
					}
				} else {
					ZxChatUtils.showToast(context, "手机无SD卡,该功能无法使用");
				}
			}
		});
	}
}
