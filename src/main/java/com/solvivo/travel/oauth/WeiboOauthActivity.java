/*
 * Signs the user in through Weibo SSO, exchanges the token with the app server for an openid,
 * nickname and avatar, then checks whether that openid is bound to a member account. onCreate
 * builds the SsoHandler and starts authorization. onActivityResult must forward the result to the
 * handler so that AuthListener runs. A valid token starts GetTokenTask. Its non-"0" reply stores
 * the nickname and avatar in fields and starts BindTask. BindTask either saves the member to the
 * application or opens BindActivity.
 */
package com.solvivo.travel.oauth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.LoginOpenid;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.weibo.BindActivity;

import java.util.Date;
import java.util.HashMap;

public class WeiboOauthActivity extends Activity {
	private AuthInfo mWeiboAuth;

	private Oauth2AccessToken mAccessToken;

	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://m.travel.example/", "");

		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// hand the SSO result back to the Weibo SDK
		if (mSsoHandler != null) {
			// Without this call the SSO result never reaches AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Filled in by GetTokenTask from the server reply, then read by BindTask when it sends the
	 * user on or saves the member.
	 */
	public  String headimgurl;
	public String nickname;
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid token shows a toast but does not call finish, so the activity stays open
			// with no further request.
			if (mAccessToken.isSessionValid()) {
				// Expiry is in milliseconds. For example, an expiry 3,600,500 ms after now gives
				// "3600", because integer division truncates the remainder.
				Toast.makeText(WeiboOauthActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
				// remaining token lifetime is sent in seconds
				new GetTokenTask().execute(mAccessToken.getToken(),mAccessToken.getUid(),(mAccessToken.getExpiresTime()-new Date().getTime())/1000+"");
			} else {
				Toast.makeText(WeiboOauthActivity.this, "签名错误", Toast.LENGTH_LONG).show();

			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WeiboOauthActivity.this, "取消", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WeiboOauthActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}

	}
	/**
	 * The parameters arrive in the order token, uid, remaining seconds. Any exception returns
	 * null, and onPostExecute then closes the activity.
	 */
	private class GetTokenTask extends AsyncTask<String,Void,LoginOpenid> {
		@Override
		protected LoginOpenid doInBackground(String... params) {
			LoginOpenid result = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("access_token", params[0]);
				hashMap.put("uid", params[1]);
				hashMap.put("expires_in", params[2]);
				hashMap.put("o", "sina");
				hashMap.put("mac", Apn.getMac());
				hashMap.put("ip", NetUtils.getIpAddress());
				hashMap.put("jing", UtilsVar.LOCATION_X);
				hashMap.put("wei", UtilsVar.LOCATION_Y);
				hashMap.put("messagename", "loginopenid");
				result = HttpApi.getBeanByPullXml(hashMap, LoginOpenid.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(LoginOpenid result) 
		{
			super.onPostExecute(result);
			// A null or "0" result closes the activity with no further request.
			if (result!=null&&!"0".equals(result.result)) {
				// These are stored before BindTask starts so that its onPostExecute can use them.
				nickname = result.nickname;
				headimgurl = result.headimgurl;
				new BindTask().execute(result.openid);
			} else {
				finish();
			}
		}
	}
	private class BindTask extends AsyncTask<String,Void,Member>
	{
		private Exception mException;
		@Override
		protected void onPreExecute() {
			Common.showLoading(WeiboOauthActivity.this, "正在获取账号信息，请稍候", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					BindTask.this.cancel(true);
					finish();
				}
			});
		}
		@Override
		protected Member doInBackground(String... params) {
			Member result = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// opentype "2" marks the openid as a Weibo id, where QQ sends "1".
				hashMap.put("opentype", "2");
				hashMap.put("openid", params[0]);
				hashMap.put("mac", Apn.getMac());
				hashMap.put("ip", NetUtils.getIpAddress());
				hashMap.put("jing", UtilsVar.LOCATION_X);
				hashMap.put("wei", UtilsVar.LOCATION_Y);
				hashMap.put("messagename", "CheckBind");
				result = HttpApi.getBeanByPullXml(hashMap, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			if (result == null) {
				finish();
				return;
			}
			if (!"0".equals(result.result)) {
				// Replaces icon when it is empty or differs, so afterwards icon always equals
				// headimgurl, even when headimgurl is null.
				if ( TextUtils.isEmpty(result.icon)||!result.icon.equals(headimgurl)) {
					result.icon = headimgurl;
				}
				TravelApplication.getSelf().setUserInfo(result);
				finish();
			}else{
				// Reached only when the server returns the string "0". The oauth id, avatar and
				// nickname are passed on, with "sina" as the binding type.
				Intent intent = new Intent(WeiboOauthActivity.this,BindActivity.class);
				intent.putExtra("oauthId", result.oauthid);
				intent.putExtra("photo", headimgurl);
				intent.putExtra("nickName",nickname);
				intent.putExtra("bind", "sina");
				startActivity(intent);
				finish();
			}
		}
	}
}
