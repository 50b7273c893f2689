/*
 * Wraps the app's default SharedPreferences with a boolean getter and setter. The preferences are
 * fetched once, in the constructor.
 */
package com.calderel.zxchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写
 */
public class SharedPreferencesUtils {

	private SharedPreferences sp;

	public SharedPreferencesUtils(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean PreferenceGetBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void PreferenceSetBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is on disk by the time this returns.
		sp.edit().putBoolean(key, value).commit();
	}
}
