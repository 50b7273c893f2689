/*
 * Verifies identity by the last four characters of the user's ID card number. The title comes from
 * the auth_idcard_title extra, or a default string when the extra is missing. The submit button
 * starts disabled, and IdCardCodeWatcher watches the input. submitIdCard sends the characters in
 * upper case with the user number. A reply with the ID-auth transcode returns RESULT_OK,
 * auth_state "true", and the PAY_CARD_REQ extra this screen received. A failure shows the server's
 * ret_msg.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.constant.TransCode;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.widget.LLKeyboardInputEditText;

import org.json.JSONObject;

/**
 * 身份验证：输入身份证号后四位
 */
public class PayAuthIdCard extends BaseActivity {

    Button submitButton;
    LLKeyboardInputEditText idCardInput;
    String sourceAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_auth_id_card);
        sourceAct = getIntent().getStringExtra("source_act");
        String title = getIntent().getStringExtra("auth_idcard_title");
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(
                title == null ? getString(R.string.ll_stand_auth_idcard_title) : title);
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new IdCardNavigateClick(this));
        idCardInput = (LLKeyboardInputEditText) findViewById(R.id.ll_stand_et_idcard);
        idCardInput.addTextChangedListener(new IdCardCodeWatcher(this));
        submitButton = (Button) findViewById(R.id.ll_stand_next_btn);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new IdCardSubmitClick(this));
        findViewById(R.id.ll_stand_noset_btn).setOnClickListener(new IdCardCancelClick(this));
    }

    void hideKeyboard() {
        idCardInput.closing();
    }

    void submitIdCard(String lastFour) {
        JSONObject params = new JSONObject();
        JsonUtil.put(params, "oid_userno", JsonUtil.getString(getInitData(), "oid_userno"));
        // Upper-casing means a trailing lowercase letter matches too: "123x" is sent as "123X".
        JsonUtil.put(params, "short_idcard", lastFour.toUpperCase());
        JsonUtil.put(params, "transcode", TransCode.TRANS_IDCARD_AUTH.code);
        sendRequest(params, getString(R.string.ll_stand_authidcard_processing));
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Success replies with any other transcode are ignored and the screen stays open.
        if (TransCode.TRANS_IDCARD_AUTH.code.equals(JsonUtil.getString(response, "transcode"))) {
            Intent intent = new Intent();
            intent.putExtra("auth_state", "true");
            // The card is forwarded unchanged so the caller can go on with the same card after
            // verification.
            intent.putExtra("PAY_CARD_REQ", getIntent().getSerializableExtra("PAY_CARD_REQ"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onFailure(JSONObject response) {
        // Only a non-empty message is toasted.
        String message = JsonUtil.getString(response, "ret_msg");
        if (!CommonUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
