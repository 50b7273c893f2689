/*
 * Lets the user reset the pay password by entering a new password, a name and an ID number. Both
 * buttons share one SetPayPwdSubmitListener, and requestSetPayPwd sends the TRANS_PAYPASSWD_SET
 * request. A successful reply returns the card from the PAY_CARD_REQ extra, with auth_state
 * "true", as an OK result and closes the screen. A failed reply only shows the server's ret_msg.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.InputEditText;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;

import org.json.JSONObject;

/**
 * 重新设置支付密码
 */
public class SetPayPwd extends BaseActivity {

    InputEditText payPwdInput, nameInput;
    LLKeyboardInputEditText idCardInput;
    Button refreshButton, submitButton;
    BankCard bankCard;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_pwd_setting);
        refreshButton = (Button) findViewById(R.id.ll_stand_refresh_btn);
        payPwdInput = (InputEditText)findViewById(R.id.ll_stand_pay_pwd_et);
        nameInput = (InputEditText) findViewById(R.id.ll_stand_name_et);
        idCardInput = (LLKeyboardInputEditText) findViewById(R.id.ll_stand_id_card_et);
        submitButton = (Button)findViewById(R.id.ll_stand_setpaypwd_btn);

        // The card passed in is kept so it can be handed back in the success result.
        bankCard = (BankCard) getIntent().getSerializableExtra("PAY_CARD_REQ");
        bindListeners();
    }
    
    private void bindListeners(){
        SetPayPwdSubmitListener listener = new SetPayPwdSubmitListener(this);
        refreshButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        // Replies with any other transcode get only the base class handling.
        if (TransCode.TRANS_PAYPASSWD_SET.getCode().equals(JsonUtil.getString(response, "transcode"))) {
            Toast.makeText(this, "设置支付密码成功", Toast.LENGTH_LONG).show();
            // The intent names PayMain but is used only as result data for setResult; no activity
            // is started from it.
            Intent intent = new Intent(this, PayMain.class);
            intent.putExtra("PAY_CARD_REQ", bankCard);
            intent.putExtra("auth_state", "true");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFailure(JSONObject response) {
        super.onFailure(response);
        if (TransCode.TRANS_PAYPASSWD_SET.getCode().equals(JsonUtil.getString(response, "transcode"))) {
            Toast.makeText(this, JsonUtil.getString(response, "ret_msg"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 请求设置密码
     * @param bankcardCache 一个已绑定的银行卡信息
     * @param name 持卡人姓名
     * @param id 持卡人身份证号
     * @param payPwd 支付密码
     */
    final void requestSetPayPwd(BankCard bankcardCache, String name, String id, String payPwd) {
        // The user number comes from the saved init data, so init must have been saved before this
        // request.
        JSONObject initData = getInitData();
        JSONObject params = new JSONObject();

        JsonUtil.put(params, "oid_userno", JsonUtil.getString(initData, "oid_userno"));
        JsonUtil.put(params, "pay_pwd", payPwd);
        JsonUtil.put(params, "no_idcard", id);
        JsonUtil.put(params, "name_user", name);
        // short_idcard is taken from the stored card's ID number, not from the typed id.
        JsonUtil.put(params, "short_idcard", bankcardCache.getId_card());

        JsonUtil.put(params, "transcode", TransCode.TRANS_PAYPASSWD_SET.code);
        // The progress text comes from a string resource.
        sendRequest(params, getResources().getString(R.string.ll_stand_setpaypwd_processing));
    }
    
}
