/*
 * Entry activity of the pay flow. onCreate stores a timestamp in shared preferences and checks the
 * caller's pid from the CallingPid extra. A caller that is not allowed gets a toast and the
 * activity finishes; otherwise message 4 is posted and Scanning is opened, and its return posts
 * message 2 to the handler. startPayInit sends TRANS_LLWALLET_INIT with the cached bank list
 * version, and network replies reach the handler as messages 5 and 6. A good init reply is saved,
 * then PayBankList or PayMain is opened, and that screen's result is passed back to this
 * activity's caller.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCardCacheManager;
import com.zenbevio.secure.domain.BankCardSuspend;
import com.zenbevio.secure.domain.PayRequest;
import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.sms.SmsReceiver;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plugin extends BaseActivity implements View.OnClickListener {

    PayRequest payRequest;
    SmsReceiver smsReceiver;
    private BankCardCacheManager cacheManager;
    final Handler handler = new PluginHandler(this);

    /**
     * Returns 0 when the intent has no extras; Bundle.getInt also returns 0 when the key is
     * absent.
     */
    private int getCallingPid(Intent intent) {
        int pid = 0;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            pid = extras.getInt("CallingPid");
        }
        return pid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back the call skips super.onKeyDown, so the default back handling does not run and
        // the activity stays open.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        // Replies go to the handler as message 5 for success and message 6 for failure, so they
        // are processed through its message queue.
        handler.obtainMessage(5, response).sendToTarget();
    }

    @Override
    public void onFailure(JSONObject response) {
        super.onFailure(response);
        handler.obtainMessage(6, response).sendToTarget();
    }

    final void handleInitFailure(JSONObject response) {
        // Only init replies are acted on: ret_code 600103 becomes SIGN_INVALID, any other code
        // becomes SYSTEM_EXCEPTION, and either way the activity finishes.
        if (TransCode.TRANS_LLWALLET_INIT.getCode().equals(JsonUtil.getString(response, "transcode"))) {
            if ("600103".equals(JsonUtil.getString(response, "ret_code"))) {
                setPayResult(new PayResult(ResultCode.SIGN_INVALID));
            } else {
                setPayResult(new PayResult(ResultCode.SYSTEM_EXCEPTION));
            }
            finish();
        }
    }

    @Override
    public JSONObject parseResponse(String result) {
        // An empty body gives null instead of a parse attempt.
        return CommonUtils.isEmpty(result) ? null : JsonUtil.parse(result);
    }

    final void handleInitResponse(JSONObject response) {
        try {
            // A null response is reported as a connection error.
            if (response == null) {
                setPayResult(new PayResult(ResultCode.CONN_EXCPTION));
                finish();
                return;
            }
            if (TransCode.TRANS_LLWALLET_INIT.getCode().equals(response.get("transcode"))) {// 初始化成功
                // name_goods and money_order from the original pay request are added to the reply,
                // so the saved init data carries them too.
                response.put("name_goods", JsonUtil
                        .toJson(payRequest).optString("name_goods"));
                response.put("money_order", JsonUtil
                        .toJson(payRequest).optString("money_order"));
                saveInitData(response);
                // The cache is checked against the trader number and the returned bank_list, and
                // then BankCardSuspend is set up from the same list.
                cacheManager.checkNeedupdateCache(
                        JsonUtil.getString(response, "oid_traderno"),
                        response.optJSONObject("bank_list"));

                BankCardSuspend.init(response.optJSONObject("bank_list"));

                // The length of resultList picks the next screen: two saved cards open
                // PayBankList, an empty array opens PayMain, and both use request code 1052673.
                if (((JSONArray) response.get("resultList")).length() > 0) {
                    startActivityForResult(new Intent(this, PayBankList.class), 1052673);
                } else {
                    startActivityForResult(new Intent(this, PayMain.class), 1052673);
                }
            }
        } catch (JSONException e) {
            // Malformed init data ends the flow as a connection error.
            setPayResult(new PayResult(ResultCode.CONN_EXCPTION));
            finish();
        }
    }

    protected void startPayInit() {
        // The pay request is read first and kept in payRequest, because handleInitResponse reads
        // it later.
        payRequest = getPayRequest(KEY_PAY_REQUEST);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject = JsonUtil.toJson(payRequest);
            // The cache manager is created on first use, and the partner's cache is loaded before
            // its version is read.
            if (cacheManager == null) cacheManager = BankCardCacheManager.get(getApplicationContext());
            String idPartner = jsonObject.optString("oid_partner", "");
            cacheManager.loadCache(idPartner);/**加载银行卡缓存*/
            jsonObject.put("bank_version", cacheManager.getCacheVersion());
            jsonObject.put("pay_chnl", "10");
            jsonObject.put("transcode", TransCode.TRANS_LLWALLET_INIT.code);

            // With no network the flow ends at once with CONN_EXCPTION and no request is sent.
            if (!CommonUtils.isNetworkAvailable(this)) {
                setPayResult(new PayResult(ResultCode.CONN_EXCPTION));
                finish();
            } else {
                sendRequest(jsonObject, "正在进入支付");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsReceiver = new SmsReceiver(this);
        smsReceiver.setHandler(handler);

        getSharedPrefs().edit().putLong("send_sms_by_minitus", SystemClock.elapsedRealtime()).commit();
        // A caller whose pid is not allowed is turned away; finish is called first and the toast
        // is still shown after it.
        if (!isCallerAllowed(getCallingPid(getIntent()))) {
            finish();
            Toast.makeText(this, R.string.ll_stand_illegal_call, Toast.LENGTH_LONG).show();
        } else {
            handler.obtainMessage(4).sendToTarget();
            startActivityForResult(new Intent(this, Scanning.class), 0x10001999);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK or RESULT_PAY_FAILURE from request 1052673 forwards the PAY_RESULT flag,
        // false if absent, to the caller under the same resultCode. A return from Scanning posts
        // message 2, and any other result closes this activity.
        if ((resultCode == RESULT_OK || resultCode == RESULT_PAY_FAILURE) && requestCode == 1052673) {
            Intent it = new Intent();
            it.putExtra("PAY_RESULT", data.getBooleanExtra("PAY_RESULT", false));
            setResult(resultCode, it);
            finish();
        } else if (requestCode == 0x10001999) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default : break;
        }
    }
}
