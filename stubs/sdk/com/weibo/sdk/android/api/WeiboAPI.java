// Stand-in for the older Weibo SDK's API base (com.weibo.sdk.android.api.WeiboAPI). Weibo's server is not here: a
// call is answered on a background thread, as the SDK does, from the signed-in Weibo user set in the system properties
// (weibo.token, weibo.uid, weibo.nickname, weibo.avatar). A token other than weibo.token, or one that has run out,
// is refused with onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {
	protected final Oauth2AccessToken accessToken;

	protected WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** What Weibo's server answers for this call, as JSON text; called only with a valid token. */
	protected interface Answer {
		String answer() throws Exception;
	}

	protected void request(final Answer answer, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String token = System.getProperty("weibo.token");
				if (accessToken == null || !accessToken.isSessionValid() || !accessToken.getToken().equals(token)) {
					listener.onError(new WeiboException("invalid_access_token"));
					return;
				}
				String response;
				try {
					response = answer.answer();
				} catch (Exception e) {
					listener.onError(new WeiboException(e.getMessage()));
					return;
				}
				listener.onComplete(response);
			}
		}.start();
	}
}
