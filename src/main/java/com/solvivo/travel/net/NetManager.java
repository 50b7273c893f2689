/*
 * HTTP helpers over HttpURLConnection. Every request goes through openConnection, which applies
 * timeouts and headers, and then getResponse, which rejects any status other than 200 and unwraps
 * gzip. readString drains and closes the stream as UTF-8 text. buildUrl produces the form-encoded
 * text used both as a GET query and as a POST body.
 */
package com.solvivo.travel.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 网络请求：拼接口参数、表单POST、上传文件
 */
public class NetManager {

	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * 参数拼成 k1=v1&k2=v2（UTF-8编码），接在 NetConstant.URL_HEAD 后面
	 */
	public String buildUrl(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// A null map yields an empty string rather than an exception.
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=");
				// A null value still writes its key, e.g. {uid=null} gives uid=; URLEncoder turns
				// spaces into + and non-ASCII characters into UTF-8 percent escapes.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
			}
		} catch (IOException e) {
			// Reachable only if UTF-8 were unsupported, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * GET请求，返回响应体
	 */
	public InputStream createGetRequest(String url) throws IOException {
		// The caller owns the returned stream and must close it; readString does that.
		HttpURLConnection conn = openConnection(url, Apn.getHeads());
		return getResponse(conn);
	}

	/**
	 * 表单POST，返回响应体；请求失败返回null
	 */
	public InputStream createPostRequest(String url, Map<String, String> params) {
		try {
			HttpURLConnection conn = openConnection(url, Apn.getHeads());
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			byte[] body = buildUrl(params).getBytes(CHARSET);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
			return getResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data上传，值为File的项作为文件，其它作为文本；返回响应文本
	 */
	public static String uploadPostFile(String url, Map<String, Object> params) throws IOException {
		// The boundary ends in the current time in milliseconds, so it differs between uploads; it
		// must not occur inside any part's content.
		String boundary = "----travel" + System.currentTimeMillis();
		// Headers come from Apn.getHeadsNoZip instead of the Apn.getHeads used by the other
		// requests.
		HttpURLConnection conn = openConnection(url, Apn.getHeadsNoZip());
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
			// A File value becomes a file part streamed in 8 KB chunks. Any other value, null
			// included, is written as String.valueOf text, so null is sent as the word null.
			if (value instanceof File) {
				File file = (File) value;
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\n").getBytes(CHARSET));
				out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n")
						.getBytes(CHARSET));
				out.write(String.valueOf(value).getBytes(CHARSET));
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		// The closing delimiter is the boundary with -- on both sides, and the response is read
		// only after the body is fully written.
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		out.flush();
		out.close();
		return readString(getResponse(conn));
	}

	static HttpURLConnection openConnection(String url, Map<String, String> heads) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		if (heads != null) {
			for (Map.Entry<String, String> head : heads.entrySet()) {
				// Headers with a null key or value are skipped.
				if (head.getKey() != null && head.getValue() != null) {
					conn.setRequestProperty(head.getKey(), head.getValue());
				}
			}
		}
		return conn;
	}

	/**
	 * 非200抛IOException；gzip压缩的响应自动解压
	 */
	static InputStream getResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any code other than 200, other 2xx codes included, disconnects and throws; a 404 gives
		// an IOException with the message HTTP 404.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		InputStream is = conn.getInputStream();
		// Content-Encoding gzip is matched case-insensitively and the stream is wrapped, so
		// callers always read plain bytes.
		if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	static String readString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			is.close();
		}
	}
}
