/*
 * Sends form-encoded GET or POST requests to the chat server and returns the response body as
 * text. Each public method builds a target URL from a ChatConstants path joined to a host, which
 * the travel.server system property can override. It then hands the URL to request, which encodes
 * the parameters, adds the host app's HTTP headers from ChatManager and reads the whole response.
 * A non-200 status or an I/O error is thrown to the caller.
 */
package com.calderel.zxchat.comment.manage.net;

import com.calderel.zxchat.comment.ChatConstants;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天服务器的 HTTP 请求。地址的主机部分取系统属性 travel.server（没有时用代码里的主机），路径不变。
 */
public class ChatHttp implements ChatConstants {

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	private static String chatHost() {
		return System.getProperty("travel.server", URL_CHAT_HOST);
	}

	private static String parseUrl() {
		String path = URL_CHAT_PARSE_URL.substring(URL_CHAT_PARSE_URL.indexOf('/', "http://".length()));
		// The property, when set, replaces only the scheme and host. It is joined straight to the
		// path, so a value ending in a slash gives a double slash.
		return System.getProperty("travel.server", URL_CHAT_PARSE_URL.substring(0, URL_CHAT_PARSE_URL.length() - path.length())) + path;
	}

	/** 通用接口 */
	public static String doGet(Map<String, String> params) throws Exception {
		return request(chatHost() + URL_CHAT_HISTORY_REMARKS_HOST_PATH, params, false);
	}

	public static String doPost(Map<String, String> params) throws Exception {
		return request(chatHost() + URL_CHAT_HISTORY_REMARKS_HOST_PATH, params, true);
	}

	/** isZhongzhuan 为 true 时请求中转（调度登录）接口 */
	public static String doPost(Map<String, String> params, boolean isZhongzhuan) throws Exception {
		return request(chatHost() + (isZhongzhuan ? URL_CHAT_ZHONGZHUAN_HOST_PATH : URL_CHAT_HISTORY_REMARKS_HOST_PATH), params, true);
	}

	/** isClientInterface 为 true 时请求聊天记录、备注等客户端接口 */
	public static String doGet(Map<String, String> params, boolean isClientInterface) throws Exception {
		// The flag here picks the opposite way from doPost(params, boolean): true selects the
		// history and remarks path, and false the zhongzhuan path.
		return request(chatHost() + (isClientInterface ? URL_CHAT_HISTORY_REMARKS_HOST_PATH : URL_CHAT_ZHONGZHUAN_HOST_PATH), params, false);
	}

	/** 聊天主机上的指定路径，例如 /HttpDisconnect */
	public static String doGet(Map<String, String> params, String path) throws Exception {
		return request(chatHost() + path, params, false);
	}

	/** 设置群消息提醒，返回 XML */
	public static String doGetGroupFlag(Map<String, String> params) throws Exception {
		return request(chatHost() + URL_CHAT_GROUPFLAG_HOST_PATH, params, false);
	}

	/** 解析网页的标题、图片和描述，返回 JSON */
	public static String doGetParsedURL(String command, String url) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", command);
		params.put("url", url);
		return request(parseUrl(), params, false);
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Null params give an empty query, so GET adds nothing and POST sends an empty body.
		if (params == null)
			return "";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are dropped, while empty strings are still sent as "key=".
			if (entry.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			// Keys and values are both URL-encoded with ENCODE, so {a: "x y"} becomes "a=x+y".
			sb.append(URLEncoder.encode(entry.getKey(), ENCODE)).append('=')
					.append(URLEncoder.encode(entry.getValue(), ENCODE));
		}
		return sb.toString();
	}

	/**
	 * 发出请求并返回 UTF-8 的响应体；HTTP 状态不是 200 时抛出异常
	 */
	private static String request(String url, Map<String, String> params, boolean isPost) throws Exception {
		String query = encode(params);
		// GET appends the query, using & when the URL already has a query string. POST sends the
		// query as the body instead.
		if (!isPost && query.length() > 0)
			url = url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// A failure while reading the host headers is printed and ignored, so the request still
		// goes out without them. Only non-empty header values are set.
		try {
			if (ChatManager.getInstance().getChatInterFacesBySocketAndHttp() != null) {
				HashMap<String, String> headers = ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getHttpHeaders();
				if (headers != null) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						if (!ZxChatStringUtils.isNullOrEmpty(entry.getValue()))
							conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Declares utf-8 in Content-Type, and the body bytes are produced with ENCODE.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(query.getBytes(ENCODE));
				} finally {
					out.close();
				}
			}
			// Any status other than 200 throws, including other 2xx codes such as 204. The message
			// carries the status and the full URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads the whole body into memory in 4 KB chunks.
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			in.close();
			// Decodes with ENCODE and ignores any charset the server declares.
			return new String(bytes.toByteArray(), ENCODE);
		} finally {
			// Runs even when the status check throws, so the connection is released on every path.
			conn.disconnect();
		}
	}
}
