/*
 * Shows the payment-success page from the saved init data: the title, the trader name, the goods
 * name and the order amount formatted with the yuan string. The back button and the system back
 * key share one listener class, and the exit button has its own.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.util.JsonUtil;

import org.json.JSONObject;

/**
 * 支付成功页
 */
public class PaySuccess extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_pay_success);
        // getInitData returns an empty object rather than null when nothing was saved, so the
        // lookups below run either way.
        JSONObject order = getInitData();
        ((TextView) findViewById(R.id.ll_stand_title_txt)).setText(R.string.ll_stand_payment_result_success);
        ((TextView) findViewById(R.id.ll_stand_trader_name)).setText(JsonUtil.getString(order, "name_trader"));
        ((TextView) findViewById(R.id.ll_stand_pro_name)).setText(JsonUtil.getString(order, "name_goods"));
        ((TextView) findViewById(R.id.ll_stand_pay_money)).setText(
                getString(R.string.ll_stand_commit_yuan, JsonUtil.getString(order, "money_order")));
        findViewById(R.id.ll_stand_back_btn).setOnClickListener(new PaySuccessBackClick(this));
        findViewById(R.id.ll_stand_paysuccess_btn).setOnClickListener(new PaySuccessExitClick(this));
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the back button, and the click handler is given a
        // null view.
        new PaySuccessBackClick(this).onClick(null);
    }
}
