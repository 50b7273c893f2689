/*
 * Shows the price breakdown of one order to the traveller or tenant. onCreate sets the layout,
 * then initData reads the OrderDetail passed in the intent under "orderDetail". Only after that
 * does setUpView bind the views and fill them, since it reads that object throughout. Every amount
 * is shown with a "元" suffix, and optional rows are hidden when their value is null, empty or the
 * string "0". The online-payment group and its rows are filled only for order states 4, 7, 8 and
 * 9, while the offline and deposit amounts are shown in every state.
 */
package com.solvivo.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.util.Common;
import com.umeng.analytics.MobclickAgent;

/**
 * 游客/租客查看订单明细
 * 
 */
public class TenantOrderDetailActivity extends BaseActivity {
	TextView tv_order_money, tv_order_redpage, tv_order_discount,
			tv_order_other, tv_order_below_money, tv_order_yajin,
			tv_order_zijin, tv_order_online_money, tv_order_old_money,
			tv_order_daijinjuan;
	/**
	 * Supplied by the launching screen and never refreshed here.
	 */
	OrderDetail orderDetail;
	RelativeLayout rl_hongbao_group, rl_zijin_group, rl_other_group,rl_discount_group;
	LinearLayout ll_order_online_pay_group, ll_order_daijinjuan_group,ll_order_other_fee;
	TextView tv_order_otherfee;
	private RelativeLayout rl_return_cash;
	private TextView tv_return_cash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.tenant_order_detail, LAYOUT_TYPE_HEADER);
		setHeaderBar("金额明细");
		// Must run before setUpView, which dereferences orderDetail.
		initData();
		setUpView();
	}

	private void initData() {
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(
				"orderDetail");
	}

	private void setUpView() {
		tv_order_money = (TextView) findViewById(R.id.tv_tenant_order_detail_allmoney);
		tv_order_old_money = (TextView) findViewById(R.id.tv_tenant_order_detail_oldmoney);
		tv_order_discount = (TextView) findViewById(R.id.tv_tenant_order_detail_discount);
		rl_discount_group=(RelativeLayout) findViewById(R.id.rl_tenant_order_detail_discount_group);
		tv_order_online_money = (TextView) findViewById(R.id.tv_tenant_order_detail_onlinemoney);
		ll_order_online_pay_group = (LinearLayout) findViewById(R.id.ll_tenant_order_detail_online_pay);
		tv_order_redpage = (TextView) findViewById(R.id.tv_tenant_order_detail_hongbao_money);
		tv_order_zijin = (TextView) findViewById(R.id.tv_tenant_order_detail_zijin);
		tv_order_other = (TextView) findViewById(R.id.tv_tenant_order_detail_other);
		tv_order_below_money = (TextView) findViewById(R.id.tv_tenant_order_detail_belowmoney);
		tv_order_yajin = (TextView) findViewById(R.id.tv_tenant_order_detail_yajin);
		tv_order_daijinjuan = (TextView) findViewById(R.id.tv_tenant_order_detail_daijinjuan);
		ll_order_daijinjuan_group = (LinearLayout) findViewById(R.id.ll_tenant_order_detail_daijinjuan);
		rl_hongbao_group = (RelativeLayout) findViewById(R.id.rl_tenant_order_detail_hongbao_group);
		rl_zijin_group = (RelativeLayout) findViewById(R.id.rl_tenant_order_detail_zijin_group);
		rl_other_group = (RelativeLayout) findViewById(R.id.rl_tenant_order_detail_other_group);
		ll_order_other_fee=(LinearLayout) findViewById(R.id.ll_tenant_order_detail_other_fee);
		tv_order_otherfee=(TextView) findViewById(R.id.tv_tenant_order_detail_other_fee);
		rl_return_cash = (RelativeLayout)findViewById(R.id.rl_return_cash);
		tv_return_cash = (TextView)findViewById(R.id.tv_return_cash);
		tv_order_money.setText(orderDetail.cost + "元");
		String discount=orderDetail.discount;
		// Without a discount, both the discount row and the original price are hidden, leaving
		// only the total.
		if (Common.isNullOrEmpty(discount) || "0".equals(discount)) {
			rl_discount_group.setVisibility(View.GONE);
			tv_order_old_money.setVisibility(View.GONE);
		} else {
			rl_discount_group.setVisibility(View.VISIBLE);
			tv_order_old_money.setVisibility(View.VISIBLE);
			tv_order_old_money.setText(orderDetail.oldprice + "元");
			tv_order_discount.setText(orderDetail.discount + "元");
		}
		// The cashpledge value fills the online amount field in every state, even when its group
		// is hidden below.
		tv_order_online_money.setText(orderDetail.cashpledge + "元");
		// state is parsed as an integer. States 4, 7, 8 and 9 share the online-payment breakdown,
		// and all other states hide it.
		switch (Integer.valueOf(orderDetail.state)) {
		case 4:
		case 7:
		case 8:
		case 9:
			ll_order_online_pay_group.setVisibility(View.VISIBLE);
			if (Common.isNullOrEmpty(orderDetail.redpacketamount)
					|| "0".equals(orderDetail.redpacketamount)) {
				rl_hongbao_group.setVisibility(View.GONE);
			} else {
				rl_hongbao_group.setVisibility(View.VISIBLE);
				tv_order_redpage.setText(orderDetail.redpacketamount + "元");
			}
			if (Common.isNullOrEmpty(orderDetail.usedzijinzhanghu)
					|| "0".equals(orderDetail.usedzijinzhanghu)) {
				// The text is reset to "0元" as well as hidden, so the row holds a defined value
				// either way.
				tv_order_zijin.setText("0元");
				rl_zijin_group.setVisibility(View.GONE);
			} else {
				tv_order_zijin.setText(orderDetail.usedzijinzhanghu + "元");
				rl_zijin_group.setVisibility(View.VISIBLE);
			}
			
			//返现
			
			if (Common.isNullOrEmpty(orderDetail.usefanxian) || !(Double.parseDouble(orderDetail.usefanxian) > 0)) {
				// This row uses a numeric test instead of the string compare used elsewhere, so
				// values such as "0.00" also hide it.
				tv_return_cash.setText("0元");
				rl_return_cash.setVisibility(View.GONE);
			} else {
				// The fraction is truncated, so "12.8" displays as "12元".
				int returnCash = (int) Double.parseDouble(orderDetail.usefanxian);
				tv_return_cash.setText( returnCash+ "元");
				rl_return_cash.setVisibility(View.VISIBLE);
			}
			
			if (Common.isNullOrEmpty(orderDetail.usedthreemoney)
					|| "0".equals(orderDetail.usedthreemoney)) {
				tv_order_other.setText("0元");
				rl_other_group.setVisibility(View.GONE);
			} else {
				tv_order_other.setText(orderDetail.usedthreemoney + "元");
				rl_other_group.setVisibility(View.VISIBLE);
			}
			if (Common.isNullOrEmpty(orderDetail.ticket)
					|| "0".equals(orderDetail.ticket)) {
				ll_order_daijinjuan_group.setVisibility(View.GONE);
			} else {
				ll_order_daijinjuan_group.setVisibility(View.VISIBLE);
				tv_order_daijinjuan.setText(orderDetail.ticket + "元");
			}
			if (Common.isNullOrEmpty(orderDetail.handlefee)
					|| "0".equals(orderDetail.handlefee)) {
				ll_order_other_fee.setVisibility(View.GONE);
			} else {
				ll_order_other_fee.setVisibility(View.VISIBLE);
				tv_order_otherfee.setText(orderDetail.handlefee+"元");
			}
			break;
		// Other states hide the online group, the voucher row and the fee row; the red packet,
		// balance, cash-back and third-party rows are not touched here.
		default:
			ll_order_online_pay_group.setVisibility(View.GONE);
			ll_order_daijinjuan_group.setVisibility(View.GONE);
			ll_order_other_fee.setVisibility(View.GONE);
			break;
		}
		// Offline amount and deposit are always displayed, falling back to "0元" instead of being
		// hidden.
		if (Common.isNullOrEmpty(orderDetail.otherpay)
				|| "0".equals(orderDetail.otherpay)) {
			tv_order_below_money.setText("0元");
		} else {
			tv_order_below_money.setText(orderDetail.otherpay + "元");
		}
		if (Common.isNullOrEmpty(orderDetail.margin)
				|| "0".equals(orderDetail.margin)) {
			tv_order_yajin.setText("0元");
		} else {
			tv_order_yajin.setText(orderDetail.margin + "元");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
