/*
 * Handles a failed SMS send. A null body is ignored, and a non-empty ret_msg is toasted unless
 * ret_code is 888888. Success keeps the base handler's behaviour.
 */
package com.zenbevio.secure.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenbevio.secure.network.BaseResponseHandler;

import org.json.JSONObject;

class SmsSendCallback extends BaseResponseHandler {
	final PaySendSMS sendSms;

	SmsSendCallback(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	@Override
	public void onFailure(JSONObject jsonobject) {
		if (jsonobject == null) {
			return;
		}
		String retCode = jsonobject.optString("ret_code", "");
		String retMsg = jsonobject.optString("ret_msg", "");
		if (!retCode.equals("888888") && !TextUtils.isEmpty(retMsg))
			Toast.makeText(sendSms, retMsg, Toast.LENGTH_SHORT).show();
	}
}
