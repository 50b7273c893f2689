/*
 * Resets the payment password in two steps on one layout. Step one sends the ID number as
 * TRANS_PAYPASSWD_FIND. When it succeeds, the step-one layout is hidden, step two is shown and a
 * 60-second resend countdown starts. Step two sends the remembered ID number, the six-digit SMS
 * code and the new password as TRANS_PAYPASSWD_RESET, and success returns RESULT_OK with
 * auth_state true. Replies are routed by the transcode echoed in each response, and an SMS
 * listener is registered only while the activity is resumed.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.sms.SmsCodeParser;
import com.zenbevio.secure.sms.SmsReceiver;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.FieldValidator;
import com.zenbevio.secure.util.IdCardValidator;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;

import org.json.JSONObject;

/**
 * 找回支付密码：第一步核对身份证号，第二步输入短信验证码和新支付密码
 */
public class PayFindPayPasswd extends BaseActivity {

    Button resendButton;
    Button nextButton;
    Button confirmButton;
    LLKeyboardInputEditText idCardEdit;
    LLKeyboardInputEditText smsCodeEdit;
    EditText passwordEdit;
    final FindPasswdHandler idCardHandler = new FindPasswdHandler(this);
    final SendSmsHandler smsHandler = new SendSmsHandler(this);
    private ResendCountDownTimer countDownTimer;
    /**
     * Set by sendRequest(String) in step one and sent again with the reset request. It stays empty
     * if a reset is sent before step one has run.
     */
    private String idNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_find_pay_pwd);
        idCardEdit = (LLKeyboardInputEditText) findViewById(R.id.ll_stand_findpwd_id_card_et);
        nextButton = (Button) findViewById(R.id.ll_stand_next);
        smsCodeEdit = (LLKeyboardInputEditText) findViewById(R.id.ll_stand_sms_et);
        resendButton = (Button) findViewById(R.id.ll_stand_findpwd_resend_sms_btn);
        passwordEdit = (EditText) findViewById(R.id.ll_stand_new_pass_word_et);
        confirmButton = (Button) findViewById(R.id.ll_stand_step_two_next);

        findViewById(R.id.ll_stand_find_pay_back_btn).setOnClickListener(new FindPasswdCloseClick(this));
        idCardEdit.addTextChangedListener(new IdCardTextWatcher(this));
        nextButton.setOnClickListener(new FindPasswdSubmitClick(this));
        // Starts disabled; onFailure turns it back on after a failed ID check.
        nextButton.setEnabled(false);
        smsCodeEdit.addTextChangedListener(new SmsCodeTextWatcher(this));
        resendButton.setOnClickListener(new FindPasswdRetryClick(this));
        confirmButton.setOnClickListener(new FindPasswdNextClick(this));
        confirmButton.setEnabled(false);
        ((CheckBox) findViewById(R.id.ll_stand_show_pwd_cb)).setOnCheckedChangeListener(new PasswordVisibilityListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A listener is registered on every resume and cleared in onPause, so codes are delivered
        // only while this page is in front.
        SmsReceiver.register(new FindPasswdSmsListener(this));
    }

    @Override
    protected void onPause() {
        SmsReceiver.register((SmsCodeParser) null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the resend countdown so it does not keep running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    boolean checkIdCard() {
        // Spaces are stripped first, so input formatted with spaces is validated as one unbroken
        // number.
        if (!IdCardValidator.getInstance().isValid(idCardEdit.getText().toString().replaceAll(" ", ""))) {
            idCardEdit.setError("请输入有效身份证号!");
            return false;
        }
        return true;
    }

    /**
     * 核对身份证号，通过后服务端向用户手机发送验证码
     */
    void sendRequest(String idNo) {
        this.idNo = idNo;
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "no_idcard", idNo);
        // The transcode is echoed back, which lets onSuccess and onFailure tell this reply from
        // the others.
        JsonUtil.put(params, "transcode", TransCode.TRANS_PAYPASSWD_FIND.code);
        sendRequest(params, getString(R.string.ll_stand_authidcard_processing));
    }

    void startCountDown() {
        resendButton.setEnabled(false);
        // 60 * 1000 ms in total with a 1000 ms interval, which gives 60 one-second ticks. The line
        // above has already disabled resend.
        countDownTimer = new ResendCountDownTimer(this, 60 * 1000L, 1000L);
        countDownTimer.start();
    }

    void requestSmsCode() {
        JSONObject params = new JSONObject();
        // Unlike the other requests, this one sends only the user number and the transcode, with
        // no ID number.
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        JsonUtil.put(params, "transcode", TransCode.TRANS_SMS_SEND.code);
        sendRequest(params, getString(R.string.ll_stand_sendsms_processing));
    }

    boolean isSmsInputComplete() {
        // Exactly six digits: 123456 passes, while 12345 and 12a456 fail.
        return smsCodeEdit.getText().toString().matches("^\\d{6}$");
    }

    boolean checkResetInput() {
        // Fields are checked in order and the first failure stops the check, so a bad SMS code
        // hides any password problem.
        if (!isSmsInputComplete()) {
            smsCodeEdit.setError("请输入有效的短信验证码!");
            return false;
        }
        if (!FieldValidator.isValidPayPassword(passwordEdit.getText().toString())) {
            Toast.makeText(this, R.string.ll_stand_pay_pwd_et_hint, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    void resetPassword() {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        // Reuses the ID number stored in step one instead of rereading the field.
        JsonUtil.put(params, "no_idcard", idNo);
        JsonUtil.put(params, "verify_code", smsCodeEdit.getText().toString());
        JsonUtil.put(params, "pay_pwd", passwordEdit.getText().toString());
        JsonUtil.put(params, "transcode", TransCode.TRANS_PAYPASSWD_RESET.code);
        sendRequest(params, getString(R.string.ll_stand_savepwd_processing));
    }

    @Override
    public void onSuccess(JSONObject response) {
        String transcode = JsonUtil.getString(response, "transcode");
        // A TRANS_SMS_SEND success matches neither branch and changes nothing here.
        if (TransCode.TRANS_PAYPASSWD_FIND.code.equals(transcode)) {
            findViewById(R.id.ll_stand_step_one_layout).setVisibility(View.GONE);
            findViewById(R.id.ll_stand_step_two_layout).setVisibility(View.VISIBLE);
            idCardEdit.closing();
            // The resend countdown starts as soon as step one succeeds.
            startCountDown();
        } else if (TransCode.TRANS_PAYPASSWD_RESET.code.equals(transcode)) {
            Toast.makeText(this, JsonUtil.getString(response, "ret_msg"), Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.putExtra("auth_state", "true");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFailure(JSONObject response) {
        if (TransCode.TRANS_PAYPASSWD_FIND.code.equals(JsonUtil.getString(response, "transcode"))) {
            // Only a failed step-one request turns the next button back on so the user can retry.
            // Other failures leave the buttons as they are.
            nextButton.setEnabled(true);
        }
        String message = JsonUtil.getString(response, "ret_msg");
        // An empty message shows no toast.
        if (!CommonUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
