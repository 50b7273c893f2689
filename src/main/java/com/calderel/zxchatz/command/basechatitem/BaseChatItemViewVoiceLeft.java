/*
 * Renders a left-hand voice chat row. The row's width and label come from a duration stored in the
 * ";"-separated msgContent: index 2 for incoming messages (isComMsg 1) and index 1 otherwise. A
 * click on the bubble plays the voice through the chat activity's switchPicture. Outgoing rows
 * play directly. Incoming rows play the local file when falg is "1"; otherwise the file is first
 * downloaded to a new file in the voice cache directory. A successful download stores falg "1" and
 * the new dataname in the database, so later clicks play the local file without downloading it
 * again.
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
import com.calderel.zxchat.chatitembaseview.ChatItemVideoImpl;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.solvivo.voicerecord.VoiceDecoder;

import java.io.File;
import java.util.List;

/**
 * 聊天项 基类 左-->（语音）
 * 
 * 
 */
public class BaseChatItemViewVoiceLeft extends ChatItemVideoImpl {

	private ImageView iv_chat_list_voice;

	private LinearLayout ll_chat_list_voice_play;

	FilePostUpload filePostUpload;

	private TextView tv_chat_list_voice_time;
	private ProgressBar pb_chat_list_voice;
	/** 播放语音的方法类 */
	VoiceDecoder voiceDecoder;

	/** 语音文件路径 */
	String cVoiceFilePath = "";

	private LinearLayout ll_chat_list_voice;

	public BaseChatItemViewVoiceLeft(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.zxchat_discut_voice_left, this,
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
		// Passes true to the shared setup, where the right-hand rows pass false.
		super.initCommenData(chat, position, mValues, true);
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
		// The click is set on the whole bubble; the icon itself is made non-clickable above.
		ll_chat_list_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.hasSdcard()) {
					if (chat.isComMsg == 0) {
						// 显示语音对象
						chatActivity.switchPicture(im, Integer.valueOf(chat.msgContent.split(";")[1]),
								String.valueOf(chat.messagekey), chat.dataname, 0, chat);
					} else {
						// falg为1时直接播放本地文件，否则先下载
						if ("1".equals(chat.falg)) {
							// The duration defaults to 0 when index 2 is missing or not a number,
							// because the parse error is swallowed.
							int s = 0;
							try {
								s = Integer.valueOf(chat.msgContent.split(";")[2]);
							} catch (Exception e) {
							}
							// Incoming playback passes the literal "2" and mode 1, while outgoing
							// playback passes the messagekey and mode 0.
							chatActivity.switchPicture(im, s,
									"2", chat.dataname, 1, chat);
						} else {
							FilePostDown filePostDown = new FilePostDown(
									new FileBackDataI() {
										@Override
										public void onPostBack(String data,
												boolean isSuccess, Object object) {
											// Both falg and dataname are persisted, so rebinding
											// the row from the database takes the local-play
											// branch.
											if (isSuccess) {
												chat.dataname = data;
												chat.falg = "1";
												ChatManager
														.getInstance()
														.getChatDbManager()
														.updateColum(
																chat.messagekey,
																"falg",
																chat.falg);
												ChatManager
														.getInstance()
														.getChatDbManager()
														.updateColum(
																chat.messagekey,
																"dataname",
																chat.dataname);
												// This uses the same swallowed-parse fallback as
												// above, so a bad duration still plays with 0.
												int s = 0;
												try {
													s = Integer.valueOf(chat.msgContent.split(";")[2]);
												} catch (Exception e) {
												}
												// 显示语音
												chatActivity
														.switchPicture(
																im,
																s,
																"2",
																chat.dataname,
																1, chat);
											} else {
												// Only "1" skips the download, so after a failure
												// the next click tries to download again.
												chat.falg = "2";
												ChatManager
														.getInstance()
														.getChatDbManager()
														.updateColum(
																chat.messagekey,
																"falg",
																chat.falg);
												ZxChatUtils.showToast(context,
														"播放失败");
											}
										}
									});

							// 创建语音文件名
							String cVoiceName = ChatFileCacheManager.getInstance().createVoiceFile();
							// The path is set before the download starts; the success callback
							// plays the path it receives. A later click on this view overwrites
							// it.
							cVoiceFilePath = ChatFileCacheManager.getInstance().getVoicePath()
									+ File.separator + cVoiceName;
							// 下载语音文件
							filePostDown.execute(
									chat.msgContent.split(";")[0],
									cVoiceFilePath);
						}
					}
				} else {
					// Without external storage, no playback or download is attempted.
					ZxChatUtils.showToast(context, "手机无SD卡,该功能无法使用");
				}

			}
		});
		// 播放条
		bar.setVisibility(View.GONE);
	}

	/**
	 * 处理语音条
	 * 
	 * @param chat
	 */
	private void dealVoiceBar(final ZxChat chat) {
		// The bar width in pixels is seconds × 3 + 200; for example, 10 seconds gives 230. The
		// width is written into the activity's shared params field before it is applied to this
		// row.
		DisplayMetrics dm = new DisplayMetrics();
		chatActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		chatActivity.getResources().getDisplayMetrics();
		try {
			// Incoming rows read index 2 and put a space before the label; outgoing rows read
			// index 1 and put a space after it.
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
			// Any failure, such as a missing index, a non-numeric value or a null msgContent,
			// clears the label and leaves the bar's layout params unchanged.
			tv_chat_list_voice_time.setText("");
		}
	}
}
