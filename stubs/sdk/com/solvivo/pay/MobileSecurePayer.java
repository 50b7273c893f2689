/*
 * Stand-in for the Alipay secure-pay service that MobileSecurePayer hands the order to. No payment
 * app is reachable here, so every payment comes back unpaid ("6001").
 */
package com.solvivo.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {
	/**
	 * Hands the order string to the payment service; the result string
	 * "resultStatus={..};memo={..};result={..}" arrives on callback as message what.
	 */
	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		if (orderInfo == null || orderInfo.length() == 0 || callback == null) {
			return false;
		}
		String result = "resultStatus={6001};memo={支付未完成};result={" + orderInfo + "&success=\"false\"}";
		Message msg = callback.obtainMessage(what, result);
		callback.sendMessage(msg);
		return true;
	}
}
