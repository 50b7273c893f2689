/*
 * Confirms a payment with an SMS code. The card and the payment password arrive as the
 * PAY_CARD_REQ and EXTRA_TYPE_PASSWD extras. submitSmsCode sends TRANS_BANKCARD_PAY with the code,
 * using the agreement number for a bound card and the full card details otherwise. Replies reach
 * onSuccess and onFailure, which open the success, exception or failure page with request codes
 * 17, 16 and 9. finishWith turns those pages' results, or an immediate ret_code route, into this
 * page's own RESULT_OK with auth_state and smsAuth_status.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.sms.SmsCallback;
import com.zenbevio.secure.sms.SmsReceiver;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.CountdownTimer;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.ProductInfoLayout;

import org.json.JSONObject;

/**
 * 支付短信验证：输入银行发送的验证码后确认支付
 */
public class PaySendSMS extends BaseActivity {

    BankCard payCardReq;
    CountdownTimer smsCountdown;
    Button resendButton;
    EditText smsCodeInput;
    private String payPassword;
    private String returnBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_send_sms);
        // The card must be present, because onCreate reads its bound phone a few lines below.
        payCardReq = (BankCard) getIntent().getSerializableExtra("PAY_CARD_REQ");
        payPassword = getIntent().getStringExtra("EXTRA_TYPE_PASSWD");
        new ProductInfoLayout(this, R.id.ll_stand_layout_product_info, getInitData());
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_place_sms_title);
        ((TextView) findViewById(R.id.ll_stand_place_sms_title)).setText(
                getString(R.string.ll_stand_place_sms) + CommonUtils.maskPhone(payCardReq.getBind_phone()));
        resendButton = (Button) findViewById(R.id.ll_stand_resend_sms_btn);
        smsCodeInput = (EditText) findViewById(R.id.ll_stand_sms_code);
        smsCountdown = CountdownTimer.getInstance(3);
        smsCountdown.setListener(new SmsCountdownListener(this));
        // Resend starts enabled only if the countdown already reports finished.
        resendButton.setEnabled(smsCountdown.isFinished());
        resendButton.setOnClickListener(new SendSmsClickListener(this));
        findViewById(R.id.ll_stand_agree_pay_btn).setOnClickListener(new SmsSubmitClickListener(this));
        findViewById(R.id.ll_stand_notpay_btn).setOnClickListener(new SmsCancelClickListener(this));
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new SmsCloseClickListener(this));
        findViewById(R.id.ll_stand_agreement).setOnClickListener(new AgreementClickListener2(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SMS listener exists only between onResume and onPause.
        SmsReceiver.register(new SmsCodeParser(this));
    }

    @Override
    protected void onPause() {
        // Passing null clears the listener registered in onResume.
        SmsReceiver.register((SmsCallback) null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (smsCountdown != null) {
            // The listener is detached so countdown callbacks no longer reach this activity after
            // it is destroyed.
            smsCountdown.setListener(null);
        }
        super.onDestroy();
    }

    void requestSmsCode(String phone, String lastFour) {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        // The agreement number comes from the card, while the phone and the last-four value are
        // whatever the caller passes.
        JsonUtil.put(params, "no_agree", payCardReq.getAgreementno());
        JsonUtil.put(params, "bind_mob", phone);
        JsonUtil.put(params, "short_cardno", lastFour);
        JsonUtil.put(params, "transcode", TransCode.TRANS_SMS_SEND.code);
        sendRequest(params, getString(R.string.ll_stand_sendsms_processing), new SmsSendCallback(this));
    }

    /**
     * 带验证码重新提交支付
     */
    void submitSmsCode() {
        String code = smsCodeInput.getText().toString().trim();
        // The trimmed code must be exactly six digits: " 123456 " passes, while "12345" shows a
        // toast and sends nothing.
        if (!code.matches("^\\d{6}$")) {
            Toast.makeText(this, R.string.ll_stand_smscode_valid, Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject initData = getInitData();
        BankCard card = payCardReq;
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(initData, "oid_userno"));
        // Card type 0 sends pay_type 2; any other type sends 3.
        JsonUtil.put(params, "pay_type", "0".equals(card.getCard_type()) ? "2" : "3");
        // A non-empty agreement number marks a bound card, which pays with the agreement and the
        // payment password instead of the card number, ID and CVV2. Otherwise every new-card field
        // is sent.
        if (!CommonUtils.isEmpty(card.getAgreementno())) {
            JsonUtil.put(params, "no_agree", card.getAgreementno());
            JsonUtil.put(params, "bankcode", card.getBank_code());
            JsonUtil.put(params, "cardtype", card.getCard_type());
            JsonUtil.put(params, "pay_passwd", payPassword);
        } else {
            JsonUtil.put(params, "cardno", card.getCard_no());
            JsonUtil.put(params, "bankcode", card.getBank_code());
            JsonUtil.put(params, "cust_name", "");
            JsonUtil.put(params, "cardtype", card.getCard_type());
            JsonUtil.put(params, "acctname", card.getAcctname());
            JsonUtil.put(params, "bind_mob", card.getBind_phone());
            JsonUtil.put(params, "validate", card.getCredit_valid());
            JsonUtil.put(params, "cvv2", card.getCredit_cv2_code());
            JsonUtil.put(params, "idtype", "0");
            JsonUtil.put(params, "idno", card.getId_card());
            JsonUtil.put(params, "flag_kyc", "1");
        }
        JsonUtil.put(params, "user_login", JsonUtil.getString(initData, "user_login"));
        JsonUtil.put(params, "pay_chnl", "10");
        JsonUtil.put(params, "verify_code", code);
        JsonUtil.put(params, "transcode", TransCode.TRANS_BANKCARD_PAY.code);
        // No callback is passed here, unlike requestSmsCode; onSuccess below checks for this
        // transcode.
        sendRequest(params, getString(R.string.ll_stand_pay_processing));
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (TransCode.TRANS_BANKCARD_PAY.code.equals(JsonUtil.getString(response, "transcode"))) {
            // The full response is kept so that finishWith can attach it as returnBean.
            returnBean = response.toString();
            startActivityForResult(new Intent(this, PaySuccess.class), 17);
        }
    }

    @Override
    public void onFailure(JSONObject response) {
        String retCode = JsonUtil.getString(response, "ret_code");
        // Each listed ret_code picks a route: 999998 finishes at once, 999997 and 999996 open the
        // exception page, and 888888 opens the failure page with the full response. Any other code
        // only toasts a non-empty ret_msg.
        if ("999998".equals(retCode)) {
            finishWith("false", "pay_tokenmis", null);
        } else if ("999997".equals(retCode) || "999996".equals(retCode)) {
            startActivityForResult(new Intent(this, PayException.class), 16);
        } else if ("888888".equals(retCode)) {
            Intent intent = new Intent(this, PayFailure.class);
            intent.putExtra("source_act", "PaySendSMS");
            intent.putExtra("ret_msg", response.toString());
            intent.putExtra("PAY_CARD_REQ", payCardReq);
            startActivityForResult(intent, 9);
        } else if (!CommonUtils.isEmpty(JsonUtil.getString(response, "ret_msg"))) {
            Toast.makeText(this, JsonUtil.getString(response, "ret_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * returnBean is attached only after a payment success has stored it. click_btn and ret_msg are
     * copied only when a failure page's result is passed in.
     */
    private void finishWith(String authState, String status, Intent from) {
        Intent intent = new Intent();
        intent.putExtra("auth_state", authState);
        intent.putExtra("smsAuth_status", status);
        if (returnBean != null) {
            intent.putExtra("returnBean", returnBean);
        }
        if (from != null) {
            intent.putExtra("click_btn", from.getStringExtra("click_btn"));
            intent.putExtra("ret_msg", from.getStringExtra("ret_msg"));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as RESULT_CANCELED from a page closed without
        // setting a result, is ignored and this page stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 17) { // 支付成功页
            finishWith("true", "pay_sucess", null);
        } else if (requestCode == 9 && data != null) { // 支付失败页
            finishWith("false", "pay_failure", data);
        } else if (requestCode == 16) { // 支付异常页
            finishWith("false", "pay_exception", null);
        }
    }
}
