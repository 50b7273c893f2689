package com.solvivo.travel.net;

import com.solvivo.travel.entity.KeyWord;
import com.solvivo.travel.entity.KeyWordGroup;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryListArray;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.RoomPQ;
import com.solvivo.travel.entity.ShopAroundResult;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * HTTP请求Api
 */
public class HttpApi {

	/**
	 * Every request below goes through HttpCache.cacheString, except postString and postBeanByPullXml,
	 * which send a POST.
	 */
	public static String getString(Map<String, String> parames) throws Exception{
		return HttpCache.cacheString(parames);
	}
	
	/**
	 * As getString, but the parameters go in a POST body, so a password among them stays out of the URL.
	 */
	public static String postString(Map<String, String> parames) throws Exception{
		return NetManager.readString(new NetManager().createPostRequest(NetConstant.URL_HEAD, parames));
	}
	
	/**
	 * As getBeanByPullXml, with the parameters in a POST body (see postString).
	 */
	public static <T> T postBeanByPullXml(Map<String, String> parames, Class<T> clazz) throws Exception{
		String xmls = postString(parames);
		return Common.isNullOrEmpty(xmls) ? null : XmlParserManager.getBean(xmls, clazz);
	}
	
	
	/**
	 * 通过Xmlpull方式解析,返回一个Object对象
	 * 
	 * @param parames 参数
	 * @param clazz 泛型
	 * @return 泛型对象
	 * @throws Exception 某些原因请求失败
	 */
	public static <T> T getBeanByPullXml(Map<String, String> parames, Class<T> clazz) throws Exception{
		// A null or empty response gives null rather than an exception, so callers must check for
		// null.
		String xmls = getString(parames);
		UtilLog.e("xmls", "xmls:"+xmls);
		return Common.isNullOrEmpty(xmls) ? null : XmlParserManager.getBean(xmls, clazz);
	}
	
	/**
	 * 通过Xmlpull方式解析,返回泛型对象集合
	 * 
	 * @param <T>
	 * @param parames 参数
	 * @param listRoot 集合根节点
	 * @param classBean 泛型Class对象
	 * @return 泛型集合
	 * @throws Exception 某些原因请求失败
	 */
	public static <T> ArrayList<T> getListByPullXml(Map<String, String> parames, String listRoot, Class<T> classBean) throws Exception{
		String xml = getString(parames);
		UtilLog.e("xmls", "xmls:"+xml);
		return Common.isNullOrEmpty(xml) ? null : XmlParserManager.getBeanList(xml, listRoot, classBean);
	}
	
	/**
	 * 通过Xmlpull方式解析,返回类型为Query
	 * 
	 * @param parames 参数
	 * @param listClass List泛型
	 * @param listRoot List根节点
	 * @param beanClass 实体泛型
	 * @param beanRoot 实体根节点
	 * @return Query<BT, LT>
	 * @throws Exception 如果服务器请求失败,则抛出异常
	 */
	public static <T, T1> Query<T, T1> getQueryBeanAndList(Map<String, String> parames, Class<T1> listClass, String listRoot, Class<T> beanClass, String beanRoot) throws Exception{
		String xml = getString(parames);
		UtilLog.e("xmls", "xmls:"+xml);
		return Common.isNullOrEmpty(xml) ? null : XmlParserManager.getQuery(xml, listClass, listRoot, beanClass, beanRoot);
	}
	
	/**
	 * 通过PULL方式解析,返回一个QueryListArray对象
	 * 
	 * @param parames 请求参数
	 * @param listArrayRoot 总根节点
	 * @param listClass list类型
	 * @param listRoot list根节点
	 * @param beanRoot 实体根节点
	 * @return
	 * @throws Exception
	 */
	public static <T> QueryListArray<T> getQueryBeanAndListArray(Map<String, String> parames, String listArrayRoot, Class<T> listClass, String listRoot, Class beanClass, String beanRoot) throws Exception{
		String xml = getString(parames);
		UtilLog.e("xmls", "xmls:"+xml);
		return Common.isNullOrEmpty(xml) ? null : XmlParserManager.getQuery(xml, listArrayRoot, listClass, listRoot, beanClass, beanRoot);
	}
	
