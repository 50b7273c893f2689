/*
 * Runs QQ sign-in for an Activity, then logs the user into the travel app or sends them to account
 * binding. The constructor launches the Tencent auth view and registers AuthReceiver for its
 * browser broadcast. The receiver takes the access token, asks for the open id, then the user
 * info, and parses a nickname and photo link from that text. It then asks the server endpoint
 * CheckBind.ashx whether the open id is bound. A bound account fills TravelApplication's static
 * fields and saved preferences, may start the notification service and finishes the activity. An
 * unbound one opens BindActivity, and the owner calls onDestroy to unregister the receiver.
 */
package com.solvivo.weibo.qqweibo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.Member;
import com.solvivo.weibo.BindActivity;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QqOauth {
	/**
	 * Host used to launch views, register the receiver, post results to the UI thread and finish
	 * once login is resolved.
	 */
	Activity activity;

	public QqOauth(Activity activity) {
		this.activity = activity;
		// Both launching the auth view and registering the receiver happen here, so callers only
		// construct the object and later call onDestroy.
		auth(mAppid, "_self");
		registerIntentReceivers();
	}

	public static final int REQUEST_PICK_PICTURE = 1001;

	/**
	 * Set by the receiver and reused for the user info request.
	 */
	public String mAccessToken;

	public String mOpenId;

	/**
	 * Sent both as the client_id extra and to the user info call.
	 */
	public String mAppid = "YOUR_QQ_APP_ID";

	private AuthReceiver receiver;

	/**
	 * Comma-separated permission list passed to the auth view as its scope extra.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";

	private void auth(String appId, String target) {
		Intent intent = new Intent(activity, TAuthView.class);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		activity.startActivity(intent);
	}

	public void onDestroy() {
		// onDestroy is also called from the failure callbacks, so it can run twice.
		// unregisterIntentReceivers catches the exception Android throws for a receiver that is no
		// longer registered.
		if (receiver != null)
			unregisterIntentReceivers();
	}

	// 注册广播接收器－在对应的activity中
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		activity.registerReceiver(receiver, filter);
	}

	// 反注册广播
	private void unregisterIntentReceivers() {
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class AuthReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle exts = intent.getExtras();
			String access_token = exts.getString("access_token");
			@SuppressWarnings("unused")
			String error = exts.getString("error");
			// Without a token, for example when the broadcast carries only an error, nothing
			// further happens.
			if (access_token != null) {
				mAccessToken = access_token;
				TencentOpenAPI.openid(access_token, new Callback() {

					@Override
					public void onSuccess(final Object obj) {
						// Each callback result is handled through runOnUiThread, so toasts and
						// activity changes run on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final String openId = ((OpenId) obj).getOpenId();
								// An empty open id ends the flow silently, with no toast and the
								// receiver still registered.
								if (!Common.isNullOrEmpty(openId)) {
									TencentOpenAPI.userInfo(mAccessToken, mAppid, openId, new Callback() {
										@Override
										public void onSuccess(final Object obj) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													String nickName = null;
													String photo = null;
													String[] userStr = obj.toString().split("\n");
													if (userStr.length > 0 && !Common.isNullOrEmpty(userStr[0])) {
														String[] nameParts = userStr[0].split(":");
														if (nameParts.length > 1) nickName = nameParts[1];
													}
													if (userStr.length > 3 && !Common.isNullOrEmpty(userStr[3])) {
														Pattern p = Pattern.compile("http://(.*?)$");
														Matcher m = p.matcher(userStr[3]);
														while (m.find()) {
															photo = m.group();
														}
													}
													try {
														HashMap<String, String> params = new HashMap<String, String>();
														// opentype 1 marks a QQ identity to the server.
														params.put("opentype", "1");
														params.put("openid", openId);
														// A failed request or a null result falls into the
														// catch below and shows the failure toast.
														Member result = HttpResult.getBeanByPullXml(
																"CheckBind.ashx", params, Member.class);
														// A result of "0" means the open id is not bound;
														// any other value is taken as the user id.
														if (!"0".equals(result.result)) {
															TravelApplication.UID = result.result;
															TravelApplication.PRE_EAMIL = result.mail;
															TravelApplication.member = result;
															TravelApplication.VERIFYCODE = result.verify;
															ShareUtils util = new ShareUtils(activity);
															util.setShareForEntry("user_info", result);

															String sharedPreName = "notifi";
															String key = "uid";
															String uid = activity.getSharedPreferences(sharedPreName,
																	Context.MODE_PRIVATE).getString(key, null);
															boolean isOpen = activity.getSharedPreferences(
																	sharedPreName, Context.MODE_PRIVATE).getBoolean("isOpen", false);
															// The service starts when the stored uid differs
															// from this user, or when it matches and isOpen is
															// true; a matching uid with isOpen false skips it.
															if (TravelApplication.UID.equals(uid)) {
																if (isOpen) {
																	Intent noti = new Intent(activity,
																			NotificationService.class);
																	activity.startService(noti);
																}
															} else {
																Intent noti = new Intent(activity,
																		NotificationService.class);
																activity.startService(noti);
															}
															activity.finish();
														} else {
															// nickName and photo may be null here if parsing
															// found nothing.
															String oauthId = result.oauthid;
															Intent intent = new Intent(activity, BindActivity.class);
															intent.putExtra("oauthId", oauthId);
															intent.putExtra("photo", photo);
															intent.putExtra("nickName", nickName);
															intent.putExtra("bind", "QQ");
															activity.startActivity(intent);
															activity.finish();
														}
													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(activity, "获取账号信息失败", Toast.LENGTH_SHORT).show();
													}
												}
											});
										}

										@Override
										public void onFail(int ret, String msg) {
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(activity, "获取账号信息失败", Toast.LENGTH_SHORT).show();
													onDestroy();
												}
											});
										}

									});

								}

							}
						});

					}

					@Override
					public void onFail(int ret, String msg) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onDestroy();
							}
						});
					}

				});

			}
		}

	}
}
