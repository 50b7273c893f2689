/*
 * Signs the user in with QQ, reads their QQ nickname and avatar, then asks the app server whether
 * that QQ openid is already bound to a member account. onCreate starts the QQ login only when the
 * shared Tencent session is not valid. The result comes back through onActivityResult into
 * loginListener, which stores the token and openid and then requests the user profile. The profile
 * callback logs out of QQ and runs BindTask with the stored openid. A bound member is saved to the
 * application; an unbound one is sent to BindActivity with the nickname and avatar.
 */
package com.solvivo.travel.oauth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.weibo.BindActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QqOauthActivity extends Activity {
	/**
	 * Static, so one Tencent instance is shared by every instance of this activity in the process;
	 * onCreate creates it only when it is still null.
	 */
	static Tencent mTencent;
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	/**
	 * Set during login, and read later by the profile callback to start BindTask.
	 */
	String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "get_simple_userinfo", loginListener);
		}
	}
	/**
	 * A missing key throws a JSONException that is swallowed, so no token is applied. openId is
	 * assigned before the emptiness check and keeps whatever was read.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			// Only when token, expiry and openid are all non-empty are they applied to the SDK.
			if (!TextUtils.isEmpty(token)
					&& !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
	String nickname;
	String figureurl;
	TextView tv;
	/**
	 * Does nothing unless a session is valid, so a login whose token was not applied never reaches
	 * BindTask.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					Common.createCustomToast(QqOauthActivity.this, "onError: " + e.errorDetail);
					finish();
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject)response;
					if(json.has("nickname")){
						try {
							nickname = json.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(json.has("figureurl")){
						try {
							figureurl = json.getString("figureurl_qq_2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Logging out clears the session, so the next launch fails the isSessionValid
					// check in onCreate and logs in again.
					mTencent.logout(QqOauthActivity.this);
					// openId, nickname and figureurl are fields, so BindTask's onPostExecute can
					// read the values captured here.
					new BindTask().execute(openId);
				}

				@Override
				public void onCancel() {
				}

			};
			UserInfo info = new UserInfo(this, mTencent.getQQToken());
			info.getUserInfo(listener);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// login and app-bar request codes of the Tencent SDK
		if (requestCode == 11101 || requestCode == 10102) {
			// Passing loginListener routes the login result into BaseUiListener.onComplete.
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A null or empty JSON response counts as a failed login and closes the activity.
			if (null == response) {
				Common.createCustomToast(QqOauthActivity.this, "登录失败");
				finish();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Common.createCustomToast(QqOauthActivity.this, "登录失败");
				finish();
				return;
			}
			Common.createCustomToast(QqOauthActivity.this, "授权成功");
			doComplete((JSONObject)response);
		}
		/**
		 * Empty hook that is called only after the response passes the checks above; loginListener
		 * overrides it.
		 */
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Common.createCustomToast(QqOauthActivity.this, "onError: " + e.errorDetail);
			finish();
		}

		@Override
		public void onCancel() {
			Common.createCustomToast(QqOauthActivity.this, "取消 ");
			finish();
		}
	}
private class BindTask extends AsyncTask<String,Void,Member>
{
	private Exception mException;
	@Override
	protected void onPreExecute() {
		// Cancelling the dialog also cancels the task, so no bind result is handled after the
		// activity closes.
		Common.showLoading(QqOauthActivity.this, "正在获取账号信息，请稍候", new DialogInterface.OnCancelListener() {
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
			hashMap.put("opentype", "1");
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
		// Only the string "0" opens BindActivity. A null result field also counts as bound,
		// because "0".equals(null) is false.
		if (!"0".equals(result.result)) {
			TravelApplication.getSelf().setUserInfo(result);
			finish();
		}else{
			Intent intent = new Intent(QqOauthActivity.this,BindActivity.class);
			intent.putExtra("oauthId", result.oauthid);
			intent.putExtra("photo", figureurl);
			intent.putExtra("nickName",nickname);
			intent.putExtra("bind", "QQ");
			startActivity(intent);
			finish();
		}
	}
}
}
