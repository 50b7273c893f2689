/*
 * Fetches server responses through ChatHttp and turns them into entity objects, using Gson for
 * JSON replies and reflection over an XML pull parser for the group-flag reply. HttpGet and
 * HttpPost share getObject, which picks doGet or doPost from a flag. The typed helpers call
 * ChatHttp directly with an extra true argument and parse into a fixed class. Each fetching method
 * returns null instead of throwing when the request or parsing fails, so callers must null-check
 * the result.
 */
package com.calderel.zxchat.comment.manage.net;

import android.util.Xml;

import com.google.gson.Gson;
import com.solvivo.travel.chatManager.tools.ChatMessage;
import com.calderel.zxchat.comment.ChatConstants;
import com.calderel.zxchat.entity.ChatMsgHistoryInfo;
import com.calderel.zxchat.entity.GroupFlag;
import com.calderel.zxchat.entity.RemarksNameInfo;
import com.calderel.zxchat.entity.TemCustomerInfos;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ChatHttpApi implements ChatConstants {
	public static Object HttpGet(Map<String, String> params,Class clazz){
		Object obj = null;
		try {
			// false selects ChatHttp.doGet inside getObject.
			obj = getObject(params, clazz, false);
		} catch (Exception e) {
		}
		return obj;
	}
	
	public static Object HttpPost(Map<String, String> params,Class clazz){
		Object obj = null;
		try {
			// true selects ChatHttp.doPost inside getObject.
			obj = getObject(params, clazz, true);
		} catch (Exception e) {
		}
		return obj;
	}
	
	private static Object getObject(Map<String, String> params,Class clazz,boolean isPost){
		try {
			String json = "";
			if(isPost){
			json = ChatHttp.doPost(params);
			}else{
			json = ChatHttp.doGet(params);	
			}
			Gson gson = new Gson();
			// Gson returns null for a null or empty string, so an empty reply yields null rather
			// than an exception.
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	public static ChatMessage getChatMessage(Map<String, String> params){
		ChatMessage msg = null;
		try {
			String json = ChatHttp.doPost(params, true);
			Gson gson = new Gson();
			msg = gson.fromJson(json, ChatMessage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public static ChatMsgHistoryInfo getChatMsgHistory(Map<String, String> params){
		ChatMsgHistoryInfo  bean = null;
		try {
			String json = ChatHttp.doGet(params, true);
			Gson gson = new Gson();
			bean = gson.fromJson(json, ChatMsgHistoryInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public static TemCustomerInfos getTemCustomer(Map<String, String> params){
		TemCustomerInfos bean = null;
		try {
			String json = ChatHttp.doGet(params, true);
			Gson gson = new Gson();
			bean = gson.fromJson(json, TemCustomerInfos.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public static GroupFlag setGroupFlag(Map<String, String> params){
		GroupFlag bean = null;
		try {
			String xml = ChatHttp.doGetGroupFlag(params);
			// A null reply skips parsing and leaves bean null.
			if(xml != null){
				bean = getBean(xml, GroupFlag.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String str, Class<T> cl) throws Exception {
		T t = null;
		int n = 0;
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(new StringReader(str));// 设置输入流
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					t = cl.newInstance();
					break;
				case XmlPullParser.START_TAG:
					String fieldname = parser.getName();
					try {
						if(t == null){
							// break leaves only the switch, so the loop still advances to the next
							// event.
							break;
						}
						// getField sees only public fields, and a tag with no matching field
						// throws, which the empty catch below swallows, so unknown tags are
						// ignored.
						Field f = t.getClass().getField(fieldname);
						if (f != null) {
							n++;
							try {
								// nextText reads the text of a simple element; if that fails, the
								// current event's text is used instead.
								f.set(t, parser.nextText());
							} catch (Exception e) {
								f.set(t, parser.getText());
							}
						}
					} catch (Exception e) {
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// n counts matched fields, so a reply that fills none of cl's fields gives null, even
		// though an instance was created.
		if (n == 0) {
			return null;
		}
		return t;
	}
	
	
	
	public static RemarksNameInfo getRemarksUpdateInfo(Map<String, String> pms){
		RemarksNameInfo bean = null;
		try {
			String json = ChatHttp.doGet(pms, true);
			Gson gson = new Gson();
			bean = gson.fromJson(json, RemarksNameInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
}
