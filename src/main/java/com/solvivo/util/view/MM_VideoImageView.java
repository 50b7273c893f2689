/*
 * Shows a chat message's video thumbnail and, depending on the message's state, starts uploading
 * the sender's video or downloading a received one. Both setImage variants take the row's view
 * holder, resolve the video path, render the thumbnail, the duration text and the distance line.
 * Before a transfer starts they write "100" into the message's falg column, so a later rebind does
 * not start it again. The IBackUrl variant runs its own UploadVideoTask or DownFileTask, which
 * read the callback, views and video info stored on this view and report back through IBackUrl.
 * The FileBackDataI variant hands the transfer to FilePostUpload or FilePostDown instead.
 */
package com.solvivo.util.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.travel.ChatActivity;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.travel.chatManager.tools.ChatFileCacheManager;
import com.solvivo.travel.net.Apn;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.Distance;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.UtilsVar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 聊天中显示视频缩略图的控件
 *
 */
public class MM_VideoImageView extends ImageView {

	/**
	 * Created on the first transfer that has to persist the falg column, then reused for later
	 * bindings of this view.
	 */
	private ChatDbManager chatDbManager;
	private final String TAGS = "MM_VideoImageView";
	/**
	 * Only UploadVideoTask posts here; the FileBackDataI variant builds its target from
	 * UtilLog.UPLOAD_URL instead.
	 */
	private static final String UPLOAD_URL = "http://chat.example/http/ChatVideo";// 聊天中视频上传地址
	/**
	 * Callback from the latest IBackUrl bind; each task copies it when created, so a later rebind
	 * does not redirect an earlier task's result.
	 */
	private IBackUrl mbackUrl;
	private Context mContext;
	/**
	 * Set from the view holder in the IBackUrl variant of setImage; DownFileTask writes the
	 * duration and distance into them after the download.
	 */
	private TextView mTv_video_desrinfo, mTv_video_time;// 播放时间
	private View mll_chat_video_pb;// 进度显示层View
	/**
	 * Copy of the bound message's videoInfo, which DownFileTask parses after the download because
	 * the Chat object itself is not kept.
	 */
	private String mVideoInfo;
	/**
	 * Set on every bind; tasks compare the id they captured against it to tell whether this
	 * recycled view still shows their message.
	 */
	private long mBoundId;// 当前绑定消息的_id

	//接收后台的httppost的返回来的url值的接口
	public interface IBackUrl {
		/**
		 * serverResponse is the upload response body or null for uploads, and the saved file path
		 * or "fail" for downloads; isAsnycTask is true for uploads and false for downloads.
		 */
		void onBackRecult(String serverResponse, boolean isAsnycTask);
	}

