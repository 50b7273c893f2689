// Stand-in for the QQ (Tencent) sign-in SDK (com.tencent.tauth.Tencent). There is no QQ app here: login() answers as
// the QQ user set in the system properties qq.openid and qq.token (qq.expires_in: seconds the token lasts, 7776000
// when unset), posting {openid, access_token, expires_in} to the listener on the main looper, as the QQ app's answer
// would come back. Without those settings nobody is signed in to QQ and the listener gets onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = System.getProperty("qq.openid");
		final String accessToken = System.getProperty("qq.token");
		final String expiresIn = System.getProperty("qq.expires_in", "7776000");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null || accessToken == null) {
					listener.onError(new UiError("未登录QQ"));
					return;
				}
				try {
					JSONObject answer = new JSONObject();
					answer.put("ret", 0);
					answer.put("openid", openId);
					answer.put("access_token", accessToken);
					answer.put("expires_in", expiresIn);
					listener.onComplete(answer);
				} catch (Exception e) {
					listener.onError(new UiError(e.toString()));
				}
			}
		});
		return 0;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}

	public QQToken getQQToken() {
		return token;
	}

	/** The stand-in answers login() directly, so no activity result is ever meant for it. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
