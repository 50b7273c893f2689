// Stand-in for the Weibo sign-in SDK's app settings (com.sina.weibo.sdk.auth.AuthInfo): app key, redirect URL, scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	String appKey;
	String redirectUrl;
	String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
