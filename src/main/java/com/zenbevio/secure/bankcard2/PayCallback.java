/*
 * Handles the response to the SMS send request from the bank card panel. Only failures are acted
 * on: one return code sets a timeout pay result on the activity, and other codes show the server's
 * message as a toast.
 */
package com.zenbevio.secure.bankcard2;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.network.BaseResponseHandler;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;

import org.json.JSONObject;

class PayCallback extends BaseResponseHandler {
    final BankCardPanel2 page;

    PayCallback(BankCardPanel2 bankCardPanel) {
        this.page=bankCardPanel;
    }

    @Override
    public void onSuccess(JSONObject res) {
    }

    @Override
    public void onFailure(JSONObject res) {
        // A null response is ignored with no message.
        if (res == null) {
            return;
        }
        String msg = res.optString("ret_msg", "");
        if ("999998"
                .equals(JsonUtil.getString(res, "ret_code"))) {
            PayResult result = new PayResult(ResultCode.PAY_TIMEOUT);
            page.activity.setPayResult(result);
        } else {
            // Code "888888" produces no toast. Any other code shows ret_msg, but only when it is
            // not empty.
            if (!"888888".equals(JsonUtil.getString(res,
                    "ret_code"))) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast toast = Toast
                            .makeText(page.activity, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }
}
