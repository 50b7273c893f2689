/*
 * Sends a GET to NetConstant.URL_HEAD followed by the encoded params through NetManager and
 * returns the response body as text.
 */
package com.solvivo.travel.net;

import java.util.Map;

/**
 * 接口请求的唯一出口：GET NetConstant.URL_HEAD + 参数（含messagename），返回UTF-8响应文本
 */
public class HttpCache {

	public static String cacheString(Map<String, String> params) throws Exception {
		NetManager netManager = new NetManager();
		String url = NetConstant.URL_HEAD + netManager.buildUrl(params);
		return NetManager.readString(netManager.createGetRequest(url));
	}
}
