/*
 * Stores and reads values in named SharedPreferences files: single strings, whole maps, and
 * objects whose public non-static String fields each become one key named after the field.
 * setShareForEntry replaces a file's content with an object's fields, and getEntryForShare
 * rebuilds an object of a given class from them. A city list is kept as one comma-separated string
 * under PUBLISH_HOUSE_CITY; each city appears once, with the most recently added one last.
 */
package com.solvivo.travel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences存取：字符串、Map、实体（实体的每个public String字段存为一项）
 */
public class ShareUtils {

	/**
	 * 发布房源时选过的城市，按时间先后以逗号分隔存放
	 */
	private static final String PUBLISH_HOUSE_CITY = "publishhousecity";

	private Context mContext;

	public ShareUtils(Context context) {
		mContext = context;
	}

	/**
	 * 没有存过返回""
	 */
	public String getStringForShare(String fileName, String key) {
		return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}

	public void setStringForShare(String fileName, String key, String value) {
		// commit writes synchronously and returns whether it succeeded; the result is ignored
		// here.
		mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public void setShareForMap(String fileName, Map<String, String> map) {
		Editor editor = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 把实体存到文件fileName中（先清掉原有内容）；entry为null时只清空
	 */
	public void setShareForEntry(String fileName, Object entry) {
		Editor editor = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		// An editor's clear is applied before its puts at commit, so keys from an earlier entry do
		// not survive.
		editor.clear();
		if (entry == null) {
			editor.commit();
			return;
		}
		for (Field field : entry.getClass().getFields()) {
			// getFields lists public fields, inherited ones included; only non-static String
			// fields are stored.
			if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				String value = (String) field.get(entry);
				// Null fields are left out, so reading them back leaves them at the class's
				// defaults.
				if (value != null) {
					editor.putString(field.getName(), value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	/**
	 * 读出setShareForEntry存的实体；文件中什么都没有时返回null
	 */
	public <T> T getEntryForShare(String fileName, Class<T> clazz) {
		SharedPreferences sp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Map<String, ?> all = sp.getAll();
		// An empty file, whether never written or cleared by setShareForEntry with null, gives
		// null rather than an empty object.
		if (all == null || all.isEmpty()) {
			return null;
		}
		try {
			// newInstance needs an accessible no-argument constructor; without one, the exception
			// is caught and null is returned.
			T entry = clazz.newInstance();
			for (Field field : clazz.getFields()) {
				if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Object value = all.get(field.getName());
				// Keys stored with other types are skipped.
				if (value instanceof String) {
					field.set(entry, value);
				}
			}
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 发布房源选过的城市，最早的在前
	 */
	public List<String> GetPublishHouseCity() {
		List<String> list = new ArrayList<String>();
		String citys = getStringForShare(PUBLISH_HOUSE_CITY, PUBLISH_HOUSE_CITY);
		if (!Common.isNullOrEmpty(citys)) {
			// Empty pieces, as in "a,,b", are skipped.
			for (String city : citys.split(",")) {
				if (!Common.isNullOrEmpty(city)) {
					list.add(city);
				}
			}
		}
		return list;
	}

	/**
	 * 记下发布房源的城市：已有的先去掉，再加到最后
	 */
	public Boolean PutPublishHouseCity(String city) {
		if (Common.isNullOrEmpty(city)) {
			return false;
		}
		List<String> list = GetPublishHouseCity();
		// For example, the stored value "A,B,C" with city B becomes "A,C,B".
		list.remove(city);
		list.add(city);
		StringBuilder sb = new StringBuilder();
		for (String c : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(c);
		}
		return mContext.getSharedPreferences(PUBLISH_HOUSE_CITY, Context.MODE_PRIVATE).edit()
				.putString(PUBLISH_HOUSE_CITY, sb.toString()).commit();
	}
}
