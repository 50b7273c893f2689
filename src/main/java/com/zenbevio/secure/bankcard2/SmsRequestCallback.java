/*
 * Handles the reply to BankCardPanel's SMS code request; success needs no action here, and
 * failures are sorted by return code.
 */
package com.zenbevio.secure.bankcard2;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.network.BaseResponseHandler;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;

import org.json.JSONObject;

class SmsRequestCallback extends BaseResponseHandler {
    final BankCardPanel panel;
    
    SmsRequestCallback(BankCardPanel bcPanel) {
    	this.panel = bcPanel;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
    }
    
    @Override
    public void onFailure(JSONObject jsonObject) {
        // A missing response body is ignored.
        if (jsonObject == null) {
            return;
        }
        String error = jsonObject.optString("ret_msg", "");
        String retCode = JsonUtil.getString(jsonObject, "ret_code");
        // 999998 records a pay-timeout result on the activity instead of showing a message. 888888
        // is never shown, and any other code shows ret_msg when it is non-empty.
        if ("999998".equals(retCode)) {
            PayResult result = new PayResult(ResultCode.PAY_TIMEOUT);
            panel.activity.setPayResult(result);
        } else if (!"888888".equals(retCode) && !TextUtils.isEmpty(error)) {
            Toast.makeText(panel.activity, error, Toast.LENGTH_SHORT).show();
        }
    }
}
