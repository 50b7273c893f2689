/*
 * Uploads one local file as a multipart POST on a background thread and reports the response body
 * to a FileBackDataI callback. execute normally takes the target URL and then the file path. When
 * the kind constructor has already fixed the URL, only the second argument, the path, is used. An
 * optional progress view is shown before the request and hidden after it. An optional object is
 * handed back unchanged with the result so the caller can tell uploads apart.
 */
package com.solvivo.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.travel.util.UtilLog;
import com.solvivo.interfaces.FileBackDataI;
import com.calderel.zxchat.comment.ChatConstants;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 图片POST方式上传
 */
public class FilePostUpload extends AsyncTask<String, Void, String> {

	/* 上传结果 */
	private FileBackDataI mBackData;
	
	
	private View mProgressBar;
	private Object mObject;
	
	

	private final String TAGS = "FilePostUpload";

	/** 由 kind 决定的上传地址，设置后 execute 的第一个参数不再是地址 */
	private String mUrl;

	/* 头信息 */
	private Map<String, String> mHeader;

	/**
	 * 创建一个图片post上传AsyncTask异步上传
	 * 
	 * @param backData
	 *            FileBackDataI
	 * @param header
	 *            Map<String, String> 上传头信息
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header) {
		mBackData = backData;
		mHeader = header;

	}
	
	/**
	 * 
	 * @param backData		上传回调类
	 * @param header	上传头信息
	 * @param progressBar	滚动的progressbar
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header,View progressBar,Object object) {
		mBackData = backData;
		mHeader = header;
		this.mObject = object;
		this.mProgressBar = progressBar;
	}
	
	/**
	 * 
	 * @param backData
	 *            FileBackDataI
	 * @param header
	 *            Map<String, String> 上传头信息
	 */
	public FilePostUpload(FileBackDataI backData,Map<String, String> header,Object object) {
		mBackData = backData;
		mHeader = header;
		this.mObject = object;
	}

	/**
	 * @param city 上传者所在城市
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header, String city) {
		this(backData, header);
	}

	/**
	 * 上传地址由 kind 决定（ChatConstants.UPLOAD_VIDEO 为视频、音频，其他为图片），execute 的参数为 (imei, 本地路径, 城市)
	 */
	public FilePostUpload(FileBackDataI backData, Map<String, String> header, View progressBar, Object object, String city, int kind) {
		this(backData, header, progressBar, object);
		// The URL is split at the first slash after the seven characters of an http scheme, so the
		// host part can be replaced by the travel.server system property while the path is kept;
		// with the property unset, the URL is rebuilt unchanged.
		String url = kind == ChatConstants.UPLOAD_VIDEO ? ChatConstants.UPLOAD_URL : ChatConstants.IMG_UPLOAD_URL;
		String path = url.substring(url.indexOf('/', "http://".length()));
		mUrl = System.getProperty("travel.server", url.substring(0, url.length() - path.length())) + path;
	}

	@Override
	protected String doInBackground(String... params) {
		// With a fixed URL, the caller's first argument is dropped and any third argument is
		// ignored; the path stays at index 1.
		if (mUrl != null && params.length > 1)
			params = new String[] { mUrl, params[1] };
		// Fewer than two arguments, or an empty URL or path, returns null without a request, and
		// onPostExecute reports that as a failure.
		if (params.length < 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
			return null;
		}
		String result=null;
		Log.e(TAGS, "上传的参数为：" + params[0] + "~~~" + params[1]);
		// 第一步，创建HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();
		try {

			// 声明本地执行上下文
			HttpContext localContext = new BasicHttpContext();

			// 设置超时时间
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			// Together with the 8-second connect limit above, a read may wait up to 30 seconds for
			// data.
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

			HttpPost httpPost = new HttpPost(params[0]);

			httpPost.setHeader("ContentType", "multipart/form-data");
			httpPost.setHeader("enctype", "multipart/form-data");

			if (mHeader != null) {
				for (Map.Entry<String, String> entry : mHeader.entrySet()) {

					UtilLog.e(TAGS,"====="+entry.getKey()+"====="+entry.getValue());
					// Caller headers are added after the fixed ones, so a caller entry with the
					// same name adds a second header instead of replacing the first.
					httpPost.addHeader(entry.getKey(), entry.getValue());

				}
			}

			MultipartEntity entity = new MultipartEntity();

			// 图片
			FileBody fileBody = new FileBody(new File(params[1]));

			// The file is sent as a single part named data.
			entity.addPart("data", fileBody);

			httpPost.setEntity(entity);

			HttpResponse response = httpclient.execute(httpPost, localContext);
			// Only status 200 yields a result; any other status leaves the result null after
			// logging the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.e(TAGS, "上传返回OK：");
				result = EntityUtils.toString(response.getEntity());
			} else {
				UtilLog.e(TAGS, "code=====" + EntityUtils.toString(response.getEntity()));
			}
		} catch (Exception e) {

			Log.e(TAGS, "图片上传出现异常=" + e.toString());
			// 上传失败
		} finally {
			// Each task builds its own client, so its connections are closed here after success,
			// error status and exception alike.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPreExecute() {

		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
		Log.e(TAGS, "上传运行到onPostExecute，结果是" + result);
		// Success means a non-empty body; mBackData is called without a null check, so every
		// caller must supply it to the constructor.
		if (!TextUtils.isEmpty(result)) {
			mBackData.onPostBack(result, true,mObject);
		} else {
			mBackData.onPostBack(result, false,mObject);
		}
		super.onPostExecute(result);
	}
}
