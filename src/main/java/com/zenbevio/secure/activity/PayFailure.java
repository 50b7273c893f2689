/*
 * Shows why a payment failed and offers three choices through four click handlers: exit, another
 * card or editing the card. The reason comes from the ret_msg extra, which holds a whole JSON
 * response string. When a PAY_CARD_REQ card is passed, the reason is prefixed with that card's
 * bank name and short number.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.JsonUtil;

/**
 * 支付失败页：退出、使用其他卡或修改卡信息
 */
public class PayFailure extends BaseActivity {

    String sourceAct;
    String retMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_failure);
        sourceAct = getIntent().getStringExtra("source_act");
        retMsg = getIntent().getStringExtra("ret_msg");
        BankCard card = (BankCard) getIntent().getSerializableExtra("PAY_CARD_REQ");
        // Only the ret_msg field inside the parsed response becomes the reason, not the extra's
        // whole text.
        String reason = JsonUtil.getString(JsonUtil.parse(retMsg), "ret_msg");
        if (CommonUtils.isEmpty(reason)) {
            reason = "支付处理失败";
        }
        if (card != null) {
            // Example: with bank name X, lastFour giving 6789 and no server reason, the text
            // becomes X(6789)：支付处理失败.
            reason = card.getBank_name() + "(" + CommonUtils.lastFour(card.getCard_no()) + ")：" + reason;
        }
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_dialog_title);
        ((TextView) findViewById(R.id.ll_stand_pay_failure_reason)).setText(reason);
        findViewById(R.id.ll_stand_return_btn).setOnClickListener(new FailureExitClick(this));
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new FailureExitClick(this));
        findViewById(R.id.ll_stand_otherpaybtn).setOnClickListener(new FailureOtherCardClick(this));
        findViewById(R.id.ll_stand_modifybtn).setOnClickListener(new FailureModifyCardClick(this));
    }

    @Override
    public void onBackPressed() {
        // The back key behaves exactly like the exit button.
        new FailureExitClick(this).onClick(null);
    }
}
