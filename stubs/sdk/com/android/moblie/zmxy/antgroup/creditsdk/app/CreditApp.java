// Stand-in for the credit-score SDK's entry (com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp). authenticate()
// opens the authorization screen (CreditAuthActivity, for result) with the app id and the request params and sign the
// app's server made; the screen's result comes back through the calling activity's onActivityResult, which hands it
// to onActivityResult() here, and that reports it to the listener: the authorized params and sign (onComplete), the
// reason of a refusal (onError) or a cancel.
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public final class CreditApp {
	static final int REQUEST_CODE = 0x5a4d;
	private static ICreditListener pending;

	private CreditApp() {
	}

	public static void authenticate(Activity activity, String appId, String params, String sign, Map<String, String> ext,
			ICreditListener listener) {
		pending = listener;
		Intent intent = new Intent(activity, CreditAuthActivity.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("params", params);
		intent.putExtra("sign", sign);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || pending == null) {
			return;
		}
		ICreditListener listener = pending;
		pending = null;
		Bundle bundle = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_OK && bundle != null) {
			listener.onComplete(bundle);
		} else if (bundle != null) {
			listener.onError(bundle);
		} else {
			listener.onCancel();
		}
	}
}
