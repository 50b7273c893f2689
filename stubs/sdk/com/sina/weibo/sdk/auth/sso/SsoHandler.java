// Stand-in for the Weibo sign-in SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler). There is no Weibo app
// here: authorize() answers as the Weibo user set in the system properties weibo.uid and weibo.token
// (weibo.expires_in: seconds the token lasts, 7776000 when unset), posting {uid, access_token, expires_in} to the
// listener on the main looper. Without those settings nobody is signed in and the listener gets onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void authorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty("weibo.uid");
		final String token = System.getProperty("weibo.token");
		final String expiresIn = System.getProperty("weibo.expires_in", "7776000");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (authInfo == null || uid == null || token == null) {
					listener.onWeiboException(new WeiboException("未登录微博"));
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", token);
				values.putString("expires_in", expiresIn);
				listener.onComplete(values);
			}
		});
	}

	/** authorize() answers directly, so no activity result is ever meant for the stand-in. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
