/*
 * Logging helper in which only log does any work, sending text to ZxChatUtils.createLog and the
 * Android error log; w, e, i and d ignore their arguments.
 */
package com.calderel.zxchat.comment.manage;

import android.util.Log;

import com.calderel.zxchat.comment.ChatConstants;
import com.calderel.zxchat.utils.ZxChatUtils;

public class ZxChatUtilsLog implements ChatConstants {

	public static void w(String name, String text) {
	}

	public static void e(String name, String text) {
	}

	/**
	 * Synchronized so concurrent callers reach createLog one at a time.
	 */
	public static synchronized void log(String name, String content) {
		ZxChatUtils.createLog(content);
		Log.e(name, content);
	}

	public static void i(String name, String text) {
	}

	public static void d(String name, String text) {
	}
}
