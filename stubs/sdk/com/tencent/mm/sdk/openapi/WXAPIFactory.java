// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). The API it makes plays the WeChat
// app's part: sendReq() takes the request's answer (BaseReq.answer()) and hands it, as WeChat does, to the app's
// entry activity (BaseReq.entryActivity()) in a new Intent; handleIntent() reads such an answer back and passes it to
// the handler. A request from an app that did not register its app id is not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				if (id == null || !id.equals(appId)) {
					return false;
				}
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || req == null) {
					return false;
				}
				BaseResp resp = req.answer();
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				extras.putString("_wxapi_resp_class", resp.getClass().getName());
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + "." + req.entryActivity());
				intent.putExtras(extras);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String name = intent == null ? null : intent.getStringExtra("_wxapi_resp_class");
				if (name == null || handler == null) {
					return false;
				}
				try {
					BaseResp resp = (BaseResp) Class.forName(name).getDeclaredConstructor().newInstance();
					resp.fromBundle(intent.getExtras());
					handler.onResp(resp);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
