/*
 * Signs a user in through QQ web authorization and then checks that QQ identity against the app's
 * server. The constructor opens the TAuthView authorization screen and registers AuthReceiver for
 * the "com.tencent.auth.BROWSER" broadcast. The receiver takes the returned access token, resolves
 * the open id, reads the user info into nickName and photo, and then starts BindTask. BindTask
 * sends a CheckBind request in the background and either stores the returned Member as the current
 * user or opens BindActivity with the profile fields. onDestroy unregisters the receiver and is
 * called from the failure callbacks.
 */
package com.solvivo.weibo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QqOauth {
	public String mAppid = "YOUR_QQ_APP_ID";
	public String mAccessToken;
	public String mOpenId;
	/**
	 * 已申请的权限
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private String nickName=null;
	private String oauthId=null;
	private String photo=null;
	/**
	 * 主要用于注册广播接收器
	 */
	private AuthReceiver receiver;
	public static final int REQUEST_PICK_PICTURE = 1001;
	Activity activity;
	/**
	 * Creating the object starts the login by itself, and the receiver is registered before the
	 * constructor returns.
	 */
	public QqOauth(Activity activity){
		this.activity=activity;
		auth(mAppid, "_self");
		registerIntentReceivers();//注册广播接收器
	}
	/**
	 * Sends the client id, the requested scope and the target as extras, and the constructor
	 * passes "_self" as the target.
	 */
	private void auth(String clientId, String target) {
		Intent intent = new Intent(activity, TAuthView.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		activity.startActivity(intent);
	}
	
	/**
	 * 广播接收器,每次从认证页面返回消息后,都会自动调用此广播进一步处理返回的结果
	 *
	 */
	public class AuthReceiver extends BroadcastReceiver {

		/**
		 * A broadcast without access_token does nothing, so the receiver stays registered and
		 * waits for the next one.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String accessToken = extras.getString("access_token");
			String error = extras.getString("error");
			if(accessToken != null ){
				mAccessToken=accessToken;
				// Each SDK callback moves onto the UI thread with runOnUiThread before it touches
				// the activity or shows a toast.
				TencentOpenAPI.openid(accessToken, new Callback(){

					public void onSuccess(final Object obj) {
						activity.runOnUiThread(new Runnable(){

							public void run() {
								OpenId openid = (OpenId)obj;
								final String openId=openid.getOpenId();
								// An empty open id ends the flow silently, with no toast and no
								// unregistering.
								if(!Common.isNullOrEmpty(openId)){
									UtilLog.i("QAuth", "openId"+openId);
									TencentOpenAPI.userInfo(mAccessToken, mAppid, openId, new Callback(){
										public void onSuccess(final Object obj) {
											activity.runOnUiThread(new Runnable(){
												public void run() {
													UtilLog.i("QAuth", "succ");
													// The user info text is split into lines, and only
													// the text between the first and second colon of
													// line one is kept, so "nickname:Tom" gives "Tom".
													String[] userStr=obj.toString().split("\n");
													if(userStr.length>0 && !Common.isNullOrEmpty(userStr[0])){
														String[] nameParts=userStr[0].split(":");
														if(nameParts.length>1) nickName=nameParts[1];
													}
													if(userStr.length>3 && !Common.isNullOrEmpty(userStr[3])){
														Pattern p = Pattern.compile("http://(.*?)$"); 
												        Matcher m = p.matcher(userStr[3]);
												        while (m.find()){
												        	photo=m.group();
												        }
													}
													try{
														BindTask bind=new BindTask();
														bind.execute(new String[]{openId});
													}catch(Exception ex){
														ex.printStackTrace();
													}
													
												}
											});
										}

										public void onFail(int ret, String msg) {
											activity.runOnUiThread(new Runnable(){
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

					public void onFail(int ret, final String msg) {
						activity.runOnUiThread(new Runnable(){
							public void run() {
								onDestroy();
							}
						});
						
					}
					
				});
			}
			
		}
	}
	/**
	 * The receiver field is never cleared, so a second call tries to unregister again and the
	 * catch in unregisterIntentReceivers absorbs the error.
	 */
	public void onDestroy() {
		if (receiver != null) {
			unregisterIntentReceivers();//注销广播接收器
		}
	}
	
	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		activity.registerReceiver(receiver, filter);
	}
	private void unregisterIntentReceivers() {
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the server bind check for a QQ open id and then leaves the host activity by one of two
	 * routes.
	 */
	private class BindTask extends AsyncTask<String, Void, Member>{
		private Exception mException;
		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(activity);
			Common.showLoading(activity, "正在获取账号信息，请稍候",new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					BindTask.this.cancel(true);
				}
			});
		}
		
		@Override
		protected Member doInBackground(String... params) {
			Member data=null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("opentype", "1");
				hashMap.put("openid", params[0]);
				hashMap.put("mac", Apn.getMac());
				hashMap.put("ip", NetUtils.getIpAddress());
				hashMap.put("jing", UtilsVar.LOCATION_X);
				hashMap.put("wei", UtilsVar.LOCATION_Y);
				hashMap.put("messagename", "CheckBind");
				data = HttpApi.getBeanByPullXml(hashMap,Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException=e;
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			// A request failure shows a toast but leaves the activity open.
			if(mException!=null){
				Toast.makeText(activity, "获取账号信息失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A null response or a result of "0" means no linked account. The server's oauthid, or
			// null when there is no response, goes to BindActivity with the nickname, photo and
			// bind type "QQ".
			if(result==null||"0".equals(result.result)){
				UtilLog.i("QAuth", "bind failed");
				oauthId=result != null ? result.oauthid : null;
				Intent intent=new Intent(activity,BindActivity.class);
				intent.putExtra("oauthId", oauthId);
				intent.putExtra("photo", photo);
				intent.putExtra("nickName", nickName);
				intent.putExtra("bind", "QQ");
				activity.startActivity(intent);
				activity.finish();
			}else{
				UtilLog.i("QAuth", "bind succ");
				// A bound account is stored as the current user before the activity finishes.
				TravelApplication.getSelf().setUserInfo(result);
				activity.finish();
			}
			
		}
	}
}
