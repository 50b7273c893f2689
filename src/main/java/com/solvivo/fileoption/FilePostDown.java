/*
 * Downloads one URL to a local file on a background thread. onPreExecute shows the optional
 * progress view. doInBackground streams the response to the given path and returns its absolute
 * path or null. onPostExecute hides the view, reports to the FileBackDataI callback with the tag
 * object, and, when a chat message was given, refreshes the foreground chat screen.
 */
package com.solvivo.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.solvivo.interfaces.FileBackDataI;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：execute(地址, 本地路径)，下载完成后以本地路径回调 FileBackDataI
 */
public class FilePostDown extends AsyncTask<String, Void, String> {

	/** 前台的聊天界面，聊天中的文件下载完后刷新它的列表 */
	public static ChatActivity currentChatActivity;

	private final String TAGS = "FilePostDown";

	private FileBackDataI mBackData;
	/** 下载时显示，结束后隐藏 */
	private View mProgressBar;
	private Object mObject;
	private ZxChat mChat;

	public FilePostDown(FileBackDataI backData) {
		mBackData = backData;
	}

	public FilePostDown(FileBackDataI backData, View progressBar, Object object) {
		mBackData = backData;
		mProgressBar = progressBar;
		mObject = object;
	}

	/**
	 * @param chat 文件所属的聊天消息
	 */
	public FilePostDown(FileBackDataI backData, View progressBar, Object object, ZxChat chat) {
		this(backData, progressBar, object);
		mChat = chat;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	/**
	 * params[0] 为地址，params[1] 为保存的本地路径；失败时返回 null
	 */
	@Override
	protected String doInBackground(String... params) {
		// Both the URL and the target path are required; if either is missing, the task returns
		// null without touching the network.
		if (params.length < 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1]))
			return null;
		File file = new File(params[1]);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, and nothing is written to disk.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			if (file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				// Closing inside the try lets an error on close reach the catch below, which
				// deletes the partial file; the second close in finally then does no harm.
				out.close();
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				conn.disconnect();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAGS, "下载出现异常=" + e.toString());
			// Removes whatever part of the file was written before the failure.
			file.delete();
		}
		return null;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		// Success simply means a non-empty result, so every failure reaches the callback as a null
		// path with false.
		mBackData.onPostBack(result, !TextUtils.isEmpty(result), mObject);
		if (mChat != null && currentChatActivity != null && !currentChatActivity.isFinishing())
			currentChatActivity.refresh();
		super.onPostExecute(result);
	}
}
