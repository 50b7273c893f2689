/*
 * Handles the server reply to a card payment made from the PayVDate screen. A success reply is
 * copied into a PayResult marked as a successful transaction, stored on the screen, and the screen
 * finishes. A failure either starts SMS authentication for the same card or shows the server
 * message.
 */
package com.zenbevio.secure.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.network.BaseResponseHandler;
import com.zenbevio.secure.util.CountdownTimer;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;

import org.json.JSONObject;

class PayVDateCallback extends BaseResponseHandler {
	/**
	 * The card that was paid with is kept so the failure path can pass it on to SMS
	 * authentication.
	 */
	private final BankCard card;
	final PayVDate payVDate;

	PayVDateCallback(PayVDate payvdate, BankCard bankcard) {
		payVDate = payvdate;
		card = bankcard;
	}

	@Override
	public void onFailure(JSONObject jsonobject) {
		// A null failure body is ignored and no toast is shown.
		if (jsonobject == null) {
			return;
		}
		String retCode = jsonobject.optString("ret_code", "");
		String retMsg = jsonobject.optString("ret_msg", "");
		// A ret_code of 888888 starts the countdown from CountdownTimer.getInstance(3) and then
		// SMS authentication for the card. Any other code shows ret_msg only when it is non-empty.
		if (retCode.equals("888888")) {
			CountdownTimer.getInstance(3).start();
			payVDate.startSmsAuthWithoutPassword(card);
		} else if (!TextUtils.isEmpty(retMsg)) {

			Toast.makeText(payVDate, retMsg, Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onSuccess(JSONObject jsonobject) {
		// A null success body does nothing, so the screen stays open.
		if (jsonobject != null) {
			PayResult payResult = new PayResult();
			payResult.setDt_order(JsonUtil.getString(jsonobject,
					"dt_order"));
			payResult.setMoney_order(JsonUtil.getString(jsonobject,
					"money_order"));
			payResult.setNo_order(JsonUtil.getString(jsonobject,
					"no_order"));
			payResult.setOid_partner(JsonUtil.getString(jsonobject,
					"oid_partner"));
			payResult.setResult_pay(JsonUtil.getString(jsonobject,
					"result_pay"));
			payResult.setSettle_date(JsonUtil.getString(jsonobject,
					"settle_date"));
			// The signature fields come from partner_sign and partner_sign_type in the reply.
			payResult.setSign(JsonUtil.getString(jsonobject,
					"partner_sign"));
			payResult.setSign_type(JsonUtil.getString(jsonobject,
					"partner_sign_type"));

			// The return code and message are set to the success values locally rather than read
			// from the reply.
			payResult.setRet_code(ResultCode.TRANS_SUCC.getCode());
			payResult.setRet_msg(ResultCode.TRANS_SUCC.getMessage());
			payResult.setInfo_order(JsonUtil.getString(jsonobject,
					"info_order"));
			payResult.setOid_paybill(JsonUtil.getString(jsonobject,
					"oid_paybill"));
			// The result is stored before finish so it is in place when the screen closes.
			payVDate.setPayResult(payResult);
			payVDate.finish();
		}
	}
}
