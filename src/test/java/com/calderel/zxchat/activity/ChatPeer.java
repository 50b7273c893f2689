package com.calderel.zxchat.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * For the chat tests: the other user, logged in to the stand-in chat server the way the app does
 * (login over HTTP, then the socket with the key), keeping every frame it receives.
 */
public class ChatPeer {

	final String username;
	final LinkedBlockingQueue<Map<String, String>> frames = new LinkedBlockingQueue<Map<String, String>>();
	private final WebSocketClient socket;

	public ChatPeer(String server, String username) throws Exception {
		this.username = username;
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "/HttpConnection").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("command=login&username=" + URLEncoder.encode(username, "utf-8")).getBytes(StandardCharsets.UTF_8));
		}
		Map<String, String> login;
		try (InputStream in = conn.getInputStream()) {
			login = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
					new TypeToken<Map<String, String>>() {
					}.getType());
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("username", URLEncoder.encode(username, "utf-8"));
		headers.put("Sec-WebSocket-Protocol", login.get("publickey"));
		socket = new WebSocketClient(URI.create(login.get("wsurl")), headers) {
			@Override
			public void onOpen(ServerHandshake handshakedata) {
			}

			@Override
			public void onMessage(String message) {
				if (!message.startsWith("{"))
					return;
				Map<String, String> f = new Gson().fromJson(message, new TypeToken<LinkedHashMap<String, String>>() {
				}.getType());
				for (Map.Entry<String, String> e : f.entrySet()) {
					try {
						e.setValue(URLDecoder.decode(e.getValue(), "utf-8"));
					} catch (Exception ex) {
					}
				}
				if (f.get("messageid") != null)
					send("messageid=" + f.get("messageid"));
				frames.add(f);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		if (!socket.connectBlocking(10, TimeUnit.SECONDS))
			throw new IllegalStateException("peer could not connect");
	}

	/** Sends a text message to another user. */
	public void chat(String to, String text) {
		send("chat", to, text);
	}

	/** Sends a message of this command to another user. */
	public void send(String command, String to, String text) {
		send(command, to, text, null);
	}

	/** Sends a message of this command, with this content if any, to another user. */
	public void send(String command, String to, String text, String msgContent) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("command", command);
		f.put("form", username);
		f.put("sendto", to);
		f.put("message", text);
		f.put("clienttype", "phone");
		f.put("type", "youtx");
		f.put("agentname", "房东王");
		f.put("messagekey", UUID.randomUUID().toString());
		if (msgContent != null)
			f.put("msgContent", msgContent);
		socket.send(new Gson().toJson(f));
	}

	/** Whether a frame of this command has come. */
	public boolean has(String command) {
		for (Map<String, String> f : frames) {
			if (command.equals(f.get("command")))
				return true;
		}
		return false;
	}

	/** The next frame of this command, or null after the wait. */
	public Map<String, String> next(String command, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			Map<String, String> f = frames.poll(100, TimeUnit.MILLISECONDS);
			if (f != null && command.equals(f.get("command")))
				return f;
		}
		return null;
	}

	public void close() {
		socket.close();
	}
}
