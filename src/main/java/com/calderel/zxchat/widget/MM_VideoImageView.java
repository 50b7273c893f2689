/*
 * Fills a chat video item's thumbnail, duration text and progress row from a ZxChat message, and
 * starts an upload or a download when the message needs one. setImage expects a
 * ChatItemVideoImpl.ViewHolder and branches on falg: the true branch reads a local file and may
 * hand it to FilePostUpload, and the false branch treats dataname as a download marker or a
 * downloaded path and may hand the message to FilePostDown. Both tasks receive the caller's
 * FileBackDataI and the progress row. mContext is set by the constructors and is used for the
 * telephony service, the database and toasts.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.chatitembaseview.ChatItemVideoImpl;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatConstants;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;

import java.io.File;

public class MM_VideoImageView extends ImageView {
	private String Strcity = "";
	private Context mContext;
	private final String TAGS = "MM_VideoImageView";
	private String imei = "";
	private ChatDbManager chatDbManager;

	/**
	 * The progress row is hidden first and shown again only when an upload starts or when dataname
	 * is the "Loading" marker.
	 */
	public void setImage(ZxChat zxChat, boolean falg, Object viewHolder, String strCity, final FileBackDataI backData) {
		Strcity = strCity;
		ChatItemVideoImpl.ViewHolder holer = (ChatItemVideoImpl.ViewHolder) viewHolder;
		String path = "";
		holer.ll_chat_video_pb.setVisibility(View.GONE);
		if (falg) {
			holer.tv_video_desrinfo.setVisibility(View.GONE);
			// A dataname that contains a separator is taken as a full path; otherwise it is a file
			// name in the cache video directory, so "a.mp4" becomes getVideoPath() + "/a.mp4".
			if (zxChat.dataname.contains(File.separator)) {
				path = zxChat.dataname;
			} else {
				path = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + zxChat.dataname;
			}
			File vFile = new File(path);
			if (!vFile.exists()) {
				vFile.delete();
			} else {
				Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, Images.Thumbnails.MINI_KIND);
				if (!ZxChatStringUtils.isNullOrEmpty(zxChat.videoInfo) && zxChat.videoInfo.contains(";")) {
					// Field 1 of videoInfo holds the seconds: "x;7" shows "00:07" and "x;15" shows
					// "00:15".
					String[] tempVideoInfo = zxChat.videoInfo.split(";");
					if (tempVideoInfo.length > 1) {
						int videoTimes = 0;
						try {
							// A non-numeric field is swallowed and leaves videoTimes at 0, which
							// shows "00:00".
							videoTimes = Integer.valueOf(tempVideoInfo[1]);
						} catch (Exception e) {
						}

						if (videoTimes >= 10) {
							// 小于10，显示为00:01到00:09，大于10，显示为00:10。
							holer.tv_video_time.setText("00:" + videoTimes);
						} else if (+videoTimes >= 0) {
							holer.tv_video_time.setText("00:0" + videoTimes);
						} else {
							holer.tv_video_time.setText("");
						}
					}
				}

				if (thumbnail != null) {
					setImageBitmap(thumbnail);
					// Once an upload has started, falg is "100", so binding the same item again
					// leaves the progress row as it is and does not start a second upload.
					if (!ZxChatStringUtils.isNullOrEmpty(zxChat.falg)) {
						if (!"0".equals(zxChat.falg) && !"100".equals(zxChat.falg)) {
							// 已成功
							holer.ll_chat_video_pb.setVisibility(View.GONE);
						}
					} else {
						// 开始发送
						holer.ll_chat_video_pb.setVisibility(View.VISIBLE);
						// Storing "100" in memory and, by messagekey, in the database before the
						// task runs makes later binds of this message skip this branch.
						zxChat.falg = "100";
						TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						imei = tm.getDeviceId();
						if (chatDbManager == null) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(zxChat.messagekey, "falg", zxChat.falg);
						holer.ll_chat_video_pb.setVisibility(View.VISIBLE);
						// The task gets the HTTP headers, the progress row and the holder, and is
						// run with the device id, the local path and the city string.
						new FilePostUpload(backData, ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getHttpHeaders(), holer.ll_chat_video_pb, viewHolder, Strcity, ChatConstants.UPLOAD_VIDEO).execute(new String[] { imei, path, Strcity });
					}
				}

			}
		} else {
			// "Loading" is set below when a download starts, so rebinding only shows progress and
			// does not download again.
			if ("Loading".equals(zxChat.dataname)) {
				// 正在下载
				holer.ll_chat_video_pb.setVisibility(View.VISIBLE);
			} else if (Tools.hasSdcard()) {
				// 是否已经下载
				if (!ZxChatStringUtils.isNullOrEmpty(zxChat.dataname)) {
					holer.ll_chat_video_pb.setVisibility(View.GONE);
					if ("fail".equals(zxChat.dataname)) {
						// "fail" shows a placeholder image and hides the row that holds the
						// duration text.
						setImageResource(R.drawable.zxchat_chat_not_load_or_upload);
						((View) holer.tv_video_time.getParent()).setVisibility(View.GONE);
					} else {
						((View) holer.tv_video_time.getParent()).setVisibility(View.VISIBLE);
						// Any other non-empty dataname is taken as the downloaded file path.
						Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(zxChat.dataname, Images.Thumbnails.MINI_KIND);
						setImageBitmap(thumbnail);
						if (!ZxChatStringUtils.isNullOrEmpty(zxChat.videoInfo) && zxChat.videoInfo.contains(";")) {
							String[] tempVideoInfo = zxChat.videoInfo.split(";");
							// This branch needs at least four fields: index 1 is the duration and
							// indexes 2 and 3 are the coordinates checked below, so "a;5;-1;30"
							// hides the description.
							if (tempVideoInfo.length > 3) {
								int videoTimes = 0;
								try {
									videoTimes = Integer.valueOf(tempVideoInfo[1]);
								} catch (Exception e) {
								}
								if (videoTimes >= 10) {
									// 小于10，显示为00:01到00:09，大于10，显示为00:10。
									holer.tv_video_time.setText("00:" + videoTimes);
								} else if (+videoTimes >= 0) {
									holer.tv_video_time.setText("00:0" + videoTimes);
								} else {
									holer.tv_video_time.setText("");
								}
								// 没有有效经纬度时隐藏位置信息
								if (ZxChatStringUtils.isNullOrEmpty(tempVideoInfo[3]) || ZxChatStringUtils.isNullOrEmpty(tempVideoInfo[2])
										|| !(Double.valueOf(tempVideoInfo[3]) >= 0) || !(Double.valueOf(tempVideoInfo[2]) >= 0)) {
									holer.tv_video_desrinfo.setVisibility(View.GONE);
								}
							}
						}
					}
				} else if (!ZxChatStringUtils.isNullOrEmpty(zxChat.message)) {
					// 下载
					zxChat.dataname = "Loading";
					// The target is a new file name from createVideoFile in the cache video
					// directory; zxChat.message is passed as the download source.
					String strpath = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
					new FilePostDown(backData, holer.ll_chat_video_pb, viewHolder, zxChat).execute(new String[] { zxChat.message, strpath });
				}
			} else {
				// Without an SD card, a message that is not downloading gets neither a thumbnail
				// nor a download, only this toast.
				ZxChatUtils.showToast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}

	/**
	 * Both constructors keep the context because setImage needs it for system services and the
	 * database.
	 */
	public MM_VideoImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

}
