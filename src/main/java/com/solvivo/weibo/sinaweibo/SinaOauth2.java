/*
 * Runs Sina Weibo sign-in for an Activity, then logs the user in or sends them to account binding.
 * The constructor opens the SDK authorize dialog, and AuthDialogListener then builds an
 * Oauth2AccessToken and fetches the uid. Next it fetches the profile for its screen name and large
 * avatar and asks CheckBind.ashx, with opentype 2, whether the uid is bound. A bound account fills
 * TravelApplication's static fields and preferences and may start the notification service. Both
 * outcomes end the Weibo session, send end to the handler given to endHandler, and finish the
 * activity, so endHandler must be called before a login completes.
 */
package com.solvivo.weibo.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.Member;
import com.solvivo.weibo.BindActivity;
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

	public static final String REDIRECT_URL = "http://www.travel.example/";
	/**
	 * Message code sent to the handler once the login flow has resolved.
	 */
	public static final int end = 0;
	/**
	 * Static, so it is shared by every instance and the last endHandler call wins.
	 */
	private static Handler mHandler;

	public static void endHandler(Handler handler) {
		mHandler = handler;

	}

	/**
	 * Static and replaced on each completed authorization, so it always holds the latest token.
	 */
	public static Oauth2AccessToken accessToken;
	private Activity activity;

	public SinaOauth2(Activity activity) {
		this.activity = activity;
		Weibo mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		mWeibo.authorize(activity, new AuthDialogListener());
	}

	public class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// An invalid session ends the flow silently, with no toast and no finish.
			if (accessToken.isSessionValid()) {
				final AccountAPI accountAPI = new AccountAPI(accessToken);
				accountAPI.getUid(new RequestListener() {
					@Override
					public void onComplete(String response) {
						// If the response lacks a uid or it is not numeric, the exception is
						// printed and show runs with uidLong still 0.
						long uidLong = 0L;
						try {
							JSONObject jsonObject = new JSONObject(response);
							openId = jsonObject.getString("uid");
							uidLong = Long.parseLong(openId);
						} catch (Exception e) {
							e.printStackTrace();
						}

						UsersAPI usersAPI = new UsersAPI(accessToken);
						usersAPI.show(uidLong, new RequestListener() {
							@Override
							public void onComplete(String response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// getString throws when a key is missing, which routes to
									// toast() and finishes the activity.
									String nickName = jsonObject.getString("screen_name");
									String photo = jsonObject.getString("avatar_large");
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("opentype", "2");
									params.put("openid", openId);
									Member result = HttpResult.getBeanByPullXml("CheckBind.ashx", params, Member.class);
									// A result of "0" means unbound; any other value becomes the
									// user id, as in the QQ flow.
									if (!"0".equals(result.result)) {
										TravelApplication.UID = result.result;
										TravelApplication.PRE_EAMIL = result.mail;
										TravelApplication.member = result;
										TravelApplication.VERIFYCODE = result.verify;
										ShareUtils util = new ShareUtils(activity);
										util.setShareForEntry("user_info", result);
										String sharedPreName = "notifi";
										String key = "uid";
										String uid = activity.getSharedPreferences(sharedPreName, Activity.MODE_PRIVATE).getString(key,
												null);
										boolean isOpen = activity.getSharedPreferences(sharedPreName, Activity.MODE_PRIVATE).getBoolean(
												"isOpen", false);
										// The service starts for a new uid, or for the stored uid
										// only when isOpen is true.
										if (TravelApplication.UID.equals(uid)) {
											if (isOpen) {
												Intent noti = new Intent(activity, NotificationService.class);
												activity.startService(noti);
											}
										} else {
											Intent noti = new Intent(activity, NotificationService.class);
											activity.startService(noti);
										}
										// The session is ended through a no-op listener before the
										// handler is told and the activity finishes.
										accountAPI.endSession(requestListener);
										mHandler.sendEmptyMessage(end);
										activity.finish();
									} else {
										String oauthId = result.oauthid;
										Intent intent = new Intent(activity, BindActivity.class);
										intent.putExtra("oauthId", oauthId);
										intent.putExtra("photo", photo);
										intent.putExtra("nickName", nickName);
										intent.putExtra("bind", "sina");
										// The bind branch also ends the session before opening
										// BindActivity with the fetched profile.
										accountAPI.endSession(requestListener);
										activity.startActivity(intent);
										mHandler.sendEmptyMessage(end);
										activity.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
									toast();
								}
							}

							@Override
							public void onError(WeiboException e) {
								toast();
							}

							@Override
							public void onIOException(IOException e) {
								toast();
							}
						});

					}

					@Override
					public void onIOException(IOException e) {
						toast();
					}

					@Override
					public void onError(WeiboException e) {
						toast();
					}
				});
			}
		}

		// RequestListener
		RequestListener requestListener = new RequestListener() {
			@Override
			public void onComplete(String response) {
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
			}

		};

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(activity, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			// Dialog errors and cancel only show a toast; unlike toast(), they leave the activity
			// open.
			Toast.makeText(activity, "Auth cancel", Toast.LENGTH_LONG).show();
		}

		/**
		 * Shared by every request failure; shows the message and then finishes the activity.
		 */
		private void toast() {
			// Weibo calls back on its own thread; the toast needs the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "登录失败，请重新登录", Toast.LENGTH_LONG).show();
					activity.finish();
				}
			});
		}

	}

	/**
	 * Written in the uid callback and read in the profile callback and the server request.
	 */
	private String openId;

}
