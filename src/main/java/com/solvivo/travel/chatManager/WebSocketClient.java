/*
 * Keeps one shared WebSocket connection for chat and forwards its events to a Handler. setParams
 * stores the URI, handler and headers, and connect then builds a fresh Client from them, so
 * setParams must come first. Each Client forwards events only while it is still the current
 * mClient. This lets disconnect or a new connect silence an older socket without its late
 * callbacks reaching the handler.
 */
package com.solvivo.travel.chatManager;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天服务用的 WebSocket 连接（单例），事件交给 Handler。连接由 org.java_websocket 完成。
 */
public class WebSocketClient {

	public interface Handler {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);

		void onStopThread();
	}

	private static WebSocketClient instance;

	private URI mURI;
	private Handler mHandler;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * Written by callers and read by the library's socket threads in the mClient == this checks,
	 * hence volatile.
	 */
	private volatile Client mClient;

	public static synchronized WebSocketClient getInstance() {
		if (instance == null)
			instance = new WebSocketClient();
		return instance;
	}

	public void setParams(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		mURI = uri;
		mHandler = handler;
		// Cleared before refilling, so headers from an earlier call never carry into the next
		// connection; pairs whose value is null are left out.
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
		mClient = new Client(mURI, mHeaders, mHandler);
		mClient.connect();
	}

	public void disconnect() {
		Client client = mClient;
		// Cleared before close so the resulting onClose sees mClient != this, and the handler gets
		// no onDisconnect for a deliberate disconnect.
		mClient = null;
		if (client != null)
			client.close();
	}

	/**
	 * 未连接时返回 false
	 */
	public boolean send(String data) {
		// A local copy, because disconnect on another thread can set mClient to null between the
		// check and the send.
		Client client = mClient;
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

	/**
	 * 通知当前的 Handler 停止它的后台线程（心跳）
	 */
	public void stopThread() {
		if (mHandler != null)
			mHandler.onStopThread();
	}

	private class Client extends org.java_websocket.client.WebSocketClient {

		private Handler handler;

		Client(URI uri, Map<String, String> headers, Handler handler) {
			// The headers are copied into a new map, so a later setParams that clears mHeaders
			// does not change this client's handshake headers.
			super(uri, new HashMap<String, String>(headers));
			this.handler = handler;
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			if (mClient == this)
				handler.onConnect();
		}

		@Override
		public void onMessage(String message) {
			if (mClient == this)
				handler.onMessage(message);
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (mClient == this) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				handler.onMessage(data);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (mClient == this)
				handler.onDisconnect(code, reason);
		}

		@Override
		public void onError(Exception ex) {
			if (mClient == this)
				handler.onError(ex);
		}
	}
}
