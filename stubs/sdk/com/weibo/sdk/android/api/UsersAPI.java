// Stand-in for the older Weibo SDK's user calls (com.weibo.sdk.android.api.UsersAPI): the profile of the signed-in
// user (weibo.uid, screen name weibo.nickname, picture weibo.avatar; a name made from the uid and no picture when
// unset). Another uid is not found. See WeiboAPI.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(final long uid, RequestListener listener) {
		request(new Answer() {
			@Override
			public String answer() throws Exception {
				String own = System.getProperty("weibo.uid");
				if (own == null || Long.parseLong(own) != uid) {
					throw new Exception("User does not exists!");
				}
				JSONObject user = new JSONObject();
				user.put("id", uid);
				user.put("screen_name", System.getProperty("weibo.nickname", "weibo_" + uid));
				user.put("avatar_large", System.getProperty("weibo.avatar", ""));
				return user.toString();
			}
		}, listener);
	}
}