	public MM_VideoImageView(Context context) {
		super(context);
		mContext = context;
	}

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 用于接收视频链接，文件地址
	 */
	public void setImage(final Chat chat, final boolean isComMsg, final Object object,
			final FileBackDataI backData) {
		// The Object must be the chat adapter's ViewHolder; any other type throws
		// ClassCastException here.
		ChatActivity.ChatMsgViewAdapter.ViewHolder viewHolder = (ChatActivity.ChatMsgViewAdapter.ViewHolder) object;
		mBoundId = chat._id;
		viewHolder.ll_chat_video_pb.setVisibility(View.GONE);// 进度显示层隐藏
		if (isComMsg) {
			//我发送
			viewHolder.tv_video_desrinfo.setVisibility(View.GONE);
			String filePath = "";
			// A dataname containing the separator is used as a full path; otherwise it is a bare
			// name under the video cache directory, e.g. "a.mp4" becomes getVideoPath() +
			// "/a.mp4".
			if (chat.dataname.contains(File.separator)) {
				filePath = chat.dataname;
			} else {
				filePath = ChatFileCacheManager.getInstance().getVideoPath()
						+ File.separator + chat.dataname;
			}
			
			File tempFile = new File(filePath);
			if (tempFile.exists()) {// 视频都存在时，才发送
				Bitmap photoBmp = ThumbnailUtils.createVideoThumbnail(filePath,
						Thumbnails.MINI_KIND);
				
				//视频播放时间
				if(!Common.isNullOrEmpty(chat.videoInfo)&&chat.videoInfo.contains(";")){
					// videoInfo is split on ";" and field 1 is an integer duration shown after a
					// fixed "00:" prefix: 7 gives "00:07", 42 gives "00:42". A non-numeric field
					// throws NumberFormatException.
					String[] tempVideoInfo=chat.videoInfo.split(";");
					if(tempVideoInfo.length>1){
						int videoTime = Integer.valueOf(tempVideoInfo[1]);
						if (videoTime>=10) {
							viewHolder.tv_video_time.setText("00:"+videoTime);
						}else {
							viewHolder.tv_video_time.setText("00:0"+videoTime);
						}
					}
				}
				// Without a thumbnail no upload starts either, so falg stays unchanged and the
				// next bind tries again.
				if (photoBmp == null) {
					UtilLog.e(TAGS, "视频捕获缩略图失败！");
				}else {
					setImageBitmap(photoBmp);
					// A non-empty falg means the upload was already started or finished; "0" and
					// "100" leave the progress layer hidden as set above, and any other value
					// hides it again.
					if (!Common.isNullOrEmpty(chat.falg))
					{
						if("0".equals(chat.falg) || "100".equals(chat.falg))
						{
							
						}
						else
						{
							viewHolder.ll_chat_video_pb.setVisibility(View.GONE);
						}
					}
					else{
						viewHolder.ll_chat_video_pb.setVisibility(View.VISIBLE);// 正在通过httppost发送视频
						UtilLog.e(TAGS, "正在通过httppost发送视频");
						// Marking "100" in memory and in the database before FilePostUpload starts
						// means a rebind during the upload takes the branch above and does not
						// send the file twice.
						chat.falg = "100";//将该视频标记为正在发送
						if (chatDbManager == null) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						
						viewHolder.ll_chat_video_pb.setVisibility(View.VISIBLE);// 进度显示层显示出来
						// FilePostUpload gets the progress layer and the view holder and reports
						// through backData.
						new FilePostUpload(backData, Apn.getHeadsNoZip(),viewHolder.ll_chat_video_pb,object).execute(UtilLog.UPLOAD_URL
								+ "ChatVideo", filePath);
					}
				}
			} else {
				tempFile.delete();
			}
		} else {// 接收别人视频
			// Received videos are handled only when UtilsVar.hasSDcard is set; otherwise the user
			// gets a toast and nothing loads.
			if(UtilsVar.hasSDcard){
				if(!Common.isNullOrEmpty(chat.dataname)){
					viewHolder.ll_chat_video_pb.setVisibility(View.GONE);
					// "fail" is the marker DownFileTask reports for a failed download; such a
					// message hides the duration row instead of loading a thumbnail.
					if ("fail".equals(chat.dataname)) {
						((View) viewHolder.tv_video_time.getParent())
								.setVisibility(View.GONE);
					} else {
						((View) viewHolder.tv_video_time.getParent())
								.setVisibility(View.VISIBLE);
						Bitmap photoBmp = ThumbnailUtils.createVideoThumbnail(
								chat.dataname, Thumbnails.MINI_KIND);
						setImageBitmap(photoBmp);
						//视频播放时间
						if(!Common.isNullOrEmpty(chat.videoInfo)&&chat.videoInfo.contains(";")){
							String[] tempVideoInfo=chat.videoInfo.split(";");
							// Received videoInfo needs at least four fields: field 1 is the
							// duration, and fields 3 and 2 are passed to Distance.distance in that
							// order.
							if(tempVideoInfo.length>3){
								int videoTime = Integer.valueOf(tempVideoInfo[1]);
								if (videoTime>=10) {
									viewHolder.tv_video_time.setText("00:"+videoTime);
								}else {
									viewHolder.tv_video_time.setText("00:0"+videoTime);
								}
								
								// The distance line shows only when both fields are non-empty and
								// parse to non-negative numbers; otherwise it is hidden.
								if(!Common.isNullOrEmpty(tempVideoInfo[3])&&!Common.isNullOrEmpty(tempVideoInfo[2])&&Double.valueOf(tempVideoInfo[3])>=0&&Double.valueOf(tempVideoInfo[2])>=0){
									viewHolder.tv_video_desrinfo.setText(Distance.distance(tempVideoInfo[3], tempVideoInfo[2]));
									viewHolder.tv_video_desrinfo.setVisibility(View.VISIBLE);
								}else {
									viewHolder.tv_video_desrinfo.setVisibility(View.GONE);
								}
							}
						}
					}
				}else if(!Common.isNullOrEmpty(chat.message)){
					//说明，此时，存在url,可以下载
					chat.dataname = ChatFileCacheManager.getInstance().getVideoPath()+File.separator+ChatFileCacheManager.getInstance().createVideoFile();
					new FilePostDown(backData, viewHolder.ll_chat_video_pb,object).execute(chat.message,chat.dataname);
				}else {
					UtilLog.e("chatdev", "接收视频url为空");
				}
			}else {
				Common.createCustomToast(mContext, "手机无SD卡,该功能无法使用");
			}
		}

	}
	/**
	 * 该方法为之前接收到图片地址后，进行下载的提示方法例如在适配器中进行设置
	 */
	public void setImage(final Chat chat, final boolean isComMsg,
			final Object object, final IBackUrl backUrl) {
		// A task keeps the callback and message id it started with, and updates these views only
		// while this view is still bound to that message.
		mbackUrl = backUrl;
		mBoundId = chat._id;
		ChatActivity.ChatMsgViewAdapter.ViewHolder viewHolder = (ChatActivity.ChatMsgViewAdapter.ViewHolder) object;
		// These fields outlive this call, because the tasks use them after the transfer ends, so
		// they must be set before either task is created.
		mll_chat_video_pb=viewHolder.ll_chat_video_pb;
		mTv_video_time=viewHolder.tv_video_time;
		mTv_video_desrinfo=viewHolder.tv_video_desrinfo;
		mVideoInfo=chat.videoInfo ;
		viewHolder.ll_chat_video_pb.setVisibility(View.GONE);
		if (isComMsg) {
			//我发送
			viewHolder.tv_video_desrinfo.setVisibility(View.GONE);
			String filePath = "";
			if (chat.dataname.contains(File.separator)) {
				filePath = chat.dataname;
			} else {
				filePath = ChatFileCacheManager.getInstance().getVideoPath()
						+ File.separator + chat.dataname;
			}
			
			File tempFile = new File(filePath);
			if (tempFile.exists()) {// 视频都存在时，才发送
				Bitmap photoBmp = ThumbnailUtils.createVideoThumbnail(filePath,
						Thumbnails.MINI_KIND);
				//视频播放时间
				if(!Common.isNullOrEmpty(chat.videoInfo)&&chat.videoInfo.contains(";")){
					String[] tempVideoInfo=chat.videoInfo.split(";");
					// Only videoInfo with more than three fields updates the duration here; a
					// shorter one leaves the text as it was.
					if(tempVideoInfo.length>3){
						int videoTime = Integer.valueOf(tempVideoInfo[1]);
						if (videoTime>=10) {
							viewHolder.tv_video_time.setText("00:"+videoTime);
						}else {
							viewHolder.tv_video_time.setText("00:0"+videoTime);
						}
					}
				}
				if (photoBmp == null) {
					UtilLog.e(TAGS, "视频捕获缩略图失败！");
				}else {
					setImageBitmap(photoBmp);
					if (!Common.isNullOrEmpty(chat.falg))
					{
						if("0".equals(chat.falg) || "100".equals(chat.falg))
						{
							
						}
						else
						{
							mll_chat_video_pb.setVisibility(View.GONE);
						}
					}
					else{
						UtilLog.e(TAGS, "正在通过httppost发送图片");
						// Persisting "100" before UploadVideoTask starts keeps a rebind during the
						// upload from sending the file again.
						chat.falg = "100";//将该视频标记为正在发送
						if (chatDbManager == null) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						
						viewHolder.ll_chat_video_pb.setVisibility(View.VISIBLE);// 进度显示层显示出来
							new UploadVideoTask(filePath)
									.execute(UPLOAD_URL);
					}
				}
			} else {//视频不存在
				tempFile.delete();
			}
			
			
		} else {//接收别人的
			if(!Common.isNullOrEmpty(chat.dataname)){
				//该视频已经下载成功了，就看看能否播放
				
				viewHolder.ll_chat_video_pb.setVisibility(View.GONE);
				if ("fail".equals(chat.dataname)) {
					// For "fail", the distance, the duration and the duration's parent row are all
					// hidden.
					mTv_video_desrinfo.setVisibility(View.GONE);
					mTv_video_time.setVisibility(View.GONE);
					((View) mTv_video_time.getParent())
							.setVisibility(View.GONE);
				} else {
					// Made visible again because this recycled view may have hidden it for an
					// earlier "fail" message.
					mTv_video_time.setVisibility(View.VISIBLE);
					((View) mTv_video_time.getParent())
							.setVisibility(View.VISIBLE);
					Bitmap photoBmp = ThumbnailUtils.createVideoThumbnail(
							chat.dataname, Thumbnails.MINI_KIND);
					setImageBitmap(photoBmp);
					// 视频播放时间
					if (!Common.isNullOrEmpty(chat.videoInfo)
							&& chat.videoInfo.contains(";")) {
						String[] tempVideoInfo = chat.videoInfo.split(";");
						if (tempVideoInfo.length > 3) {
							int videoTime = Integer.valueOf(tempVideoInfo[1]);
							if (videoTime >= 10) {
								mTv_video_time.setText("00:" + videoTime);
							} else {
								mTv_video_time.setText("00:0" + videoTime);
							}

							if (!Common.isNullOrEmpty(tempVideoInfo[3])
									&& !Common.isNullOrEmpty(tempVideoInfo[2])
									&& Double.valueOf(tempVideoInfo[3]) >= 0
									&& Double.valueOf(tempVideoInfo[2]) >= 0) {
								mTv_video_desrinfo.setText(Distance.distance(
										tempVideoInfo[3], tempVideoInfo[2]));
								mTv_video_desrinfo.setVisibility(View.VISIBLE);
							} else {
								mTv_video_desrinfo.setVisibility(View.GONE);
							}
						}
					}
				}
			}else if(!Common.isNullOrEmpty(chat.message)){
				// The progress layer shows whenever a URL exists but no file does, including
				// rebinds while an earlier download is still running.
				mll_chat_video_pb.setVisibility(View.VISIBLE);
				// Only an empty falg starts a download; it is set to "100" and persisted first, so
				// a rebind does not start a second DownFileTask for the same message.
				if(Common.isNullOrEmpty(chat.falg)){//此时未标记为下载过
					chat.falg = "100";
					if (chatDbManager == null) {
						chatDbManager = new ChatDbManager(mContext);
					}
					chatDbManager.updateColum(chat._id, "falg", chat.falg);
					//说明，此时，存在url,可以下载
					new DownFileTask().execute(chat.message);
				}
			}else {
				UtilLog.e("chatdev", "接收视频url为空");
			}
		}

	}

