/*
 * Shows the user's assets in three tabs: funds account (1), in-app currency (2) and vouchers (3),
 * with the selected number kept in current. A tab is chosen from the "type" extra or by a tap,
 * which highlights it, logs a page view and calls DataRefresh. DataRefresh starts GetAssetTask for
 * tabs 1 and 2 or GetDJQTask for tab 3, cancelling the previous task of the same kind. Each task
 * shows the progress bar, fetches XML for the user id, then fills the summary and row titles or
 * shows the error tip. Rows open detail screens chosen by tab and row, and some return to
 * onActivityResult for "no records" toasts.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Voucher;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 我的资产
 */
public class MyAssetActivity extends BaseActivity {

	/**
	 * Tab labels, summary text, row titles and rows; what each row means depends on current, so
	 * the tasks rewrite the titles after every load.
	 */
	private TextView tv_asset_account;
	private TextView tv_ytx_money;
	private TextView tv_dj_ticket;
	private TextView tv_account_detail;
	private TextView tv_title1;
	private TextView tv_title2;
	private TextView tv_title3;
	private RelativeLayout rl_item1;
	private RelativeLayout rl_item2;
	private RelativeLayout rl_item3;

	private ProgressBar pb_myasset_list_tips;
	private TextView tv_myasset_list_tips;

	private LinearLayout ll_load;

	/**
	 * Selected tab: 1 funds, 2 currency, 3 vouchers. GetAssetTask and the row clicks read this
	 * field directly, so it must hold the new tab before DataRefresh runs.
	 */
	private int current = 1;

	GetAssetTask assetTask;
	GetDJQTask getDJQTask;// 代金券网络调用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.myasset_tab);

		setTitleBar(1, "返回", "我的资产", "刷新");

		initUI();

		// 判断显示第几个tab
		current = getIntent().getIntExtra("type", 1);
		// Any value outside 1 to 3 highlights no label, and DataRefresh then treats it as the
		// voucher tab.
		setCurrentTab(current);

		DataRefresh(current);

		tv_asset_account.setOnClickListener(new TabClickListener());
		tv_ytx_money.setOnClickListener(new TabClickListener());
		tv_dj_ticket.setOnClickListener(new TabClickListener());
		rl_item1.setOnClickListener(new ItemClickListener());
		rl_item2.setOnClickListener(new ItemClickListener());
		rl_item3.setOnClickListener(new ItemClickListener());

