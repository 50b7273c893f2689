// Stand-in for the credit-score SDK's authorization screen. There is no credit service here: the user is taken as
// agreeing, so a request with an app id, params and sign is authorized at once and the screen answers RESULT_OK with
// those params and sign; a request missing one of them is refused with an error_message.
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CreditAuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String appId = request.getStringExtra("app_id");
		String params = request.getStringExtra("params");
		String sign = request.getStringExtra("sign");
		Intent result = new Intent();
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(params) || TextUtils.isEmpty(sign)) {
			result.putExtra("error_message", "invalid request");
			setResult(RESULT_CANCELED, result);
		} else {
			result.putExtra("params", params);
			result.putExtra("sign", sign);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
