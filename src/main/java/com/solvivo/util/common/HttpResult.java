package com.solvivo.util.common;

import com.solvivo.util.entity.HouseDetail;
import com.solvivo.util.entity.QueryResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method builds a URL from methodName and pairs, sends a GET through NetManager, and hands
 * the response stream to DataUtils for parsing. Network and parse errors are passed on to the
 * caller.
 */
public class HttpResult {

	/**
	 * 返回String类型的结果
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @throws Exception
	 */
	public static String getString(String methodName, HashMap<String, String> pairs) throws Exception {
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs));
		return DataUtils.getString(is);
	}

	/**
	 * 调用pullxml，默认解析的Bean，Tag为小写Bean名称
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @param clazz解析的类型
	 * @return类型为clazz的JavaBean
	 * @throws Exception
	 */
	public static <T> T getBeanByPullXml(String methodName, HashMap<String, String> pairs, Class<T> clazz)
			throws Exception {
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs));
		return DataUtils.getBeanByPullXml(is, clazz);
	}
	/**
	 * 调用pullxml，默认解析的Bean，Tag为小写Bean名称
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @param clazz解析的类型
	 * @return类型为clazz的JavaBean
	 * @throws Exception
	 */
	public static <T> T getBeanByPullXml(String methodName, HashMap<String, String> pairs, Class<T> clazz,String urlHead)
			throws Exception {
		// Same as the overload above, except urlHead is passed to buildUrl.
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs,urlHead));
		return DataUtils.getBeanByPullXml(is, clazz);
	}

	/**
	 * 调用pullxml，解析的Bean，Tag为自定义的字符串
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @param root解析中要使用的Tag
	 * @param clazz解析的类型
	 * @return类型为clazz的JavaBean
	 * @throws Exception
	 */
	public static <T> T getBeanByPullXml(String methodName, HashMap<String, String> pairs, String root, Class<T> clazz)
			throws Exception {
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs));
		return DataUtils.getBeanByPullXml(is, root, clazz);
	}

	/**
	 * 调用pullxml，默认解析的Bean,Tag为指定的字符串
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @param root解析中要使用的Tag
	 * @param clazz解析的类型
	 * @return类型为clazz的泛型List
	 * @throws Exception
	 */
	public static <T> ArrayList<T> getListByPullXml(String methodName, HashMap<String, String> pairs, String root,
			Class<T> clazz) throws Exception {
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs));
		return DataUtils.getListByPullXml(is, root, clazz);
	}

	/**
	 * 调用pullxml，获取封装了QueryResult的泛型类型
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @param root解析中要使用的Tag
	 * @param clazz解析的类型
	 * @return T为类型的list封装在QueryResult中
	 * @throws Exception
	 */
	public static <T> QueryResult<T> getQueryResultByPullXml(String methodName, Map<String, String> pairs, String root,
			Class<T> clazz) throws Exception {
		// Takes any Map, not only a HashMap, unlike the other methods.
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs));
		return DataUtils.getQueryResultByPullXml(is, root, clazz);
	}

	/**
	 * 调用pullxml，返回HouseDetail，Detail以list集合存储
	 * 
	 * @param methodName调用方法名
	 * @param pairs要传递的参数K-V对
	 * @param root解析中要使用的Tag
	 * @throws Exception
	 */
	public static HouseDetail getHouseDetailByPullXml(String methodName, HashMap<String, String> pairs, String root)
			throws Exception {
		InputStream is = NetManager.handleGetRequest(NetManager.buildUrl(methodName, pairs));
		// root names the XML tag that DataUtils parses the detail list from.
		return DataUtils.getHouseDetailByPullXml(is, root);
	}
}
