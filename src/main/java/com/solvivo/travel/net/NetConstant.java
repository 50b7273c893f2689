package com.solvivo.travel.net;

import com.solvivo.travel.util.UtilLog;

/**
 * 网络常量
 */
public class NetConstant {

	/**
	 * 接口地址（以"?"结尾），后接 NetManager.buildUrl 拼出的参数
	 */
	public static final String URL_HEAD = UtilLog.FORMAL_URL_HEAD;

	/**
	 * 高德Web服务（静态地图）的key
	 */
	public static final String AMAP_INTERFACE_URL_KEY = "YOUR_AMAP_WEB_KEY";
}
