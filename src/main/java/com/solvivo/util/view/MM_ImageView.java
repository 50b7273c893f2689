/*
 * Renders one chat message's picture into this ImageView and drives its transfer. For the user's
 * own messages it decodes the local file. When that message has no falg yet, it marks it "100" in
 * ChatDbManager and uploads it with FilePostUpload. For received messages it decodes the cached
 * file. If no file is recorded, it assigns a new cache path and downloads chat.message there with
 * FilePostDown. obj must be the chat adapter's ViewHolder, whose ll_chat_img_pb progress view is
 * shown during transfers and passed to the task with backData.
 */
package com.solvivo.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.travel.ChatActivity;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.travel.chatManager.tools.ChatFileCacheManager;
import com.solvivo.travel.net.Apn;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.UtilsVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 重写 个性化imageview类
 * 
 */
public class MM_ImageView extends ImageView {

	private Context mContext;
	private final String TAGS = "MM_ImageView";
	private ChatDbManager chatDbManager;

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

	/**
	 * 聊天底层 传值专用set
	 * 
	 * @param chat
	 */
	public void setImage(Chat chat, boolean falg, Object obj,
			FileBackDataI backData) {
		// Any other obj type causes a ClassCastException. The progress view starts hidden on every
		// bind.
		ChatActivity.ChatMsgViewAdapter.ViewHolder tag = (ChatActivity.ChatMsgViewAdapter.ViewHolder) obj;
		tag.ll_chat_img_pb.setVisibility(View.GONE);
		if (falg) { // 自己发送的图片
			// 先从本地 取图片 根据取决于是什么 进行 后续动作
			if (!Common.isNullOrEmpty(chat.dataname)) {
				File mFile = new File(chat.dataname);
				// Files under 10 bytes are deleted instead of shown.
				if (mFile.exists() && mFile.length() >= 10) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(mFile);
						Bitmap mBitmap = BitmapFactory
								.decodeStream(fis);
						setImageBitmap(mBitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// 依照flag 来判断
					if (!Common.isNullOrEmpty(chat.falg)) {
						if (!"0".equals(chat.falg) && !"100".equals(chat.falg)) {
							tag.ll_chat_img_pb.setVisibility(View.GONE);
						}
					}else{
						tag.ll_chat_img_pb.setVisibility(View.VISIBLE);
						UtilLog.e(TAGS, "正在通过httppost发送图片");
						// Setting "100" before the upload, in memory and in the database, means a
						// later bind of this Chat finds a non-empty falg and does not upload
						// again.
						chat.falg="100";
						if (chatDbManager == null) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						FilePostUpload task = new FilePostUpload(backData,
								Apn.getHeadsNoZip(), tag.ll_chat_img_pb, obj);
						// Posts the local file path to the ChatPhoto endpoint under
						// UtilLog.UPLOAD_URL.
						String[] sendParams = { UtilLog.UPLOAD_URL + "ChatPhoto", chat.dataname};
						task.execute(sendParams);
					}
				} else {
					mFile.delete();
				}
			}
		} else { // 朋友发送的图片
			// 先从本地 取图片 根据取决于是什么 进行 后续动作
			if (UtilsVar.hasSDcard) {
				if (!Common.isNullOrEmpty(chat.dataname)) { // 这里是图片的原地址
					tag.ll_chat_img_pb.setVisibility(View.GONE);
					// A dataname of "fail" skips decoding, so the view keeps whatever image it
					// already had.
					if (!"fail".equals(chat.dataname)) {
						Bitmap mBitmap = BitmapFactory
								.decodeFile(chat.dataname);
						setImageBitmap(mBitmap);
					}
				} else { // 有可能是本地的 还没完成下载，或接受发生错误
					if (!Common.isNullOrEmpty(chat.message)) {
						// The new cache path is stored on chat before downloading, so the download
						// writes there and a later bind decodes from it.
						chat.dataname = ChatFileCacheManager.getInstance()
								.getSmallImgPath()
								+ File.separator
								+ ChatFileCacheManager.getInstance()
										.createImgFile();
						tag.ll_chat_img_pb.setVisibility(View.VISIBLE);
						FilePostDown down = new FilePostDown(backData,
								tag.ll_chat_img_pb, obj);
						down.execute(chat.message, chat.dataname);
					} else {
						UtilLog.e("chatdev", "接收图片url为空");
					}
				}
			} else {
				// Without an SD card, received images are neither shown nor downloaded; only a
				// toast appears.
				Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}
}
