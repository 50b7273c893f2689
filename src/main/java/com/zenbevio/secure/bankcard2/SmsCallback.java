/*
 * Handles the reply to the SMS request, and a success needs no action. On failure, ret_code 999998
 * sets a PAY_TIMEOUT result on the activity, 888888 is ignored, and any other code shows ret_msg
 * in a toast when it is not empty. A null failure body is ignored.
 */
package com.zenbevio.secure.bankcard2;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.network.BaseResponseHandler;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;

import org.json.JSONObject;

class SmsCallback extends BaseResponseHandler {

	final BankCardPanel3 panel;

	SmsCallback(BankCardPanel3 panel) {
		this.panel = panel;
	}

	@Override
	public void onSuccess(JSONObject response) {
	}

	@Override
	public void onFailure(JSONObject response) {
		if (response == null) {
			return;
		}
		String errMsg = response.optString("ret_msg", "");

		if ("999998"
				.equals(JsonUtil.getString(response, "ret_code"))) {
			PayResult pResult = new PayResult(ResultCode.PAY_TIMEOUT);
			panel.activity.setPayResult(pResult);
		} else if (!"888888".equals(JsonUtil.getString(response, "ret_code"))) {
			if (!TextUtils.isEmpty(errMsg))
				Toast.makeText(panel.activity, errMsg, Toast.LENGTH_SHORT)
						.show();
		}
	}
}
