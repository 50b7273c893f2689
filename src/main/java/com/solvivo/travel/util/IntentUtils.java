/*
 * Starts other apps: it sends plain text to one named package with ACTION_SEND, or opens a call or
 * the dialer for a number. Both paths show a toast through Common.createCustomToast when no app
 * can take the intent.
 */
package com.solvivo.travel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享、拨号
 */
public class IntentUtils {

	/**
	 * 分享文字到指定应用。packageName可带";0"、";1"后缀（同一应用的两个分享入口），包名取分号前的部分
	 */
	public static void shareUtil(Context context, String packageName, String title, String text, String imgurl,
			String url) {
		String pkg = packageName;
		if (pkg != null && pkg.contains(";")) {
			// For example, "a.b;1" becomes "a.b".
			pkg = pkg.substring(0, pkg.indexOf(";"));
		}
		StringBuilder content = new StringBuilder();
		if (!Common.isNullOrEmpty(text)) {
			content.append(text);
		}
		if (!Common.isNullOrEmpty(url)) {
			// The url follows the text after a space; trim on the joined text drops that space
			// when text is empty.
			content.append(" ").append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString().trim());
		intent.setPackage(pkg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
		// would throw when the package is not installed.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Common.createCustomToast(context, "您还没有安装该应用");
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * 打电话：direct为true直接呼出，false打开拨号界面
	 */
	public static void dialPhone(Context context, String phone, boolean direct) {
		// ACTION_CALL places the call at once and needs the call-phone permission; ACTION_DIAL
		// only fills in the number.
		Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Common.createCustomToast(context, "无法拨打电话");
		}
	}
}
