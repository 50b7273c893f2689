/*
 * Part of the stand-in server (see StubServer): the chat server. HTTP on the server's own port:
 * the dispatch/login call (/HttpConnection) answering the WebSocket address and a key for the
 * user, /HttpDisconnect, the group mute flag (/Interface), link previews (/OpenInterface) and the
 * app API ops checklf and UnReadMailMsg. A Java-WebSocket server on a second free port carries
 * the chat module's JSON frames: it acknowledges each frame ("messagekey=<key>", or
 * "messagekey=-<key>" when it cannot be delivered), relays messages to the other user or to every
 * group member (kept until the receiver acknowledges "messageid=<id>"), and answers the buddy and
 * group requests with their "_ret" frames. Everything it holds lives in the store's tables
 * chat_logins, chat_messages, chat_buddies (owner, name, group, remark), chat_groups and chat_members.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChatStub {

	/** The chat server of each stand-in server (tests reuse one server). */
	private static final Map<StubServer, ChatStub> stubs = new ConcurrentHashMap<StubServer, ChatStub>();

	private final StubServer server;
	private final Sockets sockets;
	/** IM user name ("y:<uid>") -> its open socket */
	private final Map<String, WebSocket> online = new ConcurrentHashMap<String, WebSocket>();
	private static final Gson GSON = new Gson();

	private ChatStub(StubServer server) throws IOException {
		this.server = server;
		sockets = new Sockets();
		sockets.setReuseAddr(true);
		sockets.start();
		try {
			if (!sockets.started.await(10, TimeUnit.SECONDS))
				throw new IOException("chat socket server did not start");
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	static void register(StubServer s) {
		ChatStub chat;
		try {
			chat = new ChatStub(s);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		stubs.put(s, chat);
		s.http().createContext("/HttpConnection", ex -> http(s, ex, chat::login));
		s.http().createContext("/HttpDisconnect", ex -> http(s, ex, chat::disconnect));
		s.http().createContext("/Interface", ex -> http(s, ex, chat::groupFlag));
		s.http().createContext("/OpenInterface", ex -> http(s, ex, chat::parseUrl));
		s.op("checklf", chat::checklf);
		s.op("UnReadMailMsg", chat::unread);
	}

	/** For tests: the chat server of a stand-in server. */
	static ChatStub of(StubServer s) {
		return stubs.get(s);
	}

	interface Handler {
		String run(Req r) throws Exception;
	}

	private static void http(StubServer s, com.sun.net.httpserver.HttpExchange ex, Handler h) throws IOException {
		try {
			Req r = Req.read(ex, s);
			String body;
			synchronized (s.store()) {
				body = h.run(r);
			}
			String type = body.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8";
			StubServer.send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Store store() {
		return server.store();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String uid(String im) {
		return im == null ? "" : im.substring(im.indexOf(':') + 1);
	}

	private Map<String, String> user(String im) {
		return store().find("users", "uid", uid(im));
	}

	private String nickname(String im) {
		Map<String, String> u = user(im);
		return u == null ? uid(im) : u.get("firstname") + u.get("lastname");
	}

	// ---------------------------------------------------------------- HTTP

	/** Dispatch/login: a new key for the user and the socket address. */
	private String login(Req r) {
		String username = r.p("username");
		if (username == null || user(username) == null)
			return GSON.toJson(map("wsurl", "", "desc", "用户不存在", "publickey", "", "ip", "", "port", "", "state", "0", "username", username == null ? "" : username));
		String key = UUID.randomUUID().toString().replace("-", "");
		// the app's own older chat service logs in without command=login: its socket is kept apart,
		// so the two services of one user do not push each other out
		String session = "login".equals(r.p("command")) ? username : "old:" + username;
		store().rows("chat_logins").removeIf(row -> session.equals(row.get("username")));
		store().rows("chat_logins").add(map("username", session, "publickey", key, "imei", r.p("imei") == null ? "" : r.p("imei"), "time", now()));
		return GSON.toJson(map("wsurl", "ws://127.0.0.1:" + sockets.getPort() + "/", "desc", "", "publickey", key, "ip", "127.0.0.1",
				"port", String.valueOf(sockets.getPort()), "state", "1", "username", username));
	}

	/** Logout: the key is dropped and the socket closed. */
	private String disconnect(Req r) {
		String username = r.p("username");
		store().rows("chat_logins").removeIf(row -> username != null && username.equals(row.get("username")));
		WebSocket ws = username == null ? null : online.remove(username);
		if (ws != null)
			ws.close();
		return GSON.toJson(map("command", "HttpDisconnect", "ret_code", "1", "msg", ""));
	}

	/** Mute flag of a group for one member: value 1 when the member is in the group. */
	private String groupFlag(Req r) {
		Map<String, String> member = member(r.p("groupid"), r.p("username"));
		if (member == null || !"setGroupFlag".equals(r.p("command")))
			return "<root><value>0</value></root>";
		member.put("flag", r.p("flag"));
		return "<root><value>1</value></root>";
	}

	/** Link preview: a house page of this site is described by the house; other pages by their host. */
	private String parseUrl(Req r) {
		String url = r.p("url") == null ? "" : r.p("url");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("room/(\\d+)").matcher(url);
		if (m.find()) {
			Map<String, String> house = store().find("houses", "houseid", m.group(1));
			if (house != null) {
				Map<String, String> pic = store().find("pictures", "houseid", house.get("houseid"));
				return GSON.toJson(map("title", house.get("txtHouseTitle"), "pic", pic == null ? "" : pic.get("url"),
						"desc", house.get("txtRoomdescription")));
			}
		}
		String host = url.replaceFirst("^[a-z]+://", "");
		int slash = host.indexOf('/');
		return GSON.toJson(map("title", slash < 0 ? host : host.substring(0, slash), "pic", "", "desc", url));
	}

	/** The app asks before each send: allowed when both users exist and differ, or the sender is in the group. */
	private String checklf(Req r) {
		Map<String, String> from = store().find("users", "uid", r.p("fromuid"));
		Map<String, String> to = store().find("users", "uid", r.p("touid"));
		if (from == null)
			return Xml.relogin();
		// a group message has no touid and goes to the group in houseid, which the sender is in
		boolean group = "".equals(r.p("touid"));
		if (group && member(r.p("houseid"), "y:" + r.p("fromuid")) == null)
			return Xml.result("你不在该群中", "你不在该群中");
		if (!group && to == null)
			return Xml.result("对方不存在", "对方不存在");
		if (r.p("touid").equals(r.p("fromuid")))
			return Xml.result("不能给自己发消息", "不能给自己发消息");
		if (r.p("content") == null || r.p("content").trim().length() == 0)
			return Xml.result("不能发送空消息", "不能发送空消息");
		return new Xml().ok().toString();
	}

	/** Marks the messages from fromuserid to touserid read. */
	private String unread(Req r) {
		String from = "y:" + r.p("fromuserid");
		String to = "y:" + r.p("touserid");
		for (Map<String, String> msg : store().rows("chat_messages")) {
			if (from.equals(msg.get("form")) && to.equals(msg.get("sendto")))
				msg.put("read", "1");
		}
		return new Xml().ok().toString();
	}

	// ---------------------------------------------------------------- socket

	private class Sockets extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		Sockets() {
			super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			String username = decode(handshake.getFieldValue("username"));
			String key = handshake.getFieldValue("Sec-WebSocket-Protocol");
			Map<String, String> login;
			synchronized (store()) {
				login = username != null ? store().find("chat_logins", "username", username)
						: store().find("chat_logins", "publickey", key);
			}
			if (username == null && login != null)
				username = login.get("username");
			if (login == null || !login.get("publickey").equals(key)) {
				conn.close(1008, "not logged in");
				return;
			}
			conn.setAttachment(username);
			WebSocket old = online.put(username, conn);
			if (old != null && old != conn) {
				// 同一帐号在另一处登录
				old.send("break");
				old.close();
			}
			synchronized (store()) {
				for (Map<String, String> msg : store().rows("chat_messages")) {
					if (username.equals(msg.get("receiver")) && !"1".equals(msg.get("delivered")))
						conn.send(frame(msg));
				}
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			String username = conn.getAttachment();
			if (username != null)
				online.remove(username, conn);
		}

		@Override
		public void onMessage(WebSocket conn, String text) {
			String username = conn.getAttachment();
			if (username == null)
				return;
			synchronized (store()) {
				received(conn, username, text);
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			ex.printStackTrace();
		}
	}

	private static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Frame fields are URL-encoded, the client decodes every value. */
	private static String frame(Map<String, String> fields) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getKey().equals("receiver") || e.getKey().equals("delivered") || e.getKey().equals("read"))
				continue;
			try {
				out.put(e.getKey(), e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "utf-8"));
			} catch (Exception ex) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return GSON.toJson(out);
	}

	private void received(WebSocket conn, String username, String text) {
		if ("t".equals(text))
			return;
		if (text.startsWith("messageid=")) {
			for (Map<String, String> msg : store().rows("chat_messages")) {
				if (text.substring("messageid=".length()).equals(msg.get("messageid")) && username.equals(msg.get("receiver")))
					msg.put("delivered", "1");
			}
			return;
		}
		Map<String, String> f;
		try {
			f = GSON.fromJson(text, new TypeToken<LinkedHashMap<String, String>>() {
			}.getType());
		} catch (Exception e) {
			return;
		}
		if (f == null || f.get("command") == null)
			return;
		String key = f.get("messagekey");
		f.put("form", username);
		String command = f.get("command");
		switch (command) {
		case "chat":
		case "voice":
		case "video":
		case "img":
		case "location":
		case "houseinfo":
			if (user(f.get("sendto")) == null || f.get("sendto").equals(username)) {
				conn.send("messagekey=-" + key);
			} else {
				conn.send("messagekey=" + key);
				deliver(f, f.get("sendto"));
			}
			break;
		case "group_chat":
		case "group_voice":
		case "group_video":
		case "group_img":
			if (member(f.get("houseid"), username) == null) {
				conn.send("messagekey=-" + key);
			} else {
				conn.send("messagekey=" + key);
				for (Map<String, String> m : members(f.get("houseid"))) {
					if (!m.get("name").equals(username)) {
						Map<String, String> copy = new LinkedHashMap<String, String>(f);
						copy.put("sendto", m.get("name"));
						deliver(copy, m.get("name"));
					}
				}
			}
			break;
		default:
			conn.send("messagekey=" + key);
			request(conn, username, f);
		}
	}

	/** Keeps a message for its receiver and sends it when the receiver is online. */
	private void deliver(Map<String, String> f, String receiver) {
		Map<String, String> msg = new LinkedHashMap<String, String>(f);
		msg.put("messageid", UUID.randomUUID().toString());
		msg.put("messagetime", now());
		msg.put("sendtime", msg.get("messagetime"));
		msg.put("receiver", receiver);
		msg.put("delivered", "0");
		store().rows("chat_messages").add(msg);
		WebSocket ws = online.get(receiver);
		if (ws != null && ws.isOpen())
			ws.send(frame(msg));
	}

	/** A reply or notice frame (not kept) to one user. */
	private void push(String to, Map<String, String> frame) {
		WebSocket ws = online.get(to);
		if (ws != null && ws.isOpen())
			ws.send(frame(frame));
	}

	private Map<String, String> reply(Map<String, String> request, String command, String message, String msgContent) {
		return map("command", command, "messagekey", request.get("messagekey"), "form", request.get("form"),
				"sendto", request.get("form"), "message", message, "msgContent", msgContent, "agentname",
				nickname(request.get("form")), "messagetime", now(), "sendtime", now(), "type", "agent",
				"clienttype", "phone");
	}

	/**
	 * Sends a system notice to a user (the app lists it in its notices): purpose is the notice
	 * type the notice screen acts on, orderid and houseid what it opens.
	 */
	public static void notice(StubServer s, String uid, String text, String purpose, String orderid, String houseid) {
		stubs.get(s).notice(uid, text, purpose, orderid, houseid);
	}

	private void notice(String uid, String text, String purpose, String orderid, String houseid) {
		synchronized (store()) {
			deliver(map("command", "notice", "form", "y:0", "sendto", "y:" + uid, "message", text, "purpose", purpose,
					"typeid", orderid, "houseid", houseid, "agentname", "系统消息", "type", "agent",
					"clienttype", "phone", "messagekey", UUID.randomUUID().toString()), "y:" + uid);
		}
	}

	// ---------------------------------------------------------------- buddies and groups

	private Map<String, String> buddy(String owner, String name) {
		for (Map<String, String> b : store().where("chat_buddies", "owner", owner)) {
			if (name.equals(b.get("name")))
				return b;
		}
		return null;
	}

	private List<Map<String, String>> members(String groupid) {
		return store().where("chat_members", "groupid", groupid);
	}

	private Map<String, String> member(String groupid, String name) {
		for (Map<String, String> m : members(groupid)) {
			if (name != null && name.equals(m.get("name")))
				return m;
		}
		return null;
	}

	private String online(String name) {
		return online.containsKey(name) ? "1" : "0";
	}

	private void request(WebSocket conn, String me, Map<String, String> f) {
		String command = f.get("command");
		String message = f.get("message") == null ? "" : f.get("message");
		String content = f.get("msgContent") == null ? "" : f.get("msgContent");
		Map<String, String> group = store().find("chat_groups", "serverid", message);
		switch (command) {
		case "getonlinestate": {
			String state = user(message) == null ? "3" : online(message);
			conn.send(frame(reply(f, "getonlinestate_ret", message, state)));
			break;
		}
		case "getbuddyV2": {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> b : store().where("chat_buddies", "owner", me)) {
				if (sb.length() > 0)
					sb.append('\t');
				sb.append(b.get("name")).append(',').append(b.get("group")).append(',');
				// a remark the user keeps for the buddy comes before the online state
				if (b.get("remark") != null && b.get("remark").length() > 0)
					sb.append(b.get("remark")).append(',');
				sb.append(online(b.get("name")));
			}
			conn.send(frame(reply(f, "getbuddyV2_ret", sb.toString(), "")));
			break;
		}
		case "addbuddy": {
			String peer = content;
			String status;
			if (user(peer) == null || peer.equals(me)) {
				status = "0";
			} else if (buddy(me, peer) != null && "我的好友".equals(buddy(me, peer).get("group"))) {
				status = "4";
			} else if (store().where("chat_buddies", "owner", me).size() >= 300) {
				status = "2";
			} else {
				status = "1";
				store().rows("chat_buddies").removeIf(b -> me.equals(b.get("owner")) && peer.equals(b.get("name")));
				store().rows("chat_buddies").add(map("owner", me, "name", peer, "group", "我的好友"));
				if (buddy(peer, me) == null)
					store().rows("chat_buddies").add(map("owner", peer, "name", me, "group", "我的好友"));
			}
			conn.send(frame(reply(f, "addbuddy_ret", "我的好友," + status, peer + "," + nickname(peer))));
			if ("1".equals(status)) {
				Map<String, String> n = reply(f, "addbuddy_ret", "我的好友,1", me + "," + nickname(me));
				n.put("sendto", peer);
				n.put("messagekey", UUID.randomUUID().toString());
				push(peer, n);
			}
			break;
		}
		case "deletebuddy": {
			String peer = f.get("sendto");
			store().rows("chat_buddies").removeIf(b -> me.equals(b.get("owner")) && peer != null && peer.equals(b.get("name")));
			break;
		}
		case "movetoteam": {
			String peer = f.get("sendto");
			store().rows("chat_buddies").removeIf(b -> me.equals(b.get("owner")) && peer != null && peer.equals(b.get("name")));
			store().rows("chat_buddies").add(map("owner", me, "name", peer, "group", message));
			conn.send(frame(reply(f, "movetoteam_ret", message + ",1", peer)));
			break;
		}
		case "getgrouplist": {
			StringBuilder ids = new StringBuilder(), states = new StringBuilder();
			for (Map<String, String> m : store().where("chat_members", "name", me)) {
				if (ids.length() > 0) {
					ids.append(',');
					states.append(',');
				}
				ids.append(m.get("groupid"));
				states.append(m.get("flag") == null ? "1" : m.get("flag"));
			}
			conn.send(frame(reply(f, "getgrouplist_ret", ids.toString(), states.toString())));
			break;
		}
		case "getgroupinfo": {
			String info = group == null ? "" : group.get("serverid") + "," + group.get("name") + "," + group.get("host");
			conn.send(frame(reply(f, "getgroupinfo_ret", info, "")));
			break;
		}
		case "getgroupuserlist": {
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> m : members(content)) {
				if (sb.length() > 0)
					sb.append('\t');
				sb.append(m.get("name")).append(',').append(online(m.get("name")));
			}
			conn.send(frame(reply(f, "getgroupuserlist_ret", sb.toString(), content)));
			break;
		}
		case "batchInviteCreate": {
			String serverid = String.valueOf(100000 + store().rows("chat_groups").size() + 1);
			String name = message.length() == 0 ? nickname(me) + "的群" : message;
			if (store().where("chat_groups", "host", me).size() >= 4) {
				conn.send(frame(reply(f, "batchInviteCreate_ret", name + ",2,", "")));
				break;
			}
			store().rows("chat_groups").add(map("serverid", serverid, "name", name, "host", me));
			store().rows("chat_members").add(map("groupid", serverid, "name", me, "flag", "1"));
			String result = invite(serverid, me, content);
			Map<String, String> r = reply(f, "batchInviteCreate_ret", name + ",1," + serverid, result);
			conn.send(frame(r));
			notifyMembers(serverid, me, "batchInvite_ret", serverid, result);
			break;
		}
		case "batchInvite": {
			String result = group == null ? "" : invite(message, me, content);
			conn.send(frame(reply(f, "batchInvite_ret", message, result)));
			if (group != null)
				notifyMembers(message, me, "batchInvite_ret", message, result);
			break;
		}
		case "modifygroup": {
			String status = group == null ? "3" : me.equals(group.get("host")) ? "1" : "2";
			if ("1".equals(status))
				group.put("name", content);
			conn.send(frame(reply(f, "modifygroup_ret", message + "," + status, content)));
			if ("1".equals(status))
				notifyMembers(message, me, "modifygroup_ret", message + ",1", content);
			break;
		}
		case "kick": {
			String status = group == null ? "3" : me.equals(group.get("host")) ? "1" : "2";
			if ("1".equals(status)) {
				notifyMembers(message, me, "kick_ret", message + ",1", content + "," + nickname(content));
				store().rows("chat_members").removeIf(m -> message.equals(m.get("groupid")) && content.equals(m.get("name")));
			}
			conn.send(frame(reply(f, "kick_ret", message + "," + status, content + "," + nickname(content))));
			break;
		}
		case "exitgroup": {
			if (group != null && me.equals(group.get("host"))) {
				// 群主退出即解散
				notifyMembers(message, me, "deletegroup_ret", message + ",1", "");
				conn.send(frame(reply(f, "deletegroup_ret", message + ",1", "")));
				store().rows("chat_members").removeIf(m -> message.equals(m.get("groupid")));
				store().rows("chat_groups").remove(group);
			} else {
				String status = member(message, me) == null ? "2" : "1";
				store().rows("chat_members").removeIf(m -> message.equals(m.get("groupid")) && me.equals(m.get("name")));
				conn.send(frame(reply(f, "exitgroup_ret", message + "," + status, "")));
				if ("1".equals(status))
					notifyMembers(message, me, "exitgroup_ret", message + ",1", "");
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Adds the invitees ("a,b,...") to the group; answers "id,name,code;..." with code 1 added,
	 * 5 already in, -1 no such user, 2 the group is full (20).
	 */
	private String invite(String serverid, String me, String invitees) {
		StringBuilder sb = new StringBuilder();
		for (String name : invitees.split(",")) {
			if (name.length() == 0)
				continue;
			String code;
			if (user(name) == null)
				code = "-1";
			else if (member(serverid, name) != null)
				code = "5";
			else if (members(serverid).size() >= 20)
				code = "2";
			else {
				code = "1";
				store().rows("chat_members").add(map("groupid", serverid, "name", name, "flag", "1"));
			}
			if (sb.length() > 0)
				sb.append(';');
			sb.append(name).append(',').append(nickname(name)).append(',').append(code);
		}
		return sb.toString();
	}

	/** A group notice to every member but the sender. */
	private void notifyMembers(String serverid, String me, String command, String message, String msgContent) {
		for (Map<String, String> m : new ArrayList<Map<String, String>>(members(serverid))) {
			if (m.get("name").equals(me))
				continue;
			Map<String, String> n = map("command", command, "messagekey", UUID.randomUUID().toString(), "form", me,
					"sendto", m.get("name"), "houseid", serverid, "message", message, "msgContent", msgContent,
					"agentname", nickname(me), "messagetime", now(), "sendtime", now(), "type", "agent",
					"clienttype", "phone");
			push(m.get("name"), n);
		}
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}
}