		if (current == 1) {
			// Page-view names are per tab; any value other than 1 or 2 is logged as the voucher
			// page.
			Analytics.showPageView("游天下-1.4.0-资金账户");
		} else if (current == 2) {
			Analytics.showPageView("游天下-1.4.0-游天下币");
		} else {
			Analytics.showPageView("游天下-1.4.0-代金券");
		}
	}

	private void initUI() {
		tv_asset_account = (TextView) this.findViewById(R.id.tv_asset_account);
		tv_ytx_money = (TextView) this.findViewById(R.id.tv_ytx_money);
		tv_dj_ticket = (TextView) this.findViewById(R.id.tv_dj_ticket);
		tv_account_detail = (TextView) this
				.findViewById(R.id.tv_account_detail);
		tv_title1 = (TextView) this.findViewById(R.id.tv_title1);
		tv_title2 = (TextView) this.findViewById(R.id.tv_title2);
		tv_title3 = (TextView) this.findViewById(R.id.tv_title3);
		rl_item1 = (RelativeLayout) this.findViewById(R.id.rl_item1);
		rl_item2 = (RelativeLayout) this.findViewById(R.id.rl_item2);
		rl_item3 = (RelativeLayout) this.findViewById(R.id.rl_item3);
		pb_myasset_list_tips = (ProgressBar) this
				.findViewById(R.id.pb_myasset_list_tips);
		tv_myasset_list_tips = (TextView) this
				.findViewById(R.id.tv_myasset_list_tips);
		ll_load = (LinearLayout) this.findViewById(R.id.ll_load);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dealTabSelect(v);
		}
	}

	/***************
	 * 设置所选tab
	 */
	private void setCurrentTab(int current) {
		// Resets all three labels to the unselected look before highlighting the one for current;
		// without the reset, a previously selected label would stay highlighted.
		tv_ytx_money.setBackgroundResource(R.drawable.a_input_bg);
		tv_ytx_money.setTextColor(Color.WHITE);
		tv_asset_account.setBackgroundResource(R.drawable.a_input_bg);
		tv_asset_account.setTextColor(Color.WHITE);
		tv_dj_ticket.setBackgroundResource(R.drawable.a_input_bg);
		tv_dj_ticket.setTextColor(Color.WHITE);

		switch (current) {
		case 1:
			tv_asset_account
					.setBackgroundResource(R.drawable.a_input_button);
			tv_asset_account.setTextColor(Color.BLACK);
			break;
		case 2:
			tv_ytx_money.setBackgroundResource(R.drawable.a_input_button);
			tv_ytx_money.setTextColor(Color.BLACK);
			break;
		case 3:
			tv_dj_ticket.setBackgroundResource(R.drawable.a_input_button);
			tv_dj_ticket.setTextColor(Color.BLACK);
			break;

		default:
			break;
		}
	}

	/***************
	 * 处理所选tab
	 * 
	 * @param v
	 */
	public void dealTabSelect(View v) {
		// Same reset as setCurrentTab, but the highlight goes on the tapped view, which must be a
		// TextView for the casts below.
		tv_ytx_money.setBackgroundResource(R.drawable.a_input_bg);
		tv_ytx_money.setTextColor(Color.WHITE);
		tv_asset_account.setBackgroundResource(R.drawable.a_input_bg);
		tv_asset_account.setTextColor(Color.WHITE);
		tv_dj_ticket.setBackgroundResource(R.drawable.a_input_bg);
		tv_dj_ticket.setTextColor(Color.WHITE);

		((TextView) v).setBackgroundResource(R.drawable.a_input_button);
		((TextView) v).setTextColor(Color.BLACK);

		switch (v.getId()) {
		case R.id.tv_asset_account:
			current = 1;
			break;
		case R.id.tv_ytx_money:
			current = 2;
			break;
		case R.id.tv_dj_ticket:
			current = 3;
			break;
		default:
			break;
		}

		// current is already updated, so DataRefresh branches on the newly chosen tab.
		DataRefresh(current);

		if (current == 1) {
			Analytics.showPageView("游天下-1.4.0-资金账户");
		} else if (current == 2) {
			Analytics.showPageView("游天下-1.4.0-游天下币");
		} else {
			Analytics.showPageView("游天下-1.4.0-代金券");
		}	

	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Mode 1 closes the screen; mode 0 reloads the current tab, skipped while the progress bar
		// is showing so a second request is not started during a load.
		if (mode == 1) {
			finish();
		} else if (mode == 0) {
			if (!pb_myasset_list_tips.isShown()) {
				DataRefresh(current);
			}
		}
	}

	/***************
	 * 网络调用顺序刷新
	 * 
	 * @param currentType
	 */
	private void DataRefresh(int currentType) {
		// The branch tests the field current; every caller passes current itself, so it equals
		// currentType. Example: tapping the voucher label sets current to 3, which takes the else
		// branch.
		if (current == 1 || current == 2) {
			current = currentType;

			// 首先将上一个任务cancel
			if (assetTask != null && !assetTask.isCancelled()) {
				assetTask.cancel(true);
			}

			assetTask = new GetAssetTask();
			assetTask.execute(current);
		} else {// 代金券
			current = currentType;

			// 首先将上一个任务cancel
			if (getDJQTask != null && !getDJQTask.isCancelled()) {
				getDJQTask.cancel(true);
			}

			getDJQTask = new GetDJQTask();
			getDJQTask.execute();
		}
	}

	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The destination depends on both the tapped row and current; request codes 111 to 115
			// are matched later in onActivityResult.
			switch (v.getId()) {
			case R.id.rl_item1:
				if (current == 1) {
					intent.setClass(mContext, CZXFListActivity.class);
					// CZXFListActivity receives "type" as a String while InAndOutDetailActivity
					// receives it as an int; each receiver must read the matching extra type.
					intent.putExtra("type", "1");
					startActivityForResult(intent, 111);
				} else if (current == 2) {
					intent.setClass(mContext, InAndOutDetailActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 114);
				} else {
					intent.setClass(mContext, VoucherListActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				}
				break;
			case R.id.rl_item2:
				if (current == 1) {
					intent.setClass(mContext, CZXFListActivity.class);
					intent.putExtra("type", "2");
					startActivityForResult(intent, 112);
				} else {
					intent.setClass(mContext, InAndOutDetailActivity.class);
					intent.putExtra("type", 2);
					startActivityForResult(intent, 115);
				}
				break;
			case R.id.rl_item3:
				if (current == 1) {
					intent.setClass(mContext, HelpListActivity.class);
					intent.putExtra("type", 4);
					startActivity(intent);
				} else if (current == 2) {
					intent.setClass(mContext, YouTXBiExplainActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(mContext, HelpListActivity.class);
					intent.putExtra("type", 5);
					startActivity(intent);
				}
				break;
			}
		}
	}

	/***************
	 * 网络调用
	 */
	private class GetAssetTask extends AsyncTask<Integer, Void, QueryResult<Object>> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
			pb_myasset_list_tips.setVisibility(View.VISIBLE);
			tv_myasset_list_tips.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected QueryResult<Object> doInBackground(
				Integer... params) {
			// Stays null when current is not 1 or 2 or when the request throws; onPostExecute
			// treats null as failure and shows the tip.
			QueryResult<Object> mQueryResult = null;

			HashMap<String, String> mMap;

			try {
				mMap = new HashMap<String, String>();
				mMap.put("uid", TravelApplication.UID);

				// Tab 1 queries zijin.ashx and tab 2 jifen.ashx, both with the user id and "order"
				// as the element argument; only the result's message is displayed.
				if ("1".equals(String.valueOf(current))) {
					mQueryResult = HttpResult.getQueryResultByPullXml("zijin.ashx", mMap, "order", Object.class);
				} else if ("2".equals(String.valueOf(current))) {
					mQueryResult = HttpResult.getQueryResultByPullXml("jifen.ashx", mMap, "order",
							Object.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return mQueryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Object> result) {
			pb_myasset_list_tips.setVisibility(View.GONE);
			if (result != null ) {
				// rl_item2 is made visible again because the voucher task hides it.
				ll_load.setVisibility(View.VISIBLE);
				rl_item2.setVisibility(View.VISIBLE);
				tv_account_detail.setText(result.message);
				// Row titles follow the tab; tv_title2 is set only here, because tab 3 hides that
				// row.
				switch (current) {
				case 1:
					tv_title1.setText("充值记录");
					tv_title2.setText("消费明细");
					tv_title3.setText("相关帮助");
					break;
				case 2:
					tv_title1.setText("收支明细");
					tv_title2.setText("中奖记录");
					tv_title3.setText("游天下币说明");
					break;
				default:
					break;
				}
			} else {
				tv_myasset_list_tips.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}
	}

	/***************
	 * 代金券网络调用
	 */
	private class GetDJQTask extends
			AsyncTask<Integer, Void, QueryResult<Voucher>> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
			pb_myasset_list_tips.setVisibility(View.VISIBLE);
			tv_myasset_list_tips.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected QueryResult<Voucher> doInBackground(Integer... params) {
			QueryResult<Voucher> mQueryResult = null;

			HashMap<String, String> mMap;

			try {
				mMap = new HashMap<String, String>();
				mMap.put("uid", TravelApplication.UID);
				// The voucher request sends the user id plus type "2" to ticketlist.ashx and
				// parses "info" elements as Voucher.
				mMap.put("type", "2");

				mQueryResult = HttpResult.getQueryResultByPullXml("ticketlist.ashx", mMap, "info", Voucher.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return mQueryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Voucher> result) {
			pb_myasset_list_tips.setVisibility(View.GONE);
			if (result != null) {
				tv_myasset_list_tips.setVisibility(View.GONE);
				ll_load.setVisibility(View.VISIBLE);
				// Builds the summary from ticketcount and totalmoney; for example, ticketcount 3
				// gives "你目前有3张有效代金券,共计" followed by the total converted by Common.iStrChangeToInt
				// and "元".
				tv_account_detail.setText("你目前有" + result.ticketcount + "张有效代金券"
						+ ",共计"
						+ Common.iStrChangeToInt(result.totalmoney, ".") + "元");
				rl_item2.setVisibility(View.GONE);
				tv_title1.setText("查看代金券");
				tv_title3.setText("使用规则");
			} else {
				tv_myasset_list_tips.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 111 and 112 come from CZXFListActivity and 114 and 115 from
		// InAndOutDetailActivity; on RESULT_OK each shows its own "none yet" toast, and other
		// results are ignored.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			Common.createCustomToast(mContext, "暂无充值记录");
		} else if (requestCode == 112 && resultCode == RESULT_OK) {
			Common.createCustomToast(mContext, "暂无消费明细");
		} else if (requestCode == 114 && resultCode == RESULT_OK) {
			Common.createCustomToast(mContext, "暂无收支明细");
		} else if (requestCode == 115 && resultCode == RESULT_OK) {
			Common.createCustomToast(mContext, "暂无中奖记录");
		}
	}

}
