/*
 * Shows the screen after an order is submitted, reading "isshanding" and "orderid" from the
 * launching Intent. When "isshanding" is "1", the tips text changes and only the pay button is
 * shown; otherwise the layout's own button setup applies. The view button opens
 * TravelDetailActivity for the order. The pay button runs GetOrderDetailTask, which fetches the
 * order detail in the background and, on success, hands it to TravelDetailPayActivity. Both paths
 * finish this activity, so going back skips it.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

/**
 * 提交成功页面 
 *
 */
public class OrderSuccessActivity extends BaseActivity{
	TextView btn_chakan,btn_zhifu,tv_tips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_success, LAYOUT_TYPE_HEADER);
		setHeaderBar("订单提交");
		btn_chakan=(TextView) findViewById(R.id.btn_chakan);
		btn_zhifu=(TextView) findViewById(R.id.btn_zhifu);
		tv_tips=(TextView) findViewById(R.id.tv_tips);
		
		final String isshanding=getIntent().getStringExtra("isshanding");
		final String orderid=getIntent().getStringExtra("orderid");
		
		// The literal goes first, so a missing extra (null) keeps the default buttons instead of
		// throwing.
		if("1".equals(isshanding)){
			tv_tips.setText("预订已提交，请立即支付");
			btn_zhifu.setVisibility(View.VISIBLE);
			btn_chakan.setVisibility(View.GONE);
		}
		
		btn_chakan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForAnima(new Intent(mContext, TravelDetailActivity.class).putExtra("orderid",orderid));
				finish();
			}
		});
		
		btn_zhifu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetOrderDetailTask().execute(orderid);			
			}
		});
	}
	
	/**
	 * Returns null on any exception, so onPostExecute can tell a request failure apart from a
	 * server reply whose result is not "1".
	 */
	private class GetOrderDetailTask extends AsyncTask<String, Void, OrderDetail>{

		@Override
		protected OrderDetail doInBackground(String... params) {
			OrderDetail detail = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("oid", params[0]);
				map.put("type", "2");
				map.put("messagename", "od");
				detail = HttpApi.getBeanByPullXml(map, OrderDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return detail;
		}
		
		@Override
		protected void onPostExecute(OrderDetail result) {
			if(result != null){
				// A reply with result "1" is passed on whole as an extra keyed by the class's full
				// name; any other reply shows the server's message.
				if(("1").equals(result.result)){
					startActivityForAnima(new Intent(mContext, TravelDetailPayActivity.class).putExtra(OrderDetail.class.getName(), result));
					finish();
				}else{
					Common.createCustomToast(mContext, result.message);
				}
			}else{
				Common.createCustomToast(mContext, "网络请求失败，请稍后再试！");
			}
			super.onPostExecute(result);
		}
		
	}
}
