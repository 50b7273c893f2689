/*
 * Shows a short toast for a failed network request, choosing the text by the exception's type.
 * Only an IOException not matched earlier shows the t_network_error resource; null, every other
 * branch and the fallback show one identical literal message.
 */
package com.solvivo.travel.util;

import android.content.Context;
import android.widget.Toast;

import com.solvivo.travel.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.xmlpull.v1.XmlPullParserException;

public class NotificationUtils {
	public static void ToastReasonForFailure(Context context, Exception e) {
		if (e == null) {
			Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
		} else if (e instanceof SocketTimeoutException) {
			Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
		} else if (e instanceof SocketException) {
			Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
		} else if (e instanceof IOException) {
			Toast.makeText(context, R.string.t_network_error, Toast.LENGTH_SHORT).show();
		} else if (e instanceof XmlPullParserException) {
			Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
		}
	}
}
