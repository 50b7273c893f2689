// Stand-in for the older Weibo SDK's account calls (com.weibo.sdk.android.api.AccountAPI): the uid of the signed-in
// user (system property weibo.uid) and the end of the session. See WeiboAPI.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		request(new Answer() {
			@Override
			public String answer() throws Exception {
				String uid = System.getProperty("weibo.uid");
				if (uid == null) {
					throw new Exception("no uid");
				}
				return new JSONObject().put("uid", Long.parseLong(uid)).toString();
			}
		}, listener);
	}

	public void endSession(RequestListener listener) {
		request(new Answer() {
			@Override
			public String answer() throws Exception {
				String uid = System.getProperty("weibo.uid");
				return new JSONObject().put("id", uid).toString();
			}
		}, listener);
	}
}
