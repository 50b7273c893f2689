/*
 * Renders a right-hand video chat row. initView inflates the layout and caches its views in a
 * ViewHolder, and initData fills the shared fields before passing the message to the video image
 * view. That view's callback is branched on isComMsg. For 0, success rebuilds chat.message and
 * sends it through the chat activity. For 1, it stores the returned path and draws a thumbnail and
 * duration. Both branches write the result to the chat database by messagekey. A click opens the
 * player when dataname is usable, and a long click shows the activity's shared popup for
 * forwarding the message or saving it on an AsyncTask.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.activity.ChatActivity;
import com.solvivo.travel.activity.ChatVideoPlayActivity;
import com.calderel.zxchat.activity.RecentContactActivity;
import com.calderel.zxchat.chatitembaseview.ChatItemVideoImpl;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.solvivo.interfaces.FileBackDataI;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.MM_VideoImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天项 基类 右-->（视频）
 * 
 */
public class BaseChatItemViewVideoRight extends ChatItemVideoImpl {
	/**
	 * View references are filled once in initView; initData and the listeners read them, so
	 * initView must run before initData.
	 */
	private ViewHolder holder;

	public BaseChatItemViewVideoRight(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		// Attaching to this view (third argument true) lets the findViewById calls below search
		// this row's own layout.
		getLayoutInflater().inflate(R.layout.zxchat_discut_video_right, this, true);
		super.initCommenView();
		holder = new ViewHolder();
		holder.mm_viv_video = (MM_VideoImageView) findViewById(R.id.mm_viv_video);
		holder.tv_video_time = (TextView) findViewById(R.id.tv_video_time);
		holder.tv_video_desrinfo = (TextView) findViewById(R.id.tv_video_desrinfo);
		holder.ll_chat_video_pb = (LinearLayout) findViewById(R.id.ll_chat_video_pb);

		holder.rl_mm_video = (RelativeLayout) findViewById(R.id.rl_mm_video);
		holder.ll_chat_video_pb = (LinearLayout) findViewById(R.id.ll_chat_video_pb);
		holder.mm_viv_video = (MM_VideoImageView) findViewById(R.id.mm_viv_video);
	}

	@Override
	public void initData(final ZxChat chat, final int position,
			List<ZxChat> mValues) {
		super.initCommenData(chat, position, mValues, false);
		// 处理 视频
		dealVideo(chat, position, holder);
	}

