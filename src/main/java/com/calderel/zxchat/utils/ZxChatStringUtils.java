/*
 * Stateless static string helpers. Most of them treat null input as empty instead of throwing.
 */
package com.calderel.zxchat.utils;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 字符串工具类
 */
public class ZxChatStringUtils {

	/**
	 * null、空串、只有空白或字面 "null" 都算空
	 */
	public static boolean isNullOrEmpty(String str) {
		// Trimming comes first, so " null " with spaces around it also counts as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * 去掉冒号及其前面的前缀，例如 "y:12" 得到 "12"；null 得到 ""
	 */
	public static String deleteMH(String str) {
		if (str == null)
			return "";
		// Only the first colon is cut, so "a:b:c" gives "b:c". A string without a colon is
		// returned unchanged.
		int index = str.indexOf(":");
		if (index >= 0)
			return str.substring(index + 1);
		return str;
	}

	public static boolean equals(String str1, String str2) {
		if (str1 == null)
			return str2 == null;
		return str1.equals(str2);
	}

	/**
	 * 把发送参数 map 中与 ZxChat 字段同名的值拷进一个新的 ZxChat
	 */
	public static ZxChat getChatForMap(HashMap<String, String> map) {
		ZxChat chat = new ZxChat();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				// Keys must match declared ZxChat field names exactly. An unknown key throws, and
				// the catch skips it. A non-String field also rejects the String value and is
				// skipped the same way.
				Field field = ZxChat.class.getDeclaredField(entry.getKey());
				field.setAccessible(true);
				field.set(chat, entry.getValue());
			} catch (Exception e) {
				// 忽略 ZxChat 中不存在的字段
			}
		}
		return chat;
	}

	/**
	 * 32 位小写 MD5
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff maps negative bytes into 0..255, so -1 becomes "ff", not
				// "ffffffff". A single hex digit gets a leading zero, so each byte yields two
				// characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a null input, returns an empty string.
		return "";
	}

	/**
	 * 字符数，汉字等非 ASCII 字符算 2 个
	 */
	public static int getCharCount(String str) {
		int count = 0;
		if (str == null)
			return count;
		for (int i = 0; i < str.length(); i++) {
			// For example, "ab中" counts 4. A character outside the BMP is two chars above 127, so
			// it counts 4.
			count += str.charAt(i) > 127 ? 2 : 1;
		}
		return count;
	}
}
