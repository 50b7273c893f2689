/*
 * Confirms payment for an OrderDetail read from the Intent, showing its cashpledge when non-empty.
 * The button finishes the screen. Unless the detail's from field is "1", it first opens
 * TravelDetailActivity for the order.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.util.Common;

public class PaySucsessActivity extends BaseActivity{
	private Button pay_sucsess_btn;
	private TextView pay_tv;
	private OrderDetail detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pay_sucsess,LAYOUT_TYPE_HEADER);
		setHeaderBar("支付");
		// The extra is looked up by the simple class name, so the sender must use exactly that
		// key.
		detail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getSimpleName());
		pay_tv = (TextView) findViewById(R.id.pay);
		if (!Common.isNullOrEmpty(detail.cashpledge)) {
			pay_tv.setText(detail.cashpledge);
		}
		pay_sucsess_btn = (Button) findViewById(R.id.pay_sucsess_btn);
		pay_sucsess_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!"1".equals(detail.from)){
					startActivityForAnima(new Intent(mContext,TravelDetailActivity.class).putExtra("orderid", detail.orderid));
				}
				finish();
			}
		});
	}

}
