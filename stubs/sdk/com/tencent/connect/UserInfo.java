// Stand-in for the QQ (Tencent) SDK's profile call (com.tencent.connect.UserInfo). The profile of the signed-in QQ
// user comes from the system properties qq.nickname and qq.figureurl (both optional); the call fails when the token
// is not (or no longer) valid, as QQ's server would refuse it.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError("access token invalid"));
					return;
				}
				try {
					JSONObject profile = new JSONObject();
					profile.put("ret", 0);
					String nickname = System.getProperty("qq.nickname");
					if (nickname != null) {
						profile.put("nickname", nickname);
					}
					String figure = System.getProperty("qq.figureurl");
					if (figure != null) {
						profile.put("figureurl", figure);
						profile.put("figureurl_qq_2", figure);
					}
					listener.onComplete(profile);
				} catch (Exception e) {
					listener.onError(new UiError(e.toString()));
				}
			}
		});
	}
}
