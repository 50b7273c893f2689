/*
 * Shows a video message in a chat row as a thumbnail with a duration label, and for received
 * videos a distance label, and starts the video's upload or download when needed. For a sent
 * message setImage resolves the local path and draws a thumbnail, then uploads the file once while
 * falg is "0", switching it to "100" in memory and in the database. For a received message it
 * draws the thumbnail of the cached file, shows a placeholder for "fail", or reserves a cache path
 * and downloads into it. The ';'-separated fields of videoInfo feed both labels.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.ChatActivity;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.Distance;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.Utils;

import java.io.File;

public class MM_VideoImageView extends ImageView {
	private Context mContext;
	/**
	 * Fetched from the application on the first upload and reused for later calls.
	 */
	private ChatDbManager chatDbManager;
	private final String TAGS = "MM_VideoImageView";

	public MM_VideoImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MM_VideoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public void setImage(Chat chat, boolean isComMsg,
			final Object object, FileBackDataI backData) {
		// The caller must pass the row's ViewHolder; any other object fails this cast.
		ChatActivity.ChatMsgViewAdapter.ViewHolder holder = (ChatActivity.ChatMsgViewAdapter.ViewHolder) object;
		holder.ll_chat_video_pb.setVisibility(View.GONE);
		if (!isComMsg) {
			// Sent videos never show the distance label.
			holder.tv_video_desrinfo.setVisibility(View.GONE);
			final String videoPath;
			// A dataname containing a separator is used as a full path; a bare name such as
			// "clip.mp4" resolves to the cache video directory, a separator, then "clip.mp4".
			if (chat.dataname.contains(File.separator)) {
				videoPath = chat.dataname;
			}else {
				videoPath = ChatFileCacheManager.getInstance()
					.getVideoPath() + File.separator + chat.dataname;
			}
			File imgFile = new File(videoPath);
			if (!imgFile.exists()) {
				// 如果本地文件不存在，需进行本地删除
				imgFile.delete();
			} else {
				// If this returns null, the frame is neither drawn nor uploaded on this bind.
				Bitmap tmpVideoImage = ThumbnailUtils.createVideoThumbnail(
						videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				if (!Common.isNullOrEmpty(chat.videoInfo)) {
					if (chat.videoInfo.contains(";")) {
						String[] tempVideoInfo = chat.videoInfo.split(";");
						// A sent message needs only two fields for the duration.
						if (tempVideoInfo.length>1) {
							// The second field is read as seconds and padded to two digits: 7
							// becomes "00:07", 42 becomes "00:42".
							int videoTime = Integer.valueOf(tempVideoInfo[1]);
							if (videoTime>=10) {
								holder.tv_video_time.setText("00:"+videoTime);
							}else {
								holder.tv_video_time.setText("00:0"+videoTime);
							}
						}
					}
				}
				if (tmpVideoImage == null) {
					UtilLog.e(TAGS, "视频捕获缩略图失败！");
				} else {
					setImageBitmap(tmpVideoImage);
					// The flag is changed before the upload starts, so a later bind no longer sees
					// "0" and does not post the video again.
					if ("0".equals(chat.falg)) {
						holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
						UtilLog.e(TAGS, "正在通过httppost发送视频");
						// 需更新本地数据库发送传输标志位
						chat.falg = "100";
						if (chatDbManager == null) {
							chatDbManager = TravelApplication.getSelf()
									.getChatDbManager();
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
						FilePostUpload filePostUp = new FilePostUpload(
								backData, Apn.getHeadsNoZip(),
								holder.ll_chat_video_pb,object);
						filePostUp.execute(System.getProperty("travel.server", "http://app.example") + "/http/ChatVideo",
								videoPath);
					} else {
						holder.ll_chat_video_pb.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (Utils.checkSDCardPresent()) { // 如果SD卡存在
				if (!Common.isNullOrEmpty(chat.dataname)) {
					holder.ll_chat_video_pb.setVisibility(View.GONE);
					// A "fail" name shows the placeholder and hides the container that holds the
					// duration label.
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.a_image_loding);
						((View) holder.tv_video_time.getParent()).setVisibility(View.GONE);
					} else {
						((View) holder.tv_video_time.getParent()).setVisibility(View.VISIBLE);
						Bitmap tmpImageBmp = ThumbnailUtils
								.createVideoThumbnail(chat.dataname,
										MediaStore.Images.Thumbnails.MINI_KIND);
						setImageBitmap(tmpImageBmp);
						if (!Common.isNullOrEmpty(chat.videoInfo)) {
							if (chat.videoInfo.contains(";")) {
								String[] tempVideoInfo = chat.videoInfo.split(";");
								// A received message needs at least four fields: index 1 for the
								// duration, and indexes 3 and 2, both non-empty and non-negative
								// numbers, passed in that order to Distance.distance for the
								// description label.
								if (tempVideoInfo.length>3) {
									int videoTime = Integer.valueOf(tempVideoInfo[1]);
									if (videoTime>=10) {
										holder.tv_video_time.setText("00:"+videoTime);
									}else {
										holder.tv_video_time.setText("00:0"+videoTime);
									}
									if (!Common.isNullOrEmpty(tempVideoInfo[3])&&!Common.isNullOrEmpty(tempVideoInfo[2])&&Double.valueOf(tempVideoInfo[3])>=0&&Double.valueOf(tempVideoInfo[2])>=0) {
										holder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
										holder.tv_video_desrinfo.setVisibility(View.VISIBLE);
									}else {
										// Hidden otherwise so a recycled row does not show the
										// distance of an earlier message.
										holder.tv_video_desrinfo.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				} else if (!Common.isNullOrEmpty(chat.message)) {
					// The reserved path is stored on the message before downloading, so the next
					// bind takes the thumbnail branch.
					chat.dataname = ChatFileCacheManager.getInstance()
							.getVideoPath()
							+ File.separator
							+ ChatFileCacheManager.getInstance()
									.createVideoFile();
					FilePostDown filepostdown = new FilePostDown(backData,
							holder.ll_chat_video_pb, object);
					// The whole message string is passed as the download source, without
					// splitting.
					filepostdown.execute(chat.message, chat.dataname);
				} else {
					UtilLog.e(TAGS, "接收视频url为空");
				}
			} else {
				// Without external storage a received video draws nothing on this bind; the user
				// only gets this toast.
				Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}
}
