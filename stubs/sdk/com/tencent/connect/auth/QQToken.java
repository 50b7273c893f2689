// Stand-in for the QQ (Tencent) sign-in SDK's session token (com.tencent.connect.auth.QQToken): the app id, open id
// and access token of the signed-in QQ user, with the time the token runs out.
package com.tencent.connect.auth;

public class QQToken {
	String appId;
	String openId;
	String accessToken;
	long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (Exception e) {
		}
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}
}