	/**
	 * 视频处理
	 * 
	 * @param chat
	 * @param position
	 */
	private void dealVideo(final ZxChat chat, final int position, final ViewHolder holder) {
		// The callback decides by isComMsg: 0 handles the outgoing result, 1 the incoming one, and
		// any other value is ignored.
		holder.mm_viv_video.setImage(chat, true, holder,
				ChatInit.getUserInfo().cityname, new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess, Object object) {
						switch (chat.isComMsg) {
						case 0:
							if (isSuccess) {
								// The sent message is the returned data, a ";" and videoInfo; for
								// example, data "a" and info "b" give "a;b".
								chat.message = data + ";" + chat.videoInfo;
								chatActivity.forGroupChat(chat);
								
								// The nickname is set before sendMessage so the sent message
								// carries it.
								chat.agentname = ChatInit.getNickname();
								chatActivity.sendMessage(chat, position);
							} else {
								// "2" marks a failed send, the same falg code the voice rows use.
								chat.falg = "2";
								chatActivity.handler
										.sendEmptyMessage(ChatActivity.C_SEND_FAIL);
								ChatManager.getInstance().getChatDbManager()
										.updateColum(chat.messagekey, "falg",
												chat.falg);
								chat.message = "fail";
							}
							// This runs after either branch, so the database gets the new message
							// text or "fail".
							ChatManager.getInstance().getChatDbManager()
									.updateColum(chat.messagekey, "message",
											chat.message);
							break;
						case 1:
							if (isSuccess) {
								chat.dataname = data;

								// createVideoThumbnail returns null when no frame can be read,
								// which is why the fallback drawable below exists.
								Bitmap thumbnailImg = ThumbnailUtils
										.createVideoThumbnail(data, Images.Thumbnails.MINI_KIND);
								if (thumbnailImg != null) {
									holder.mm_viv_video
											.setImageBitmap(thumbnailImg);
								} else {
									holder.mm_viv_video
											.setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
								}
								// 设置信息
								if (!ZxChatStringUtils
										.isNullOrEmpty(chat.videoInfo)
										&& chat.videoInfo.contains(";")) {
									// videoInfo needs more than three ";" parts. Index 1 holds
									// whole seconds, and indexes 2 and 3 are checked below. For
									// example, "x;7;1;2" shows "00:07" and "x;42;1;2" shows
									// "00:42".
									String[] tempVideoInfo = chat.videoInfo
											.split(";");
									if (tempVideoInfo.length > 3) {
										int videoTime = Integer
												.valueOf(tempVideoInfo[1]);
										if (videoTime >= 10) {
											holder.tv_video_time.setText("00:"
													+ videoTime);
										} else {
											holder.tv_video_time
													.setText("00:0" + videoTime);
										}
										// 信息无效时隐藏简介
										if (ZxChatStringUtils
												.isNullOrEmpty(tempVideoInfo[3])
												|| ZxChatStringUtils
														.isNullOrEmpty(tempVideoInfo[2])
												|| !(Double
														.valueOf(tempVideoInfo[3]) >= 0)
												|| !(Double
														.valueOf(tempVideoInfo[2]) >= 0)) {
											// The description is hidden when either value is empty
											// or fails ">= 0". A negative number fails that test,
											// and so does NaN, because every comparison with NaN
											// is false.
											holder.tv_video_desrinfo
													.setVisibility(View.GONE);
										}

									}
								}
							} else {
								// "fail" is the sentinel the click handler checks so that it never
								// opens the player for this row.
								chat.dataname = "fail";
								((View) holder.tv_video_desrinfo.getParent())
										.setVisibility(View.GONE);
							}
							// This runs after either branch, so the stored dataname is the local
							// path or "fail".
							ChatManager.getInstance().getChatDbManager()
									.updateColum(chat.messagekey, "dataname",
											chat.dataname);
							break;
						default:
							break;
						}
					}
				});
		
		holder.mm_viv_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查是否有SD卡
				if (Tools.hasSdcard()) {
					Intent videoIntent = new Intent(context,
							ChatVideoPlayActivity.class);
					// The player opens only with a non-empty dataname other than "fail"; any other
					// click with an SD card does nothing.
					if (!ZxChatStringUtils.isNullOrEmpty(chat.dataname)
							&& !chat.dataname.equals("fail")) {
						videoIntent.putExtra("videoFileName", chat.dataname);
						videoIntent.putExtra("videoInfo",
								chat.videoInfo);
						context.startActivity(videoIntent);
					}
				} else {
					ZxChatUtils.showToast(context, "手机无SD卡,该功能无法使用");
				}
			}
		});
		holder.mm_viv_video.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPicActionPop(chat);
				return true;
			}
		});
	}

	/**
	 * A new PopupWindow is built on each long press and stored in the activity's mPopPicAction
	 * field, reusing the activity's pop_pic_action content view; the last argument makes it
	 * focusable.
	 */
	private void showPicActionPop(final ZxChat chat) {
		// 长按后弹出操作菜单
		float scale = getResources().getDisplayMetrics().density;
		// 120 by 50 density-independent units converted to pixels, with +0.5 for rounding; at
		// density 2 this gives 240 by 100.
		final int width = (int) (120 * scale + 0.5f);
		final int height = (int) (50 * scale + 0.5f);
		// 创建一个PopupWindow,并把自定义布局作为要显示的内容
		chatActivity.mPopPicAction = new PopupWindow(
				chatActivity.pop_pic_action, width, height, true);

		// 获取view在弹出的位置x和y
		int xPos = (chatActivity.mPopPicAction.getWidth() - holder.mm_viv_video
				.getWidth()) / 2;
		Log.e("chatlog", "chatActivity.mPopPicAction.getWidth()--"
				+ chatActivity.mPopPicAction.getWidth()
				+ "rl_mm_img.getWidth()--" + holder.mm_viv_video.getWidth());

		// showAsDropDown places the popup below the anchor, so offsets of -xPos and -yPos lift it
		// above the video and center it. For example, a 240-pixel popup over a 200-pixel view
		// gives xPos 20, shifting it 20 pixels left.
		int yPos = holder.mm_viv_video.getHeight()
				+ chatActivity.mPopPicAction.getHeight();
		/*
		 * 如果需要实现点击菜单外让菜单消失，需设置setBackgroundDrawable，不能是null
		 * 点击外部区域可以消失，点击菜单区域不可用
		 */
		chatActivity.mPopPicAction
				.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 点击菜单之外消失 ，同时onKey也不能用
		chatActivity.mPopPicAction.setOutsideTouchable(true);
		// 以下拉属性显示在某个控件下面,设置x,y值确定显示位置
		chatActivity.mPopPicAction.showAsDropDown(holder.mm_viv_video,
				-xPos, -yPos);
		// 更新
		chatActivity.mPopPicAction.update();

		// The forward button starts the recent-contacts screen with this message's details.
		ImageView reverseLayout = (ImageView) chatActivity.pop_pic_action
				.findViewById(R.id.zxchat_chat_pop_pic_reverse);
		reverseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消弹出窗口
				chatActivity.mPopPicAction.dismiss();
				// 进入转发界面，传递命令、dataname 地址和消息内容
				Intent intent = new Intent(context, RecentContactActivity.class);
				// The activity reads these three values as one serializable HashMap under the
				// "map" extra.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("command", chat.command);
				map.put("dataname", chat.dataname);
				map.put("msgContent", chat.msgContent);
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", map);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// The save button copies this row's file into the gallery.
		ImageView saveLayout = (ImageView) chatActivity.pop_pic_action
				.findViewById(R.id.zxchat_chat_pop_pic_save);
		saveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存到相册 另起线程异步保存
				ChatFileCacheManager cacheManager = ChatFileCacheManager
						.getInstance();
				// 生成保存的文件名
				String strShareFileName = cacheManager.createImgFile();
				// The target path is the save directory, the separator and the generated name.
				strShareFileName = cacheManager.getSavePicPath() + File.separator + strShareFileName;
				SavePicTask savePicTask = new SavePicTask(cacheManager, strShareFileName);
				// params[0] is the source file (dataname) and params[1] the target path, as
				// doInBackground reads them.
				savePicTask.execute(chat.dataname, strShareFileName);
				if (chatActivity.mPopPicAction.isShowing()) {
					chatActivity.mPopPicAction.dismiss();
				}
			}
		});
	}
	
	/**
	 * Runs saveImageToGallery on a background thread, then shows the toast on the UI thread once
	 * the call returns.
	 */
	private final class SavePicTask extends AsyncTask<String, Void, Void> {
		private ChatFileCacheManager cacheManager;
		
		/**
		 * Only the cache manager is kept; the file path reaches the task through execute's
		 * arguments.
		 */
		public SavePicTask(ChatFileCacheManager cacheManager, String strShareFileName) {
			this.cacheManager = cacheManager;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			cacheManager.saveImageToGallery(context, params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ZxChatUtils.showToast(context, "保存视频成功，请查看相册 ");
		}
	}
}
