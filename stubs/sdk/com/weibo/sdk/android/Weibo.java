// Stand-in for the older Weibo SDK's entry (com.weibo.sdk.android.Weibo). There is no Weibo app or authorization page
// here: authorize() answers as the Weibo user whose token is set in the system property weibo.token
// (weibo.expires_in: seconds it lasts, 7776000 when unset), posting {access_token, expires_in} to the listener on the
// main looper. Without the setting nobody is signed in and the listener gets onError.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final String token = System.getProperty("weibo.token");
		final String expiresIn = System.getProperty("weibo.expires_in", "7776000");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appKey == null || redirectUrl == null || token == null) {
					listener.onError(new WeiboDialogError("未登录微博"));
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", expiresIn);
				listener.onComplete(values);
			}
		});
	}
}
