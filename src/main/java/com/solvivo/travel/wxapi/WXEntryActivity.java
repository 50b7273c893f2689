/*
 * Handles WeChat login across two launches of this activity. Started with TYPEID 1, it sends an
 * authorization request to WeChat and closes. WeChat then opens it again with the result, which
 * handleIntent passes to onResp. A successful code runs GetTokenTask, and the openid it returns
 * runs BindTask. The nickname and avatar stored between the two tasks go to BindActivity when the
 * account is not yet bound.
 */
package com.solvivo.travel.wxapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.LoginOpenid;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.weibo.BindActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信登录。TYPEID 1 由登录页启动，向微信发授权请求；微信把授权结果（code）交回本页，
 * code 经 loginopenid 换成微信用户的 openid、昵称和头像，再同 QQ、微博一样用 CheckBind 查绑定。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with the app id lets WeChat route results back to this app.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		// Only a start with TYPEID 1 sends a request; any other start is treated as WeChat
		// returning a result.
		if (getIntent().getIntExtra("TYPEID", 0) == 1) {
			SendAuth.Req req = new SendAuth.Req();
			// Asks for access to the user's profile; state "login" travels with the request.
			req.scope = "snsapi_userinfo";
			req.state = "login";
			api.sendReq(req);
			// Closes at once; the result arrives in a new launch.
			finish();
		} else if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it, then dispatches it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only successful authorization responses carry a code to exchange. Cancellation, denial
		// and other response types show a failure and close.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			Common.createCustomToast(this, "授权成功");
			new GetTokenTask().execute(((SendAuth.Resp) resp).code);
		} else {
			Common.createCustomToast(this, "登录失败");
			finish();
		}
	}

	/**
	 * Filled by GetTokenTask before BindTask starts, then read by BindTask when it opens
	 * BindActivity.
	 */
	public String headimgurl;
	public String nickname;

	/**
	 * 用微信返回的 code 向服务器换取微信用户的 openid、昵称和头像（o = weixin）
	 */
	private class GetTokenTask extends AsyncTask<String, Void, LoginOpenid> {
		@Override
		protected LoginOpenid doInBackground(String... params) {
			// Any network or parsing error is printed and yields null, which onPostExecute reports
			// as a connection failure.
			LoginOpenid result = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// params[0] is the code WeChat returned.
				hashMap.put("code", params[0]);
				hashMap.put("o", "weixin");
				hashMap.put("mac", Apn.getMac());
				hashMap.put("ip", NetUtils.getIpAddress());
				hashMap.put("jing", UtilsVar.LOCATION_X);
				hashMap.put("wei", UtilsVar.LOCATION_Y);
				// messagename selects the server operation.
				hashMap.put("messagename", "loginopenid");
				result = HttpApi.getBeanByPullXml(hashMap, LoginOpenid.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginOpenid result) {
			super.onPostExecute(result);
			// A result of "0" means failure, and its message is shown.
			if (result != null && !"0".equals(result.result)) {
				nickname = result.nickname;
				headimgurl = result.headimgurl;
				new BindTask().execute(result.openid);
			} else {
				Common.createCustomToast(WXEntryActivity.this, result == null ? "网络连接失败，请稍后重试" : result.message);
				finish();
			}
		}
	}

	/**
	 * 同 QQ（opentype 1）、微博（opentype 2）的绑定查询，微信为 opentype 3
	 */
	private class BindTask extends AsyncTask<String, Void, Member> {
		@Override
		protected void onPreExecute() {
			// A loading dialog is shown while CheckBind runs.
			Common.showLoading(WXEntryActivity.this, "正在获取账号信息，请稍候", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(String... params) {
			Member result = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// 3 marks WeChat as the login provider.
				hashMap.put("opentype", "3");
				hashMap.put("openid", params[0]);
				hashMap.put("mac", Apn.getMac());
				hashMap.put("ip", NetUtils.getIpAddress());
				hashMap.put("jing", UtilsVar.LOCATION_X);
				hashMap.put("wei", UtilsVar.LOCATION_Y);
				hashMap.put("messagename", "CheckBind");
				result = HttpApi.getBeanByPullXml(hashMap, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed first, whatever the outcome.
			Common.cancelLoading();
			// A failed request closes the page without a message.
			if (result == null) {
				finish();
				return;
			}
			// Any result other than "0" means the openid is already linked, and the member is
			// saved as the signed-in user. "0" means not yet bound, so BindActivity receives the
			// oauthid, avatar, nickname and "weixin".
			if (!"0".equals(result.result)) {
				TravelApplication.getSelf().setUserInfo(result);
				finish();
			} else {
				Intent intent = new Intent(WXEntryActivity.this, BindActivity.class);
				intent.putExtra("oauthId", result.oauthid);
				intent.putExtra("photo", headimgurl);
				intent.putExtra("nickName", nickname);
				intent.putExtra("bind", "weixin");
				startActivity(intent);
				finish();
			}
		}
	}
}
