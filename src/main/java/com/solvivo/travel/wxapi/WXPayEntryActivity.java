/*
 * Receives the WeChat payment result. On success it sends a local broadcast; on failure it shows
 * WeChat's error text or a default message. It closes either way.
 */
package com.solvivo.travel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solvivo.travel.util.Common;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信把支付结果交回本页，成功时以本地广播com.solvivo.travel.WXPaySuccess通知支付页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No app id is given; the API object is used only to parse the incoming intent.
		api = WXAPIFactory.createWXAPI(this, null, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when a result is delivered to an existing instance.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Local broadcasts reach only receivers in this app registered through
			// LocalBroadcastManager.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.solvivo.travel.WXPaySuccess"));
		} else {
			Common.createCustomToast(this, Common.isNullOrEmpty(resp.errStr) ? "支付失败" : resp.errStr);
		}
		finish();
	}
}
