/*
 * Static holder for server address strings and for three tag-and-message logging methods whose
 * bodies are empty.
 */
package com.solvivo.util.common;

public class UtilLog {
	
	//正式环境与测试环境的切换在这里改
	public static final boolean isTest = false;
	/**
	 * httpCUrl and url are not final, so other code can reassign them while the app runs.
	 */
	public static String httpCUrl="http://chat.client.example/HttpConnection";  
	public static String url="http://chat.client.example/HttpConnection";  
	public static final String ONLINE_URL_HEAD="http://chat.client.example/";
	public static final String TEST_URL_HEAD="http://test.m.travel.example/";
	public static final String FORMAL_URL_HEAD="http://m.travel.example/";
	
	public static String UPLOAD_URL="http://upload.app.example/http/";
	
	//日志输出已关闭
	public static void i(String use,String msg)
	{
	}

	public static void d(String use,String msg)
	{
	}

	public static void e(String use,String msg)
	{
	}

}
