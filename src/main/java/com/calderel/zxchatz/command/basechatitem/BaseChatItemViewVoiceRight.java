/*
 * Renders a right-hand voice chat row, which uses the same duration sizing as the left-hand row. A
 * click plays the voice only for outgoing messages (isComMsg 0). For outgoing rows, binding also
 * drives the upload by falg. "0" shows the progress bar, sets falg to "3" and starts
 * FilePostUpload. Its callback hides the bar and then either persists "1" and sends the message,
 * or persists "2", posts C_SEND_FAIL and shows the failure icon. A falg of "1" or "2" only updates
 * the visible state.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatitembaseview.ChatItemVideoImpl;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.solvivo.voicerecord.VoiceDecoder;

import java.util.List;

/**
 * 聊天项 基类 右-->（语音）
 * 
 * 
 */
public class BaseChatItemViewVoiceRight extends ChatItemVideoImpl {

	private ImageView iv_chat_list_voice;

	private LinearLayout ll_chat_list_voice_play;

	/**
	 * Holds the most recent upload started by handle; it is replaced each time an outgoing row is
	 * bound with falg "0".
	 */
	FilePostUpload filePostUpload;

	private TextView tv_chat_list_voice_time;
	private ProgressBar pb_chat_list_voice;

	VoiceDecoder voiceDecoder;

	String cVoiceFilePath = "";

	private LinearLayout ll_chat_list_voice;

	public BaseChatItemViewVoiceRight(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.zxchat_discut_voice_right, this,
				true);
		super.initCommenView();

		ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);

		tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time);
		iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
		ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
		pb_chat_list_voice = (ProgressBar) findViewById(R.id.pb_chat_list_voice);
	}

	@Override
	public void initData(final ZxChat chat, final int position,
			List<ZxChat> mValues) {
		super.initCommenData(chat, position, mValues, false);
		// 处理 语音条
		dealVoiceBar(chat);
		handle(position, pb_chat_list_voice, iv_fail, chat, ll_chat_list_voice,
				iv_chat_list_voice, ll_chat_list_voice_play);
	}

	/**
	 * 语音处理
	 * 
	 * @param position
	 * @param bar
	 * @param fail
	 * @param im
	 * @param ll
	 * @param chat
	 */
	private void handle(final int position, final View bar, final View fail,
			final ZxChat chat, View ll_chat_list_voice, final ImageView im,
			final LinearLayout ll) {
		// 图标本身不可点击
		im.setClickable(false);
		// The listener acts only for outgoing rows; incoming rows get just the missing-storage
		// toast.
		ll_chat_list_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.hasSdcard()) {
					if (chat.isComMsg == 0) {
						// 显示语音对象
						chatActivity.switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]),
								String.valueOf(chat.messagekey), chat.dataname,
								0, chat);
					}
				} else {
					ZxChatUtils.showToast(context, "手机无SD卡,该功能无法使用");
				}

			}
		});
		// 播放条
		if (chat.isComMsg == 0) {
			/** 0 待发送 1 发送完成 2 发送失败 3 上传中 */
			if ("0".equals(chat.falg)) {
				// The bar stays visible until the upload callback hides it.
				bar.setVisibility(View.VISIBLE);
				filePostUpload = new FilePostUpload(new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						// 清除bar的标识
						bar.setVisibility(View.GONE);
						if (isSuccess) {
							// Only falg is written to the database here; message is updated in
							// memory and passed on through sendMessage.
							chat.falg = "1";
							chat.message = data + ";" + chat.videoInfo;
							ChatManager.getInstance().getChatDbManager()
									.updateColum(chat.messagekey,
											"falg", chat.falg);
							chatActivity.sendMessage(chat, position);
						} else {
							chat.falg = "2";
							chatActivity.handler
									.sendEmptyMessage(ChatActivity.C_SEND_FAIL);
							chat.message = "fail";
							ChatManager.getInstance().getChatDbManager()
									.updateColum(chat.messagekey,
											"falg", chat.falg);
							// The failure icon is shown directly on the view passed in from
							// initData.
							fail.setVisibility(View.VISIBLE);
						}
					}
				}, ChatManager.getInstance().getChatInterFacesBySocketAndHttp()
						.getHttpHeaders(), ChatInit.getUserInfo().cityname);
				// falg changes to "3" in memory before the upload starts, so rebinding the same
				// ZxChat no longer matches "0" and does not start a second upload.
				chat.falg = "3";
				// The upload address is the "travel.server" system property, or a fallback, plus
				// "/http/ChatVideo"; dataname is the local file to send.
				filePostUpload.execute(System.getProperty("travel.server", "http://upload.chat.example") + "/http/ChatVideo",
						chat.dataname);
			} else if ("1".equals(chat.falg)) {
				bar.setVisibility(View.GONE);
			} else if ("2".equals(chat.falg)) {
				// A failed message shows the failure icon when rebound without retrying the
				// upload.
				bar.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The width rule matches the left-hand row: seconds × 3 + 200 pixels, so 5 seconds gives 215.
	 * A parse error clears the label.
	 */
	private void dealVoiceBar(final ZxChat chat) {
		DisplayMetrics dm = new DisplayMetrics();
		chatActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		chatActivity.getResources().getDisplayMetrics();
		try {
			if (chat.isComMsg == 1) {
				tv_chat_list_voice_time.setText(" "
						+ chat.msgContent.split(";")[2] + "''");
				int voice_long_2 = Integer.valueOf(chat.msgContent.split(";")[2]) * 3 + 200;
				chatActivity.params = new LinearLayout.LayoutParams(
						voice_long_2, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_chat_list_voice_play.setLayoutParams(chatActivity.params);
			} else {
				tv_chat_list_voice_time.setText(chat.msgContent.split(";")[1]
						+ "'' ");
				int voice_long_1 = Integer.valueOf(chat.msgContent.split(";")[1]) * 3 + 200;
				chatActivity.params = new LinearLayout.LayoutParams(
						voice_long_1, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_chat_list_voice_play.setLayoutParams(chatActivity.params);
			}
		} catch (Exception e) {
			tv_chat_list_voice_time.setText("");
		}
	}
}
