/*
 * Wraps the org.java_websocket client so the chat layer sees a simple connect, send and disconnect
 * API plus three handler callbacks. setParams must run before connect, because connect reads the
 * stored URI and headers. Each connect builds a fresh inner Client and stores it in mClient. Every
 * inner callback first checks that its client is still the current one, so events from a replaced
 * or disconnected connection never reach the handler.
 */
package com.calderel.zxchat.chatmanager;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天 socket：按 setParams 给的地址和请求头连接服务器，收到的文本帧交给 Handler，
 * 出错或断开都通过 onErrorDisConnectNew 报告。连接由 org.java_websocket 完成。
 */
public class WebSocketClient {

	public interface Handler {
		void onConnectNew();

		void onMessageNew(String message) throws Exception;

		void onErrorDisConnectNew(String error);
	}

	private Context mContext;
	private URI mURI;
	private Handler mHandler;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * Volatile because the library's callbacks run on its own thread, while connect, send and
	 * disconnect may run on others. Its identity is the test for stale events.
	 */
	private volatile Client mClient;

	public WebSocketClient(Context context) {
		mContext = context;
	}

	public void setParams(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		mURI = uri;
		mHandler = handler;
		// Headers are replaced rather than merged, and pairs with a null value are skipped.
		mHeaders.clear();
		if (extraHeaders != null) {
			for (BasicNameValuePair pair : extraHeaders) {
				if (pair.getValue() != null)
					mHeaders.put(pair.getName(), pair.getValue());
			}
		}
	}

	/**
	 * 在后台线程建立连接，立即返回
	 */
	public void connect() {
		// Storing the new client makes it current before its callbacks can fire, and any earlier
		// client stops reaching the handler.
		mClient = new Client(mURI, mHeaders);
		mClient.connect();
	}

	public void disconnect() {
		// The field is cleared before closing, so the close callback that follows sees a different
		// current client and reports nothing.
		Client client = mClient;
		mClient = null;
		if (client != null)
			client.close();
	}

	/**
	 * 未连接时返回 false
	 */
	public boolean send(String data) {
		Client client = mClient;
		// Returns false when there is no client or its socket is not open yet, for example right
		// after connect.
		if (client == null || !client.isOpen())
			return false;
		try {
			client.send(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private class Client extends org.java_websocket.client.WebSocketClient {

		/** 出错后通常还会收到关闭，只报告一次 */
		private boolean reported;

		Client(URI uri, Map<String, String> headers) {
			// Copies the header map, so a later setParams cannot change a connection that is
			// already built.
			super(uri, new HashMap<String, String>(headers));
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			if (mClient == this)
				mHandler.onConnectNew();
		}

		@Override
		public void onMessage(String message) {
			if (mClient != this)
				return;
			try {
				mHandler.onMessageNew(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			report("close " + code + " " + reason);
		}

		@Override
		public void onError(Exception ex) {
			report(String.valueOf(ex));
		}

		private synchronized void report(String error) {
			// Reports at most once per client: an error followed by a close gives one
			// onErrorDisConnectNew call. It is synchronized so the check and the flag update
			// happen together.
			if (mClient == this && !reported) {
				reported = true;
				mHandler.onErrorDisConnectNew(error);
			}
		}
	}
}