	/**
	 * 通过Xmlpull方式解析,返回QueryResult<T>
	 * 
	 * @param parames 参数
	 * @param root 根节点
	 * @param beanClass 泛型
	 * @return QueryResult<T>
	 * @throws Exception 如果服务器请求失败,则抛出异常
	 */
	@Deprecated
	public static <T> QueryResult<T> getQueryResultByPullXml(Map<String, String> parames, String root, Class<T> beanClass) throws Exception{
		String xmls = getString(parames);
		UtilLog.e("xmls", "xmls:"+xmls);
		return Common.isNullOrEmpty(xmls) ? null : XmlParserManager.getQueryResult(xmls, root, beanClass);
	}
	
	/**
	 * 通过Xmlpull方式解析,返回类型为RoomPQ
	 * 
	 * @param parames 参数
	 * @param root 根节点
	 * @param childRoot 子节点
	 * @return
	 * @throws Exception 如果服务器请求失败,则抛出异常
	 */
	public static RoomPQ getRoomPQByPullXml(Map<String, String> parames, String root, String childRoot) throws Exception{
		String xmls = getString(parames);
		UtilLog.e("xmls", "xmls:"+xmls);
		return Common.isNullOrEmpty(xmls) ? null : XmlParserManager.getRoomPQByPullXml(xmls, root, childRoot);
	}
	
	/**
	 * 获取周边店铺信息
	 * 
	 * @param parames 参数
	 * @param root 根节点
	 * @return 周边店铺结果实体
	 * @throws Exception 如果服务器请求失败,则抛出异常
	 */
	public static ShopAroundResult getShopAroundDetailByPullXml(Map<String, String> parames, String root) throws Exception{
		String xmls = getString(parames);
		UtilLog.e("xmls", "xmls:"+xmls);
		return Common.isNullOrEmpty(xmls) ? null : XmlParserManager.getShopAroundResult(xmls, root);
	}
	
	/**
	 * 获取热词列表
	 * 
	 * @param parames 参数
	 * @return 热词列表
	 */
	public static List<Query<KeyWordGroup, KeyWord>> getKeyWords(Map<String, String> parames){
		List<Query<KeyWordGroup, KeyWord>> list = new ArrayList<Query<KeyWordGroup,KeyWord>>();
		try {
			String mString = getString(parames);
			if (Common.isNullOrEmpty(mString)) {
				// Thrown only so the catch below turns an empty response into a null return
				// instead of an empty list.
				throw new Exception("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			}
			UtilLog.e("xmls", "xmls:" + mString);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 不加载外部实体
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so parsing never loads a DTD
					// or entity from outside the response.
					return new InputSource(new StringReader(""));
				}
			});
			// getBytes() uses the platform default charset.
			Document doc = builder.parse(new ByteArrayInputStream(mString.getBytes()));
			Element root = doc.getDocumentElement();
			NodeList childNodeList = root.getChildNodes();
			// Every child of the root element becomes one group whose type is the node name,
			// including text nodes between elements.
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Query<KeyWordGroup, KeyWord> query = new Query<KeyWordGroup, KeyWord>();
				ArrayList<KeyWord> keyWordList = new ArrayList<KeyWord>();
				KeyWord keyWord = null;
				KeyWordGroup keyWordGroup = new KeyWordGroup();;
				keyWordGroup.type = childNodeList.item(i).getNodeName();
				NodeList node_list = childNodeList.item(i)
						.getChildNodes();
				for (int j = 0; j < node_list.getLength(); j++) {
					Node node = node_list.item(j);
					if ("list".equals(node.getNodeName())) {
						keyWord = new KeyWord();
						NodeList item = node.getChildNodes();
						for (int k = 0; k < item.getLength(); k++) {
							Node childNode = item.item(k);
							if ("name".equals(childNode.getNodeName())) {
								keyWord.name = childNode.getTextContent();
							} else if ("path".equals(childNode.getNodeName())) {
								keyWord.path = childNode.getTextContent();
							}
						}
						keyWordList.add(keyWord);
					} else if ("titlename".equals(node.getNodeName())) {
						keyWordGroup.name = node.getTextContent();
						query.setList(keyWordList);
						query.setBean(keyWordGroup);
					}
				}
				// Groups without any keyword entries are dropped.
				if(!query.getList().isEmpty()){
					list.add(query);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a parse error, returns null instead of the groups collected
			// so far.
			list = null;
		}
		return list;
	}
}
