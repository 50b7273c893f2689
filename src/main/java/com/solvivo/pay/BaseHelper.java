/*
 * Parses a delimited key=value string into a JSONObject; the split argument is a regular
 * expression.
 */
package com.solvivo.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {
	/**
	 * 把 "key={value};key2={value2}" 形式的字符串拆成JSONObject，值保持原样(含大括号)
	 */
	public static JSONObject string2JSON(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		String[] items = src.split(split);
		for (String item : items) {
			int index = item.indexOf("=");
			// The split happens at the first '=', so k=a=b gives the value a=b; items with no key
			// before '=' are skipped.
			if (index > 0) {
				json.put(item.substring(0, index), item.substring(index + 1));
			}
		}
		return json;
	}
}
