/*
 * Draws the picture of one chat message into this view and starts its upload or download when one
 * is needed. setImage takes the message, whether it was received, the row's view holder and a
 * transfer callback. For a sent message it decodes the local file and, while falg is "0", sets it
 * to "100" in memory and in the database and uploads the file. For a received message it shows the
 * cached file, shows a placeholder for "fail", or picks a new cache path and downloads into it.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MM_ImageView extends ImageView {
	private Context mContext;
	/**
	 * Fetched from the application on the first upload and reused for later calls.
	 */
	private ChatDbManager chatDbManager;
	private final String TAGS = "MM_ImageView";

	public MM_ImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public void setImage(Chat chat, boolean isComMsg,
			final Object obj, FileBackDataI backData) {
		// The caller must pass the row's ViewHolder; any other object fails this cast.
		ChatActivity.ChatMsgViewAdapter.ViewHolder holder = (ChatActivity.ChatMsgViewAdapter.ViewHolder) obj;
		// Hidden first so a recycled row does not keep the spinner of an earlier message; only a
		// transfer started below turns it back on.
		holder.ll_chat_img_pb.setVisibility(View.GONE);

		if (!isComMsg) {
			// 首先判断本地文件是否有效，无效则删除文件，否则显示并按需上传
			if (!Common.isNullOrEmpty(chat.dataname)) {
				File imgFile = new File(chat.dataname);
				// Files shorter than 10 bytes are neither shown nor uploaded.
				if (imgFile.exists() && imgFile.length() >= 10) {
					try {
						FileInputStream fis = new FileInputStream(imgFile);
						try {
							Bitmap tmpBmp = BitmapFactory
									.decodeStream(fis);
							setImageBitmap(tmpBmp);
						} finally {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The flag is changed before the upload starts, so a later bind of the same
					// message no longer sees "0" and does not post the file a second time.
					if ("0".equals(chat.falg)) {
						holder.ll_chat_img_pb.setVisibility(View.VISIBLE);
						UtilLog.e(TAGS, "正在通过httppost发送图片");
						// 需更新本地数据库发送传输标志位
						chat.falg = "100";
						if (chatDbManager == null) {
							chatDbManager = TravelApplication.getSelf()
									.getChatDbManager();
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						FilePostUpload filePostUp = new FilePostUpload(
								backData, Apn.getHeadsNoZip(),
								holder.ll_chat_img_pb, obj);
						filePostUp.execute(System.getProperty("travel.server", "http://app.example") + "/http/ChatPhoto",
								chat.dataname);
					} else {
						holder.ll_chat_img_pb.setVisibility(View.GONE);
					}

				} else {
					// 如果本地文件不存在，需进行本地删除
					imgFile.delete();
				}
			}
		} else {
			if (Utils.checkSDCardPresent()) { // 如果SD卡存在
				if (!Common.isNullOrEmpty(chat.dataname)) {
					holder.ll_chat_img_pb.setVisibility(View.GONE);
					// A stored name of "fail" shows the placeholder drawable instead of decoding a
					// file.
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.a_image_loding);
					} else {
						Bitmap tmpImageBmp = BitmapFactory
								.decodeFile(chat.dataname);
						setImageBitmap(tmpImageBmp);
					}
				} else if (!Common.isNullOrEmpty(chat.message)) {
					// The path is stored on the message before downloading, so the next bind finds
					// a non-empty name and decodes the file.
					chat.dataname = ChatFileCacheManager.getInstance()
							.getSmallImgPath()
							+ File.separator
							+ ChatFileCacheManager.getInstance()
									.createImgFile();
					holder.ll_chat_img_pb.setVisibility(View.VISIBLE);
					FilePostDown filepostdown = new FilePostDown(backData,
							holder.ll_chat_img_pb, obj);
					// Only the text before the first ';' of message is passed as the download
					// source, e.g. "a;b" gives "a".
					filepostdown.execute(chat.message.split(";")[0],
							chat.dataname);
				} else {
					UtilLog.e(TAGS, "接收图片url为空");
				}
			} else {
				Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}
}
