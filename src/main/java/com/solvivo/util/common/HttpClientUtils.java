/*
 * Builds one shared Apache HttpClient and hands it out on demand, with pooled connections managed
 * by a thread-safe connection manager and fixed timeouts. setContext must be called before
 * getHttpClient, because no client is created while the context is null. When Apn.M_USE_PROXY is
 * set, creation reads the proxy of the preferred APN from the telephony content provider and
 * routes the client through it on port 80. In that same case it records a fixed target host that
 * getTarget exposes.
 */
package com.solvivo.util.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solvivo.travel.net.Apn;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientUtils
{

	/**
	 * Timeouts in milliseconds: 20 s to connect, 20 s between reads, and 1 s to wait for a free
	 * pooled connection.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 20000;
	private static final int WAIT_TIMEOUT = 1000;
	/**
	 * The pool allows up to 80 connections to a single host and 150 in total.
	 */
	private static final int MAX_ROUTE_CONNECTIONS = 80;
	private static final int MAX_TOTAL_CONNECTIONS = 150;
	private static DefaultHttpClient client;
	private static Context context;
	/**
	 * Set when a proxy is applied and null when proxy mode is off; left as it was when proxy mode
	 * is on but no proxy is found.
	 */
	private static HttpHost target;

	private HttpClientUtils()
	{
	}

	/**
	 * The class lock makes concurrent first calls create a single client. The result is null until
	 * setContext has been called, and once created the client is returned as is, even if the
	 * context or proxy setting changes afterwards.
	 */
	public static synchronized DefaultHttpClient getHttpClient()
	{
		if (client != null)
		{
			return client;
		} else
		{
			if (context != null)
				client = createDefaultHttpClient();
		}
		return client;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public static void setContext(Context context)
	{
		HttpClientUtils.context = context;
	}

	/**
	 * @return the target
	 */
	public static HttpHost getTarget()
	{
		return target;
	}

	private static DefaultHttpClient createDefaultHttpClient()
	{
		HttpParams params = createHttpParams();
		// http scheme（网络协议）
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);
		DefaultHttpClient httpclient = new DefaultHttpClient(ccm, params);
		// The proxy flag is read only once, when the client is created.
		if (Apn.M_USE_PROXY)
		{
			final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			String proxystr = null;
			// Only the first row of the preferred-APN query is used, and a null or blank proxy
			// column leaves the client connecting directly.
			if (cursor != null && cursor.moveToNext())
			{
				proxystr = cursor.getString(cursor.getColumnIndex("proxy"));// 代理
				if (proxystr != null && !"".equals(proxystr.trim()))
				{
					// 如果是代理，就添加代理
					target = new HttpHost("YOUR_TARGET_IP", 80, "http");
					HttpHost proxy = new HttpHost(proxystr, 80, "http");
					// Every request made through this client goes through the proxy host on port
					// 80.
					httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			// The cursor is closed whether or not a row was read.
			if (cursor != null)
				cursor.close();
		} else
			target = null;
		return httpclient;
	}

	/**
	 * 创建 HttpParams 以用于创建 HttpClient
	 */
	private static final HttpParams createHttpParams()
	{
		final HttpParams params = new BasicHttpParams();
		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 连接池设置
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
		/* 从连接池中取连接的超时时间 */
		ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		/* 连接超时和读取超时 */
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// With the stale check off, pooled connections are reused without a probe first; with
		// redirects off, 3xx responses reach the caller unchanged.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpClientParams.setRedirecting(params, false);
		return params;
	}
}
