/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry).
 * Only the members the app calls. It sends nothing anywhere: it keeps, in memory, which screen
 * is in front, how many pages were shown and the errors that were reported, and logs them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static String currentPage;
	private static int pageCount;
	private static final List<String> errors = new ArrayList<String>();

	public static synchronized void onResume(Context context) {
		currentPage = context.getClass().getName();
		pageCount++;
		Log.d(TAG, "page start " + currentPage);
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		if (page.equals(currentPage)) {
			currentPage = null;
		}
		Log.d(TAG, "page end " + page);
	}

	public static synchronized void reportError(Context context, String error) {
		errors.add(error);
		Log.d(TAG, "error " + error);
	}
}
