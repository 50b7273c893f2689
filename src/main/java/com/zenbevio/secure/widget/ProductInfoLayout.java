/*
 * Fills the order summary view with the merchant, goods name and amount read from the order JSON,
 * doing all its work in the constructor. The amount goes through a string resource that formats
 * money_order.
 */
package com.zenbevio.secure.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.JsonUtil;

import org.json.JSONObject;

/**
 * 订单信息栏：商户、商品名称、金额
 */
public class ProductInfoLayout {

    public ProductInfoLayout(Activity activity, int viewId, JSONObject orderInfo) {
        // viewId must be in the activity's current layout and must contain the three text views,
        // or the lookups come back null.
        View view = activity.findViewById(viewId);
        ((TextView) view.findViewById(R.id.ll_stand_pro_trader_text)).setText(JsonUtil.getString(orderInfo, "name_trader"));
        ((TextView) view.findViewById(R.id.ll_stand_pro_name_text)).setText(JsonUtil.getString(orderInfo, "name_goods"));
        ((TextView) view.findViewById(R.id.ll_stand_pro_money_text)).setText(
                activity.getString(R.string.ll_stand_commit_yuan, JsonUtil.getString(orderInfo, "money_order")));
    }
}
