/*
 * Handles the server reply to a PayMain payment request. On success it copies the order fields
 * from the JSON into a PayResult marked TRANS_SUCC, stores it on PayMain and finishes the
 * activity. On failure it either starts the CountdownTimer instance got with argument 3 and opens
 * the payment failure page for the card, or shows the server's message as a toast.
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

class PayMainResultCallback extends BaseResponseHandler {
    final PayMain main;

    PayMainResultCallback(final PayMain main, final BankCard card) {
        this.main = main;
        this.card = card;
    }

    /**
     * The card the request was made with, kept so a failure can open the failure page for the same
     * card.
     */
    private final BankCard card;

    /*
     * (non-Javadoc)
     * 
     * @see com.zenbevio.secure.network.BaseResponseHandler#onSuccess(org.json.JSONObject)
     */
    @Override
    public void onSuccess(final JSONObject object) {
        // A null object is ignored: no result is set and PayMain stays open.
        if (object != null) {
            PayResult payResult = new PayResult();

            payResult.setDt_order(JsonUtil.getString(object, "dt_order"));
            payResult.setMoney_order(JsonUtil.getString(object, "money_order"));
            payResult.setNo_order(JsonUtil.getString(object, "no_order"));
            payResult.setOid_partner(JsonUtil.getString(object, "oid_partner"));
            payResult.setResult_pay(JsonUtil.getString(object, "result_pay"));
            payResult.setSettle_date(JsonUtil.getString(object, "settle_date"));
            // The partner_sign and partner_sign_type values are stored as sign and sign_type
            // exactly as JsonUtil.getString returns them.
            payResult.setSign(JsonUtil.getString(object, "partner_sign"));
            payResult.setSign_type(JsonUtil.getString(object, "partner_sign_type"));
            // ret_code and ret_msg are not read from the response here; the result is marked with
            // TRANS_SUCC.
            payResult.setRet_code(ResultCode.TRANS_SUCC.getCode());
            payResult.setRet_msg(ResultCode.TRANS_SUCC.getMessage());
            payResult.setInfo_order(JsonUtil.getString(object, "info_order"));
            payResult.setOid_paybill(JsonUtil.getString(object, "oid_paybill"));

            // The result is set before finish() so it is already stored when the activity closes.
            main.setPayResult(payResult);
            main.finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zenbevio.secure.network.BaseResponseHandler#onFailure(org.json.JSONObject)
     */
    @Override
    public void onFailure(final JSONObject object) {
        // A null object on failure gives no feedback at all.
        if (object == null) {
            return;
        }
        // optString with an empty default turns a missing ret_code or ret_msg into "", so the
        // equals and isEmpty checks below never meet null.
        String retCode = object.optString("ret_code", "");
        String retMsg = object.optString("ret_msg", "");

        // Only code 888888 opens the failure page; any other code with an empty message gives no
        // feedback.
        if (retCode.equals("888888")) {
            CountdownTimer.getInstance(3).start();
            main.openPayFailurePage(card);
        } else if (!TextUtils.isEmpty(retMsg)) {
            Toast.makeText(main, retMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