	/**
	 * 视频的上传(后台线程)
	 * 
	 */
	protected class UploadVideoTask extends AsyncTask<String, Integer, String> {
		String filePath;
		TextView tv_updown_currentnum, tv_video_updown_optionname;
		/**
		 * Field initializers run when the task is constructed, capturing the message id and
		 * callback current at that moment.
		 */
		long boundId = mBoundId;
		IBackUrl backUrl = mbackUrl;

		public UploadVideoTask(String filePath) {
			this.filePath = filePath;
		}

		@Override
		protected String doInBackground(String... urls) {
			// A new client for each upload; its connection manager is shut down in finally whether
			// the post succeeds or throws.
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			String serverResponse = null;
			// The connection must open within 20 seconds, and a read may wait up to 60 seconds for
			// data.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置超时，超过20秒就连接断开
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 60000);
			// The URL passed to execute is not read; the post always goes to UPLOAD_URL.
			HttpPost httpPost = new HttpPost(UPLOAD_URL);
			httpPost.setHeader("ContentType", "multipart/form-data");
			httpPost.setHeader("enctype", "multipart/form-data");
			// Each Apn header value is URL-encoded as UTF-8 before it is added, so "a b" is sent
			// as "a+b"; empty values are sent unchanged.
			for (Map.Entry<String, String> entry : Apn.getHeads().entrySet()) {
				// 进行URLEncoder编码
				String encodeValue = entry.getValue();
				if (!Common.isNullOrEmpty(encodeValue)) {
					try {
						encodeValue = URLEncoder.encode(encodeValue, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				httpPost.addHeader(entry.getKey(), encodeValue);
			}
			
			// 去掉Accept-Encoding头
			httpPost.removeHeaders("Accept-Encoding");
			UtilLog.e(TAGS, "UPLOAD_URL=" + UPLOAD_URL);
			try {
				MultipartEntity multipartContent = new MultipartEntity();
				File fileName = new File(filePath);
				ContentBody fileBody = null;
				if (fileName.exists()) {
					fileBody = new FileBody(fileName);// 添加文件
				}else {
					fileName.delete();
				}
				// The video is sent in the multipart part named "data".
				multipartContent.addPart("data",fileBody);// 添加文件
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				UtilLog.e("ChatRecordVideoActivity", "服务器返回码="
						+ response.getStatusLine().getStatusCode());
				// 服务器返回码=200
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					serverResponse = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				UtilLog.e(TAGS, "视频上传出现异常，错误为=" + e.toString());
				serverResponse = null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return serverResponse;
		}

		@Override
		protected void onPostExecute(String s) {
			// The progress layer is hidden only if this view still shows the uploaded message; the
			// callback below runs either way.
			if (boundId == mBoundId)
				mll_chat_video_pb.setVisibility(View.GONE);// 隐藏进度显示层
			backUrl.onBackRecult(s,true);
			UtilLog.e(TAGS, "视频的上传地址为：" + s);
			super.onPostExecute(s);
		}
	}
	private class DownFileTask extends AsyncTask<String, Integer, String>{
		long boundId = mBoundId;
		IBackUrl backUrl = mbackUrl;
		/**
		 * s[0]表示文件下载链接
		 */
		@Override
		protected String doInBackground(String... s) {
			// Each download gets a new file name from createVideoFile under the video cache
			// directory; an empty path ends the task with null.
			String tempSavePath = ChatFileCacheManager.getInstance().getVideoPath()
					+ File.separator + ChatFileCacheManager.getInstance().createVideoFile();
			if (Common.isNullOrEmpty(tempSavePath)) {
				return null;
			}
			File myFile = null;
			FileOutputStream outStream = null;
			InputStream iStream = null;
			HttpURLConnection tempConn = null;
			try {
				myFile = new File(tempSavePath);
				outStream = new FileOutputStream(myFile);
				// 获得视频url相关字符串
				URL url = new URL(s[0]);
				tempConn = (HttpURLConnection) url
						.openConnection();
				tempConn.setDoInput(true);
				tempConn.setUseCaches(false);
				tempConn.setConnectTimeout(8 * 1000);
				tempConn.setReadTimeout(30 * 1000);
				// An error status makes getInputStream throw, which lands in the catch block that
				// deletes the file and returns null.
				iStream = tempConn.getInputStream();
				if (tempConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The whole body is buffered in memory and written to the file in one call
					// after the stream ends.
					ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
					byte[] tempbuff = new byte[1024];
					int currentLength =0;
					int len;
					while ((len = iStream.read(tempbuff)) != -1) {
						tempBuffer.write(tempbuff, 0, len);
						currentLength += len;
					}
					outStream.write(tempBuffer.toByteArray());
					tempBuffer.close();
					iStream.close();
					outStream.close();
					// A body of 10 bytes or fewer counts as a failed download: the file is deleted
					// and null is returned.
					if (currentLength <= 10) {
						myFile.delete();
						tempSavePath = null;
					}
				} else {
					if (myFile != null && myFile.exists()) {
						myFile.delete();
					}
					tempSavePath = null;
				}
			} catch (Exception e) {
				if (myFile != null && myFile.exists()) {
					myFile.delete();
				}
				UtilLog.e("chatdev", "DownFileTask~~发生异常"+e.toString());
				tempSavePath = null;
			} finally {
				// Covers the exception paths; on success the streams are already closed, and
				// closing them again has no effect.
				try {
					if (outStream != null)
						outStream.close();
					if (iStream != null)
						iStream.close();
				} catch (Exception e) {
				}
				if (tempConn != null)
					tempConn.disconnect();
			}

			return tempSavePath;
			
			
		}

		@Override
		protected void onPostExecute(String result) {
			//result是存放的地址
			boolean bound = boundId == mBoundId;
			if (bound)
				mll_chat_video_pb.setVisibility(View.GONE);
			String videoFilePath="";
			if(!Common.isNullOrEmpty(result)){
				// result已是完整路径时直接使用
				videoFilePath = result.contains(File.separator) ? result
						: ChatFileCacheManager.getInstance().getVideoPath()+File.separator+result;
				// ***********为了满足系统相册能扫描到该视频文件************//
				if(!Common.isNullOrEmpty(videoFilePath)){
					UtilLog.e("ChatRecordVideoActivity", "开始扫描视频文件");
					// 插入媒体库使用广播刷新相册
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
					File file = new File(videoFilePath);
					if(file.exists()){
						Uri contentUri = Uri.fromFile(file);  
						mediaScanIntent.setData(contentUri);
					}else {
						file.delete();
					}
					mContext.sendBroadcast(mediaScanIntent);
				}
				//*****************************************************//
				Bitmap photoBmp = ThumbnailUtils.createVideoThumbnail(
						videoFilePath, Thumbnails.MINI_KIND);
				if(photoBmp != null && bound){
					setImageBitmap(photoBmp);
				}
				// 视频播放时间
				if (bound && !Common.isNullOrEmpty(mVideoInfo)
						&& mVideoInfo.contains(";")) {
					// Parses the videoInfo stored at bind time with the same field rules as
					// setImage.
					String[] tempVideoInfo = mVideoInfo.split(";");
					if (tempVideoInfo.length > 3) {
						int videoTime = Integer.valueOf(tempVideoInfo[1]);
						if (videoTime >= 10) {
							mTv_video_time.setText("00:" + videoTime);
						} else {
							mTv_video_time.setText("00:0" + videoTime);
						}
						
						if (!Common.isNullOrEmpty(tempVideoInfo[3])
								&& !Common.isNullOrEmpty(tempVideoInfo[2])
								&& Double.valueOf(tempVideoInfo[3]) >= 0
								&& Double.valueOf(tempVideoInfo[2]) >= 0) {
							mTv_video_desrinfo.setText(Distance.distance(
									tempVideoInfo[3], tempVideoInfo[2]));
						} else {
							mTv_video_desrinfo.setVisibility(View.GONE);
						}
					}
				}
			}else {
				// 下载失败时把时间和距离都隐藏，并把文件置为fail
				if (bound)
					((View)mTv_video_desrinfo.getParent()).setVisibility(View.GONE);
				// The callback gets "fail" instead of null, the same marker setImage checks in
				// chat.dataname.
				result = "fail";
			}
			// Runs whether or not the view is still bound, with isAsnycTask false.
			backUrl.onBackRecult(result, false);
			super.onPostExecute(result);
		}
		
	}
}
