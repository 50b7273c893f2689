/*
 * Wraps org.json calls so they return empty strings, null or nothing instead of throwing, and
 * copies values between JSONObjects and plain objects by reflection on field names. toJson and
 * toBean only see fields declared directly on the class, never inherited ones, and they skip
 * static fields.
 */
package com.zenbevio.secure.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtil {

    /**
     * 取字符串值，没有该键或值为 null 时返回 ""
     */
    public static String getString(JSONObject json, String key) {
        // isNull is also true when the key is absent, so a missing key and a JSON null both give
        // "".
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            // A JSONException is only printed, and the object keeps its previous contents.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析 JSON 文本，不是 JSON 时返回 null
     */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 把 bean 的字段转成 JSON
     */
    public static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        if (bean == null) {
            return json;
        }
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                // Null field values are stored as "", so every non-static field appears as a key.
                json.put(field.getName(), value == null ? "" : value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 用 JSON 中同名的值填充 bean 的字段
     */
    public static <T> T toBean(JSONObject json, Class<T> type) {
        try {
            // Needs an accessible no-argument constructor; otherwise the exception is printed and
            // null is returned.
            T bean = type.newInstance();
            for (Field field : type.getDeclaredFields()) {
                // A null json still yields a bean, with every field left at its default.
                if (Modifier.isStatic(field.getModifiers()) || json == null || !json.has(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> t = field.getType();
                // Only String, boolean, long and int fields are filled; fields of any other type
                // keep their defaults. The opt getters give false or 0 when a value can't be
                // converted.
                if (t == String.class) {
                    field.set(bean, getString(json, field.getName()));
                } else if (t == boolean.class) {
                    field.setBoolean(bean, json.optBoolean(field.getName()));
                } else if (t == long.class) {
                    field.setLong(bean, json.optLong(field.getName()));
                } else if (t == int.class) {
                    field.setInt(bean, json.optInt(field.getName()));
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
