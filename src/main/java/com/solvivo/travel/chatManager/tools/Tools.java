/*
 * Helpers for the app's own chat: date strings, JSON building and the chat login request. Both
 * string-taking date methods hand off to the chat library's getDateTime, and getJson posts form
 * parameters over HttpURLConnection and returns the body as text.
 */
package com.solvivo.travel.chatManager.tools;

import android.app.ActivityManager;
import android.content.Context;

import com.solvivo.travel.service.ActivityPushService;
import com.solvivo.travel.util.UtilLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 应用自己的聊天（ChatService、activity.ChatActivity）用的工具：时间、JSON、聊天登录
 */
public class Tools {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		// A new SimpleDateFormat is made on each call because instances are not thread-safe;
		// Locale.CHINA keeps the output independent of the device locale.
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 消息列表中显示的时间：当天 HH:mm，其他 MM-dd HH:mm；无法解析时原样返回
	 */
	public static String getDate(String time) {
		return com.calderel.zxchat.chatmanager.tools.Tools.getDateTime(time);
	}

	/**
	 * 消息的显示时间，存入 datetime 列
	 */
	public static String getDateTime(String time) {
		return com.calderel.zxchat.chatmanager.tools.Tools.getDateTime(time);
	}

	/**
	 * 毫秒时间对应的日期 yyyy-MM-dd
	 */
	public static String getDateNoHMS(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static String getJsonForMap(Map<String, String> map) {
		return com.calderel.zxchat.chatmanager.tools.Tools.getJsonForMap(map);
	}

	/**
	 * 聊天登录：把参数 POST 给聊天服务器，返回应答的 JSON（wsurl、publickey 等）
	 */
	public static String getJson(Map<String, String> map) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Entries with null values are dropped rather than sent empty; keys and values are
			// URL-encoded as UTF-8, e.g. {a=1, b=x y} becomes a=1&b=x+y in the map's iteration
			// order.
			if (entry.getValue() == null)
				continue;
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		// UtilLog.url 的主机换成系统属性 travel.server，路径不变
		String host = UtilLog.ONLINE_URL_HEAD.substring(0, UtilLog.ONLINE_URL_HEAD.length() - 1);
		// host is ONLINE_URL_HEAD without its last character, and the path is whatever follows the
		// first host.length() characters of UtilLog.url, so UtilLog.url has to begin with that
		// same host for the split to land on the path.
		URL url = new URL(System.getProperty("travel.server", host) + UtilLog.url.substring(host.length()));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 ends in an exception, and the finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 推送服务（ActivityPushService）是否在运行
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		// A null list is treated as not running; a match is by the full class name of
		// ActivityPushService.
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (ActivityPushService.class.getName().equals(info.service.getClassName()))
				return true;
		}
		return false;
	}
}
