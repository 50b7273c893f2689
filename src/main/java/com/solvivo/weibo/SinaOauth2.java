/*
 * Signs a user in with Sina Weibo and checks the account against the app's server. The constructor
 * opens the SDK authorization dialog with AuthDialogListener. On success, the token goes into the
 * static accessToken, the uid comes from AccountAPI, the profile comes from UsersAPI, and a
 * CheckBind request with opentype "2" is sent inside that profile callback. Both results end the
 * Weibo session, send end through the static mHandler and finish the activity, so endHandler must
 * be called before a login completes.
 */
package com.solvivo.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class SinaOauth2 {
	public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.travel-app.example/";
	/**
	 * This is the message code sent to the handler when login finishes.
	 */
	public static final int end = 0;
	/**
	 * The token is static, so every instance shares it and each completed authorization overwrites
	 * it.
	 */
	public static Oauth2AccessToken accessToken;
	private static Handler mHandler;
	private Activity activity;
	private String openId;
	public SinaOauth2(Activity activity) {
		this.activity = activity;
		Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		mWeibo.authorize(activity, new AuthDialogListener());
	}
	/**
	 * Stores the handler as a static field, so it is shared by all instances.
	 */
	public static void endHandler(Handler handler) {
		mHandler = handler;
	}
	
	public class AuthDialogListener implements WeiboAuthListener {
		/**
		 * This listener does nothing when passed to endSession, so the outcome of ending the
		 * session is ignored.
		 */
		RequestListener requestListener = new RequestListener() {
			public void onIOException(IOException e) {
				
			}
			public void onError(WeiboException e) {
				
			}
			public void onComplete(String response) {
			}
		};

		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// If the session is not valid, nothing happens: there is no toast and the activity
			// stays open.
			if (accessToken.isSessionValid()) {
				final AccountAPI accountAPI = new AccountAPI(accessToken);
				accountAPI.getUid(new RequestListener() {
					public void onIOException(IOException e) {
						toast();
					}

					public void onError(WeiboException e) {
						toast();
					}

					public void onComplete(String result) {
						// If the uid response cannot be parsed, uid stays 0 and is still passed to
						// show.
						long uid = 0;
						try {
							JSONObject jsonObject = new JSONObject(result);
							openId = jsonObject.getString("uid");
							uid = Long.parseLong(openId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						UsersAPI usersAPI = new UsersAPI(accessToken);
						usersAPI.show(uid, new RequestListener() {
							public void onIOException(IOException e) {
								toast();
							}
							public void onError(WeiboException e) {
								toast();
							}
							public void onComplete(String result) {
								String nickName = null;
								String photo = null;
								try {
									JSONObject jsonObject = new JSONObject(result);
									nickName = jsonObject.getString("screen_name");
									photo = jsonObject.getString("avatar_large");
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("opentype", "2");
									hashMap.put("openid", openId);
									hashMap.put("mac", Apn.getMac());
									hashMap.put("ip", NetUtils.getIpAddress());
									hashMap.put("jing", UtilsVar.LOCATION_X);
									hashMap.put("wei", UtilsVar.LOCATION_Y);
									hashMap.put("messagename", "CheckBind");
									Member data = HttpApi.getBeanByPullXml(hashMap,Member.class);
									// A null response or a result of "0" means no linked account.
									// The server's oauthid, the Weibo screen name and the large
									// avatar go to BindActivity with bind type "sina".
									if(data==null||"0".equals(data.result)){
										String oauthId = data != null ? data.oauthid : null;
										Intent intent=new Intent(activity,BindActivity.class);
										intent.putExtra("oauthId", oauthId);
										intent.putExtra("photo", photo);
										intent.putExtra("nickName", nickName);
										intent.putExtra("bind", "sina");
										accountAPI.endSession(requestListener);
										activity.startActivity(intent);
										mHandler.sendEmptyMessage(end);
										activity.finish();
									}else{
										TravelApplication.getSelf().setUserInfo(data);
										accountAPI.endSession(requestListener);
										mHandler.sendEmptyMessage(end);
										activity.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
									toast();
								}
								
							}
						});
					}
				});
				
			}
		}

		/**
		 * SDK authorization errors and cancellation only show a toast and do not finish the
		 * activity.
		 */
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity, "Auth exception : " + e.getMessage(),Toast.LENGTH_LONG).show();
		}

		public void onError(WeiboDialogError e) {
			Toast.makeText(activity, "Auth error : " + e.getMessage(),Toast.LENGTH_LONG).show();
		}

		public void onCancel() {
			Toast.makeText(activity, "Auth cancel", Toast.LENGTH_LONG).show();
		}
		/**
		 * Used by every failure of the uid lookup, the profile lookup and the bind check: it shows
		 * a retry message and finishes the host activity.
		 */
		private void toast(){
			// Weibo calls back on its own thread; the toast needs the UI thread.
			activity.runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(activity, "登录失败，请重新登录", Toast.LENGTH_LONG).show();
					activity.finish();
				}
			});
		}
	}
}
