package com.solvivo.travel.net;

/**
 * 网络常量
 */
public class NetConstant {

	/**
	 * 接口地址（以"?"结尾），后接 NetManager.buildUrl 拼出的参数。服务器由系统属性travel.server指定，
	 * 默认为UtilLog.FORMAL_URL_HEAD的服务器；第一次发请求时才读取
	 */
	public static final String URL_HEAD = System.getProperty("travel.server", "http://api.travel.example")
			+ "/ytx/ytxservice.jsp?";

	/**
	 * 高德Web服务（静态地图）的key
	 */
	public static final String AMAP_INTERFACE_URL_KEY = "YOUR_AMAP_WEB_KEY";
}
