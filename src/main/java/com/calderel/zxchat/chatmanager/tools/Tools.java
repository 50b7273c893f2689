/*
 * Static helpers for the chat layer. They format and compare message timestamps stored as
 * "yyyy-MM-dd HH:mm:ss", sort messages by their command string, pick a display name for a peer
 * from the local contact tables through ImDbManager, escape text for JSON, and build the chat used
 * when a conversation is opened from another screen. The user_key built here has the same "<me>_"
 * prefix that ChatDbManager uses to list only the current user's sessions.
 */
package com.calderel.zxchat.chatmanager.tools;

import android.content.Context;
import android.os.Environment;

import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 聊天用的工具方法：时间、JSON、会话判断、昵称
 */
public class Tools {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 只有一个网址的消息，例如 www.alpha.example 或 http://alpha.example/a?b=1 */
	private static final Pattern ONLY_URL = Pattern
			.compile("^((https?|ftp)://)?([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w\\-./?%&=#~+:,;@!]*)?$");

	/**
	 * 把 map 转为 JSON 对象字符串，值为 null 的键不输出
	 */
	public static String getJsonForMap(Map<String, String> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				if (entry.getValue() != null)
					json.put(entry.getKey(), entry.getValue());
			} catch (Exception e) {
			}
		}
		return json.toString();
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		// A formatter is created on every call, so no SimpleDateFormat, which is not thread-safe,
		// is shared between threads.
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 消息时间在聊天界面显示的形式：当天 HH:mm，其他 MM-dd HH:mm；无法解析时原样返回
	 */
	public static String getDateTime(String time) {
		// parse returns null for empty input or input not in DATE_FORMAT, and then the raw string
		// is shown as it is.
		Date date = parse(time);
		if (date == null)
			return time;
		if (isSameDay(date, new Date()))
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 会话列表的时间：当天 HH:mm，昨天 "昨天"，其他 yyyy-MM-dd；无法解析时原样返回
	 */
	public static String getChatImListDate(String time) {
		Date date = parse(time);
		if (date == null)
			return time == null ? "" : time;
		Date now = new Date();
		if (isSameDay(date, now))
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		// Yesterday is found by stepping back exactly 24 hours from now and comparing calendar
		// days. At 08:00 on the 10th this gives the 9th.
		if (isSameDay(date, new Date(now.getTime() - 24 * 3600 * 1000L)))
			return "昨天";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (ZxChatStringUtils.isNullOrEmpty(time))
			return null;
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean isSameDay(Date d1, Date d2) {
		// Compares year and day of year in the default time zone, so 23:59 and 00:01 on adjacent
		// days count as different days even though they are two minutes apart.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 群聊消息的命令以 group_ 开头
	 */
	public static boolean isGroupChat(ZxChat chat) {
		return chat != null && chat.command != null && chat.command.startsWith("group_");
	}

	/**
	 * 聊天消息（单聊或群聊），不含 *_ret 系统回执和通知
	 */
	public static boolean isChat(ZxChat chat) {
		// Command "chat" passes, while "chat_ret" and "notice" fail. A null or empty command fails
		// before normalChat is reached.
		return chat != null && !ZxChatStringUtils.isNullOrEmpty(chat.command) && normalChat(chat)
				&& !"notice".equals(chat.command);
	}

	/**
	 * 普通消息：不是服务端的 *_ret 回执
	 */
	public static boolean normalChat(ZxChat chat) {
		// Assumes chat is not null; isChat checks that before calling here.
		return chat.command != null && !chat.command.endsWith("_ret");
	}

	/**
	 * 需要打开聊天界面的单聊消息，且发送者还不在联系人表中
	 */
	public static boolean isToChatActivity(ZxChat chat, ImDbManager imDbManager) {
		// Group chats, receipts, notices and messages with no sender never lead to the chat
		// screen.
		if (!isChat(chat) || isGroupChat(chat) || ZxChatStringUtils.isNullOrEmpty(chat.form))
			return false;
		ImContact contact = imDbManager.getAllContact(chat.form);
		// Also true when the contact row exists but its name is empty.
		return contact == null || ZxChatStringUtils.isNullOrEmpty(contact.name);
	}

	/**
	 * 收到的消息：对方（发送者）的显示名
	 */
	public static String getNickName(ZxChat chat, Context context) {
		return getPeerName(chat.form, chat.agentname, chat, context);
	}

	/**
	 * 自己发出的消息：对方（接收者）的显示名
	 */
	public static String getChatNickName(ZxChat chat, Context context) {
		return getPeerName(chat.tousername, null, chat, context);
	}

	/**
	 * Order of preference: a named local contact whose display name differs from the bare peer id,
	 * then sentName, then the temporary-contact nickname, then the nickname carried in the
	 * message, and last the peer id passed through deleteMH. A null or empty peer is first
	 * replaced by chat.tousername.
	 */
	private static String getPeerName(String peer, String sentName, ZxChat chat, Context context) {
		if (ZxChatStringUtils.isNullOrEmpty(peer))
			peer = chat.tousername;
		ImDbManager db = new ImDbManager(context);
		ImContact contact = db.getAllContact(peer);
		if (contact != null && !ZxChatStringUtils.isNullOrEmpty(contact.name)) {
			String name = getNickName(contact, context);
			// A display name equal to the stripped peer id is skipped, so a nickname from a later
			// source can take its place.
			if (!ZxChatStringUtils.isNullOrEmpty(name) && !name.equals(ZxChatStringUtils.deleteMH(peer)))
				return name;
		}
		if (!ZxChatStringUtils.isNullOrEmpty(sentName))
			return sentName;
		String tempName = db.getNickNameForTempContact(peer);
		if (!ZxChatStringUtils.isNullOrEmpty(tempName))
			return tempName;
		if (!ZxChatStringUtils.isNullOrEmpty(chat.nickname))
			return chat.nickname;
		return ZxChatStringUtils.deleteMH(peer);
	}

	/**
	 * 联系人的显示名：备注、昵称、真实姓名、名称依次取第一个非空的
	 */
	public static String getNickName(ImContact contact, Context context) {
		if (!ZxChatStringUtils.isNullOrEmpty(contact.RemarksName))
			return contact.RemarksName;
		if (!ZxChatStringUtils.isNullOrEmpty(contact.nickname))
			return contact.nickname;
		if (!ZxChatStringUtils.isNullOrEmpty(contact.TrueName))
			return contact.TrueName;
		if (!ZxChatStringUtils.isNullOrEmpty(contact.SolvivoName))
			return contact.SolvivoName;
		return ZxChatStringUtils.deleteMH(contact.name);
	}

	/**
	 * 整条消息只是一个网址
	 */
	public static boolean isOnlyUrl(String str) {
		// Trims first, so surrounding spaces or a trailing newline still count as a URL-only
		// message.
		return str != null && ONLY_URL.matcher(str.trim()).matches();
	}

	/**
	 * 转义放进 JSON 字符串值里的特殊字符
	 */
	public static String dealSpecialCharToJson(String str) {
		// Only quote, backslash, newline, carriage return and tab are escaped; for example a"b
		// becomes a\"b. Expects a non-null string.
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 输入以刚敲的 "@" 结尾时返回 false（需要弹出选择 @ 的人）
	 */
	public static boolean getNumChar(String str) {
		// Returns true for null input. "hi @" gives false and "hi @a" gives true.
		return !(str != null && str.endsWith("@"));
	}

	/**
	 * 从房源、订单等界面进入单聊时构造的会话：对方为 peer，自己为当前 IM 用户
	 */
	public static ZxChat getJumpChat(String peer, String nickname, String houseid, String icon) {
		ZxChat chat = new ZxChat();
		chat.command = "chat";
		chat.form = peer;
		chat.tousername = peer;
		chat.username = ChatInit.getImusername();
		chat.sendto = chat.username;
		// The key is "<me>_<peer>chat_". With me "u1" and peer "u2" it is "u1_u2chat_", which
		// matches the owner prefix filter in ChatDbManager.
		chat.user_key = chat.username + "_" + peer + "chat_";
		chat.houseid = houseid;
		chat.nickname = nickname;
		chat.agentname = nickname;
		chat.mallName = icon;
		// isComMsg 1 matches the isComMsg=1 filters that ChatDbManager's unread and read-state
		// queries use for received messages.
		chat.isComMsg = 1;
		return chat;
	}
}
