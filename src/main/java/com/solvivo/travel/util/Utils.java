/*
 * Small helpers: checks whether external storage is mounted, hides or shows the soft keyboard
 * through InputMethodManager, and converts dp to pixels using the display density.
 */
package com.solvivo.travel.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * SD卡、软键盘、尺寸换算
 */
public class Utils {

	public static boolean checkSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// When nothing has focus, the decor view's window token still lets the keyboard be
			// hidden.
			view = activity.getWindow().getDecorView();
		}
		hideSoftKeyBoard(activity, view);
	}

	public static void hideSoftKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftKeyBoard(Context context, View view) {
		// Takes focus first, since showSoftInput works on the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 界面刚打开时输入框还没布局好，稍后再弹出键盘
	 */
	public static void showKeyBoardLater(final Context context, final View view) {
		// Posted to the view's own message queue; the delay is in milliseconds.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyBoard(context, view);
			}
		}, 300);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 +
		// 0.5, which is 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
