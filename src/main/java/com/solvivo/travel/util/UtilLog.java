/*
 * Holds logging switches that are both off, the service URL constants, and logging methods whose
 * bodies write nothing. url is built once when the class loads.
 */
package com.solvivo.travel.util;

import android.content.Context;

/**
 * 方便查看Log的工具类
 */
public class UtilLog {

	/**
	 * 日志开关
	 */
	public static final boolean isLog = false;

	/**
	 * 是否调试
	 */
	public static final boolean isDebug = false;

	/**
	 * 线上地址
	 */
	public static String url;


	public static final String HOUSE_SHARE_URL_HEAD = "http://www.travel.example/Publish/HouseFileEn/";
	public static final String FORMAL_URL_HEAD = "http://api.travel.example/ytx/ytxservice.jsp?";


	public static final String UPLOAD_URL = "http://upload.travel.example/http/";


	public static final String ONLINE_URL_HEAD = "http://chat.travel.example/";




	public static void d(String name, String info) {
	}

	public static void i(String name, String info) {
	}

	public static void e(String name, String info) {
	}

	public static void log(String name, String info) {
		new Throwable().getStackTrace();
	}

	public static void file(Context mContext, String value) {

	}

	static {
		// This gives url the value ONLINE_URL_HEAD followed by "HttpConnection".
		url = ONLINE_URL_HEAD + "HttpConnection";
	}


}
