/*
 * Builds Apache HttpClient instances. Each call creates a new DefaultHttpClient with a UTF-8
 * content charset and 30-second connect and socket timeouts, and nothing is shared between calls.
 */
package com.solvivo.app.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载等用的HttpClient
 */
public class HttpClientFactory {

	/**
	 * Value in milliseconds: 30 * 1000 is 30 seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * 每次返回一个新的客户端，连接和读取超时30秒
	 */
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
