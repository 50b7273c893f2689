// Stand-in for the WeChat SDK's sign-in request and answer (com.tencent.mm.sdk.modelmsg.SendAuth). There is no WeChat
// app here: the user is taken as signed in to WeChat when the system property wechat.code is set, and the answer
// carries that value as the one-time code the app's server exchanges for the user's open id. Without the setting the
// answer is ERR_AUTH_DENIED.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public BaseResp answer() {
			Resp resp = new Resp();
			String code = System.getProperty("wechat.code");
			if (code == null || scope == null) {
				resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
				resp.errStr = "未登录微信";
			} else {
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = code;
			}
			resp.state = state;
			return resp;
		}

		@Override
		public String entryActivity() {
			return "wxapi.WXEntryActivity";
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", code);
			bundle.putString("_wxapi_sendauth_resp_state", state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
			state = bundle.getString("_wxapi_sendauth_resp_state");
		}
	}
}
