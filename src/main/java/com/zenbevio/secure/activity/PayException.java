/*
 * Shows the payment-timeout page for a payment whose result is unknown. The two return buttons and
 * the system back key each run a new ReturnToSendSmsClick, and the intro button runs
 * OpenIntroClick.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;

/**
 * 支付异常页（网络异常，结果未知）
 */
public class PayException extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_exception);
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_pay_timeout);
        findViewById(R.id.ll_stand_payexcep_return_btn).setOnClickListener(new ReturnToSendSmsClick(this));
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new ReturnToSendSmsClick(this));
        findViewById(R.id.ll_stand_pay_excep_introbtn).setOnClickListener(new OpenIntroClick(this));
    }

    @Override
    public void onBackPressed() {
        // Back runs the same handler as the two return buttons, with null passed because no view
        // was clicked.
        new ReturnToSendSmsClick(this).onClick(null);
    }
}
