/*
 * Lets the user enter the six-digit code sent to the bank card's bound phone during identity
 * verification. The card arrives as the PAY_CARD_REQ extra, and its phone is shown masked. Resend
 * and submit share one FindPwdClickListener, and SmsCodeWatcher watches the input. Both the send
 * and check requests reply to onSuccess, which tells them apart by transcode. A passed check
 * returns RESULT_OK with auth_state "true" and the same card. The last send time is kept in shared
 * preferences so a reopened screen picks up the 60-second resend countdown.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.sms.SmsCodeParser;
import com.zenbevio.secure.sms.SmsReceiver;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;

import org.json.JSONObject;

/**
 * 短信验证（身份验证用）：输入发到银行预留手机的验证码
 */
public class FindPwdSendSMS extends BaseActivity {

    BankCard payCardReq;
    Button resendButton;
    Button submitButton;
    LLKeyboardInputEditText smsCodeInput;
    long countdownMillis;
    SmsResendTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_findpwd_send_sms);
        // Later lines call getBind_phone on this card right away, so the extra must be present or
        // onCreate throws NullPointerException.
        payCardReq = (BankCard) getIntent().getSerializableExtra("PAY_CARD_REQ");
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_place_sms_title);
        ((TextView) findViewById(R.id.ll_stand_findpwdsend_place_sms_title)).setText(
                getString(R.string.ll_stand_place_sms) + CommonUtils.maskPhone(payCardReq.getBind_phone()));
        resendButton = (Button) findViewById(R.id.ll_stand_findpwdsendsms_resend_sms_btn);
        submitButton = (Button) findViewById(R.id.ll_stand_findpwd_sendsms_next_btn);
        smsCodeInput = (LLKeyboardInputEditText) findViewById(R.id.ll_stand_findpwd_sms_code);
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new FindPwdBackClick(this));
        FindPwdClickListener listener = new FindPwdClickListener(this);
        resendButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        submitButton.setEnabled(false);
        smsCodeInput.addTextChangedListener(new SmsCodeWatcher(this));

        // 短信刚发出时接着上次的倒计时
        long sent = getSharedPrefs().getLong("send_sms_by_minitus", 0);
        // Remaining wait is 60 s minus the time since the last send, on the clock that counts from
        // boot. For example, a code sent 20,000 ms ago leaves 40,000 ms. With no saved time (0)
        // the result is negative. After a reboot that clock restarts below the saved value, so the
        // result exceeds 60,000. The range check rejects both cases.
        countdownMillis = 60 * 1000L - (SystemClock.elapsedRealtime() - sent);
        if (countdownMillis > 0 && countdownMillis <= 60 * 1000L) {
            // Counts down the remaining time, ticking once every 1000 ms.
            resendTimer = new SmsResendTimer(this, countdownMillis, 1000L);
            startResendTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause: a listener for this screen is registered only while
        // it is in the foreground.
        SmsReceiver.register(new FindPwdSmsListener(this));
    }

    @Override
    protected void onPause() {
        // Registers null in place of this screen's listener before pausing.
        SmsReceiver.register((SmsCodeParser) null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // resendTimer is only created when onCreate found a countdown still running, so it can be
        // null here.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Needs resendTimer to be non-null. The resend button is disabled before the countdown starts.
     */
    void startResendTimer() {
        resendButton.setEnabled(false);
        resendTimer.start();
    }

    boolean isSmsCodeValid(String code) {
        // Accepts exactly six digits and nothing else: "123456" passes, while "12345", "1234567"
        // and null fail.
        return code != null && code.matches("^\\d{6}$");
    }

    /**
     * Sends the phone and card tail with the user number and the card's agreement number. The
     * reply is handled in onSuccess under the TRANS_SMS_SEND transcode.
     */
    void requestFindPwdSms(String phone, String lastFour) {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "no_agree", payCardReq.getAgreementno());
        JsonUtil.put(params, "bind_mob", phone);
        JsonUtil.put(params, "short_cardno", lastFour);
        JsonUtil.put(params, "transcode", TransCode.TRANS_SMS_SEND.code);
        sendRequest(params, getString(R.string.ll_stand_sendsms_processing));
    }

    /**
     * Checks the code against the phone. The reply is handled in onSuccess under the
     * TRANS_SMS_CHECK transcode.
     */
    void verifySmsCode(String phone, String code) {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "bind_mob", phone);
        JsonUtil.put(params, "verify_code", code);
        JsonUtil.put(params, "transcode", TransCode.TRANS_SMS_CHECK.code);
        sendRequest(params, getString(R.string.ll_stand_authsendsms_processing));
    }

    @Override
    public void onSuccess(JSONObject response) {
        String transcode = JsonUtil.getString(response, "transcode");
        if (TransCode.TRANS_SMS_SEND.code.equals(transcode)) {
            // Stores the send time on the same boot-relative clock that onCreate reads. commit()
            // writes it synchronously, so an immediate reopen sees it.
            getSharedPrefs().edit().putLong("send_sms_by_minitus", SystemClock.elapsedRealtime()).commit();
        } else if (TransCode.TRANS_SMS_CHECK.code.equals(transcode)) {
            // The caller reads auth_state and gets back the card it passed in.
            Intent intent = new Intent();
            intent.putExtra("auth_state", "true");
            intent.putExtra("PAY_CARD_REQ", payCardReq);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFailure(JSONObject response) {
        // Only a non-empty server message is shown. Otherwise the failure passes silently.
        String message = JsonUtil.getString(response, "ret_msg");
        if (!CommonUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
