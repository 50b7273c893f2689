/*
 * Shows the signed-in user's asset summary under five tabs: fund account, cashback, red packets,
 * vouchers and coins. The starting tab comes from the launching Intent's "type" extra. Tapping a
 * tab header writes the shared current field, restyles the headers, starts a background query for
 * that tab and logs a page view. Three AsyncTask kinds fetch the summary through HttpApi, and each
 * fills the headline and row titles and shows or hides rows for its tab. Row taps read current to
 * choose which list, help screen or dialog to open.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.CashbackInfo;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Voucher;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

/**
 * 	我的资产
 */
public class MyAssetActivity extends BaseActivity {

	/**
	 * These values are stored in current and read from the "type" extra. GetAssetTask also matches
	 * TAB_ACCOUNT and TAB_JIFEN by their string forms "1" and "5", so changing these numbers
	 * changes that task's branching too.
	 */
	private static final int TAB_ACCOUNT = 1;//资金账户
	private static final int TAB_CASHBACK = 2;//返现
	private static final int TAB_RED_PAPER = 3;//红包
	private static final int TAB_TICKET = 4;//代金券
	private static final int TAB_JIFEN = 5;//游天下币
	/**
	 * Selected tab, shared by every part of the screen. onCreate and TabClickListener write it.
	 * setCurrentTab, the tasks (on both the background and UI threads) and ItemClickListener read
	 * it.
	 */
	private int current ;  
	
	
	private TextView tv_asset_account; 
	private TextView tv_cashback;
	private TextView tv_hongbao;
	private TextView tv_ytx_money;
	private TextView tv_dj_ticket;
	private TextView tv_account_detail;
	private TextView tv_title1;
	private TextView tv_title2;
	private TextView tv_title3;
	private TextView tv_title4;
	private TextView tv_title5;
	/**
	 * The same five rows serve every tab. Their titles are rewritten and their visibility toggled
	 * by whichever task finished last, and ItemClickListener gives them a different meaning per
	 * tab.
	 */
	private RelativeLayout rl_item1;
	private RelativeLayout rl_item2;
	private RelativeLayout rl_item3;
	private RelativeLayout rl_item4;
	private RelativeLayout rl_item5;
	/**
	 * Loading state for the summary area: a spinner, an error tip and the content container. Each
	 * task's onPreExecute shows only the spinner, and onPostExecute swaps in either the content or
	 * the tip.
	 */
	private ProgressBar pb_myasset_list_tips;
	private TextView tv_myasset_list_tips;
	private LinearLayout ll_load;
	/**
	 * Underline indicators for the five tab headers. setCurrentTab hides them all and then shows
	 * at most one.
	 */
	private ImageView iv_scroll_bar_1;
	private ImageView iv_scroll_bar_2;
	private ImageView iv_scroll_bar_3;
	private ImageView iv_scroll_bar_4;
	private ImageView iv_scroll_bar_5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns nothing until then.
		setView(R.layout.myasset_tab, LAYOUT_TYPE_HEADER);
		setHeaderBar("我的资产");
		// Trace with an out-of-range extra such as 9: setCurrentTab highlights nothing,
		// DataRefresh falls through to GetCBTask, whose switch returns null, so the error tip
		// shows, and PageAnalytics logs nothing.
		current = getIntent().getIntExtra("type", TAB_ACCOUNT);
		initView();
		setCurrentTab(current);
		tv_asset_account.setOnClickListener(new TabClickListener());
		tv_ytx_money.setOnClickListener(new TabClickListener());
		tv_dj_ticket.setOnClickListener(new TabClickListener());
		tv_hongbao.setOnClickListener(new TabClickListener());
		tv_cashback.setOnClickListener(new TabClickListener());
		// The first query runs only after initView, since the task callbacks write into the
		// looked-up views.
		DataRefresh(current);
		rl_item1.setOnClickListener(new ItemClickListener());
		rl_item2.setOnClickListener(new ItemClickListener());
		rl_item3.setOnClickListener(new ItemClickListener());
		rl_item4.setOnClickListener(new ItemClickListener());
		rl_item5.setOnClickListener(new ItemClickListener());
		PageAnalytics();
	}

	/**
	 * Records one page view per tab switch. The cashback tab and unknown values record none.
	 */
	private void PageAnalytics() {
		if (current == TAB_ACCOUNT) {
			Analytics.showPageView("游天下-1.4.0-资金账户");
		} else if(current == TAB_RED_PAPER) {
			Analytics.showPageView("游天下-2.5.3-红包");
		} else if(current == TAB_TICKET){
			Analytics.showPageView("游天下-1.4.0-代金券");
		} else if(current == TAB_JIFEN){
			Analytics.showPageView("游天下-1.4.0-游天下币");
		} 
	}

	private void initView() {
		tv_asset_account = (TextView) findViewById(R.id.tv_asset_account);
		tv_cashback = (TextView) findViewById(R.id.tv_cashback);
		tv_hongbao = (TextView) findViewById(R.id.tv_hongbao);
		tv_ytx_money = (TextView)findViewById(R.id.tv_ytx_money);
		tv_dj_ticket = (TextView)findViewById(R.id.tv_dj_ticket);
		tv_account_detail = (TextView)findViewById(R.id.tv_account_detail);
		tv_title1 = (TextView)findViewById(R.id.tv_title1);
		tv_title2 = (TextView)findViewById(R.id.tv_title2);
		tv_title3 = (TextView)findViewById(R.id.tv_title3);
		tv_title4 = (TextView)findViewById(R.id.tv_title4);
		tv_title5 = (TextView)findViewById(R.id.tv_title5);
		rl_item1 = (RelativeLayout)findViewById(R.id.rl_item1);
		rl_item2 = (RelativeLayout)findViewById(R.id.rl_item2);
		rl_item3 = (RelativeLayout)findViewById(R.id.rl_item3);
		rl_item4 = (RelativeLayout)findViewById(R.id.rl_item4);
		rl_item5 = (RelativeLayout)findViewById(R.id.rl_item5);
		pb_myasset_list_tips = (ProgressBar)findViewById(R.id.pb_myasset_list_tips);
		tv_myasset_list_tips = (TextView)findViewById(R.id.tv_myasset_list_tips);
		ll_load = (LinearLayout)findViewById(R.id.ll_load);
		iv_scroll_bar_1 = (ImageView)findViewById(R.id.iv_scroll_bar_1);
		iv_scroll_bar_2 = (ImageView)findViewById(R.id.iv_scroll_bar_2);
		iv_scroll_bar_3 = (ImageView)findViewById(R.id.iv_scroll_bar_3);
		iv_scroll_bar_4 = (ImageView)findViewById(R.id.iv_scroll_bar_4);
		iv_scroll_bar_5 = (ImageView)findViewById(R.id.iv_scroll_bar_5);
	}

	/**
	 * Key handling is passed to the base class unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The parameter shadows the field. Every header is reset to the normal color and every
	 * indicator hidden first, so only the matching case leaves one selected; an unmatched value
	 * leaves all of them normal.
	 */
	private void setCurrentTab(int current) {
		int textColorN = getResources().getColor(R.color.text_color_n);
		int textColorS = getResources().getColor(R.color.text_color_s);
		tv_asset_account.setTextColor(textColorN);
		tv_ytx_money.setTextColor(textColorN);
		tv_dj_ticket.setTextColor(textColorN);
		tv_hongbao.setTextColor(textColorN);
		tv_cashback.setTextColor(textColorN);
		iv_scroll_bar_1.setVisibility(View.INVISIBLE);
		iv_scroll_bar_2.setVisibility(View.INVISIBLE);
		iv_scroll_bar_3.setVisibility(View.INVISIBLE);
		iv_scroll_bar_4.setVisibility(View.INVISIBLE);
		iv_scroll_bar_5.setVisibility(View.INVISIBLE);
		switch (current) {
		case TAB_ACCOUNT:
			tv_asset_account.setTextColor(textColorS);
			iv_scroll_bar_1.setVisibility(View.VISIBLE);
			break;
		case TAB_CASHBACK:
			tv_cashback.setTextColor(textColorS);
			iv_scroll_bar_2.setVisibility(View.VISIBLE);
			break;
		case TAB_RED_PAPER:
			tv_hongbao.setTextColor(textColorS);
			iv_scroll_bar_3.setVisibility(View.VISIBLE);
			break;
		case TAB_TICKET:
			tv_dj_ticket.setTextColor(textColorS);
			iv_scroll_bar_4.setVisibility(View.VISIBLE);
			break;
		case TAB_JIFEN:
			tv_ytx_money.setTextColor(textColorS);
			iv_scroll_bar_5.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void DataRefresh(int currentType) {
		// The branch is picked from the field, not the argument; every caller passes the field
		// itself, so both hold the same tab. Earlier tasks of every kind are cancelled first.
		if (assetTask != null) assetTask.cancel(true);
		if (getDJQTask != null) getDJQTask.cancel(true);
		if (getCBTask != null) getCBTask.cancel(true);
		// Account and coin tabs share GetAssetTask, red-packet and voucher tabs share GetDJQTask,
		// and every other value, cashback included, goes to GetCBTask.
		if (current == TAB_ACCOUNT || current == TAB_JIFEN) {
			this.current = currentType;
			if (assetTask != null && !assetTask.isCancelled()) {
				assetTask.cancel(true);
			}
			assetTask = new GetAssetTask();
			assetTask.execute(current);
		}else if (current == TAB_RED_PAPER || current == TAB_TICKET) {
			this.current = currentType;
			if (getDJQTask != null && !getDJQTask.isCancelled()) {
				getDJQTask.cancel(true);
			}
			getDJQTask = new GetDJQTask();
			getDJQTask.execute();
		}else{
			this.current = currentType;
			if (getCBTask != null && !getCBTask.isCancelled()) {
				getCBTask.cancel(true);
			}
			getCBTask = new GetCBTask();
			getCBTask.execute();
		}
	}
	
	/**
	 * Holds the most recent asset task so the next DataRefresh can cancel it. A cancelled
	 * AsyncTask gets onCancelled instead of onPostExecute, so an older reply cannot overwrite the
	 * newer tab's views.
	 */
	GetAssetTask assetTask;
	
	/**
	 * Fetches the headline for the fund-account and coin tabs. The Integer argument passed to
	 * execute is never read; the branch comes from the field at run time.
	 */
	private class GetAssetTask extends AsyncTask<Integer, Void, QueryResult<Object>>{
		@Override
		protected void onPreExecute() {
			pb_myasset_list_tips.setVisibility(View.VISIBLE);
			tv_myasset_list_tips.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected QueryResult<Object> doInBackground(Integer... params) {
			try {
				 HashMap<String, String> map = new HashMap<String, String>();
			     // The user id is read from mApp.getUserInfo().result on the background thread.
			     map.put("uid", mApp.getUserInfo().result);
				// Only the string forms of TAB_ACCOUNT and TAB_JIFEN match. Any other value skips
				// both branches and returns null, which onPostExecute shows as the error tip.
				if("1".equals(String.valueOf(current))){
					//资金账户
					map.put("messagename", "zijin");
		            // The second argument differs per query, "detail" here and "order" for coins,
		            // and is passed to the XML parser with the request map.
		            return HttpApi.getQueryResultByPullXml(map, "detail", Object.class);
				}else if("5".equals(String.valueOf(current))){
					//积分
					map.put("messagename", "jifen");
		            return HttpApi.getQueryResultByPullXml(map, "order", Object.class);
				}
			} catch (Exception e) {
				// Any exception, from the user lookup or the request, ends in the null return
				// below, so the user sees the error tip.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(QueryResult<Object> result) {
			pb_myasset_list_tips.setVisibility(View.GONE);
			// Row 2 stays visible for both of these tabs, while rows 4 and 5 belong only to
			// cashback and are hidden.
			if(result != null){
				ll_load.setVisibility(View.VISIBLE);
				rl_item2.setVisibility(View.VISIBLE);
				rl_item4.setVisibility(View.GONE);
				rl_item5.setVisibility(View.GONE);
				// The server message is shown as the headline verbatim. Here, unlike the other two
				// tasks, the text is not built from fields.
				tv_account_detail.setText(result.message);
				switch (current) {
				case TAB_ACCOUNT:
					//资金账户
					tv_title1.setText("充值记录");
					tv_title2.setText("消费明细");
					tv_title3.setText("使用帮助");
					break;
				case TAB_JIFEN:
					//游天下币
					tv_title1.setText("收支明细");
					tv_title2.setText("中奖记录");
					tv_title3.setText("使用帮助");
					break;
				}
			}else{
				tv_myasset_list_tips.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}
	}
	
	/**
	 * Holds the latest red-packet or voucher task so the next DataRefresh can cancel it before
	 * starting another.
	 */
	GetDJQTask getDJQTask;
	
	private class GetDJQTask extends AsyncTask<Integer, Void, QueryResult<Voucher>>{
		@Override
		protected void onPreExecute() {
			pb_myasset_list_tips.setVisibility(View.VISIBLE);
			tv_myasset_list_tips.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected QueryResult<Voucher> doInBackground(Integer... params) {
			try {
				 HashMap<String, String> map = new HashMap<String, String>();
			     map.put("uid", mApp.getUserInfo().result);
			     // Both queries request the first page of ten with the same fixed "type" value;
			     // only messagename and the parse element differ below.
			     map.put("type", "2");
			     map.put("pagesize", "10");
			     map.put("page", "1");
				// The tab is compared with the constants directly, unlike GetAssetTask's string
				// comparison. Any other value returns null.
				if(TAB_RED_PAPER == (current)){
					map.put("messagename", "redpager");
		            return HttpApi.getQueryResultByPullXml(map, "redpacket", Voucher.class);
				}else if(TAB_TICKET == (current)){
					map.put("messagename", "ticketlist");
		            return HttpApi.getQueryResultByPullXml(map, "info", Voucher.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(QueryResult<Voucher> result) {
			pb_myasset_list_tips.setVisibility(View.GONE);
			if(result != null){
				tv_myasset_list_tips.setVisibility(View.GONE);
				ll_load.setVisibility(View.VISIBLE);
				// These tabs use only rows 1 and 3, so row 2's title is not rewritten here.
				rl_item2.setVisibility(View.GONE);
				rl_item4.setVisibility(View.GONE);
				rl_item5.setVisibility(View.GONE);
				// The cast truncates toward zero: "35.8" parses to 35.8f and shows as 35 yuan. A
				// null or non-numeric totalmoney throws here on the UI thread.
				int totalmoney = (int)Float.parseFloat(result.totalmoney);
				switch (current) {
				case TAB_RED_PAPER:
					//红包
					tv_account_detail.setText("可用红包："+ result.totalcount +"个"+"，共计"+ totalmoney +"元");
					tv_title1.setText("我的红包");
					tv_title3.setText("使用帮助");
					break;
				case TAB_TICKET:
					//代金券
					tv_account_detail.setText("可用代金券："+ result.ticketcount +"张"+"，共计"+ totalmoney +"元");
					tv_title1.setText("我的代金券");
					tv_title3.setText("使用帮助");
					break;
				}
			}else{
				tv_myasset_list_tips.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}
	}
	
	/**
	 * Holds the latest cashback task so DataRefresh can cancel it before a new one starts.
	 */
	GetCBTask getCBTask;
	
	private class GetCBTask extends AsyncTask<Integer, Void, QueryResult<CashbackInfo>>{
		@Override
		protected void onPreExecute() {
			pb_myasset_list_tips.setVisibility(View.VISIBLE);
			tv_myasset_list_tips.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected QueryResult<CashbackInfo> doInBackground(Integer... params) {
			try {
				 HashMap<String, String> map = new HashMap<String, String>();
			     // This request keys the user id as "userid", where the other two tasks use "uid".
			     // It sends an empty cashtype and asks for the first page of ten.
			     map.put("userid", mApp.getUserInfo().result);
			     map.put("cashtype", "");
			     map.put("pagesize", "10");
			     map.put("page", "1");
				// Only TAB_CASHBACK issues a request. Because DataRefresh sends every unmatched
				// tab here, any other value ends as a null result and the error tip.
				switch (current) {
				case TAB_CASHBACK://返现
					map.put("messagename", "cashback");
		            return HttpApi.getQueryResultByPullXml(map, "cashback", CashbackInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(QueryResult<CashbackInfo> result) {
			pb_myasset_list_tips.setVisibility(View.GONE);
			if(result != null){
				tv_myasset_list_tips.setVisibility(View.GONE);
				ll_load.setVisibility(View.VISIBLE);
				// Cashback is the only tab that uses all five rows, so it makes every row visible
				// again after other tabs hid some.
				rl_item2.setVisibility(View.VISIBLE);
				rl_item4.setVisibility(View.VISIBLE);
				rl_item5.setVisibility(View.VISIBLE);
				switch (current) {
				case TAB_CASHBACK://返现
					// The split is on a literal dot, so the balance keeps only its integer part:
					// "128.50" becomes "128". A value with no dot is shown whole.
					String[] arr = result.fanxiancashcount.toString().split("[.]");
					String icashcount = arr[0];
					tv_account_detail.setText("可用余额：\u00a5 "+icashcount+"元");
					tv_title1.setText("全部记录");
					tv_title2.setText("返现记录");
					tv_title3.setText("消费记录");
					tv_title4.setText("提现记录");
					tv_title5.setText("使用帮助");
					break;
				}
			}else {
				tv_myasset_list_tips.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}
	}
	
	private class TabClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// An unmatched view id leaves current as it was, but the refresh below still
			// re-queries that tab.
			switch (v.getId()) {
			case R.id.tv_asset_account:
				current = TAB_ACCOUNT;
				break;
			case R.id.tv_cashback:
				current = TAB_CASHBACK;
				break;
			case R.id.tv_hongbao:
				current = TAB_RED_PAPER;
				break;
			case R.id.tv_dj_ticket:
				current = TAB_TICKET;
				break;
			case R.id.tv_ytx_money:
				current = TAB_JIFEN;
				break;
			}
			// Headers are restyled first, then the query starts, then the view is logged. All
			// three read the current that was just set.
			setCurrentTab(current);
			DataRefresh(current);
			PageAnalytics();
		}
	}
	
	private class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A single Intent is built per tap. A row with no case for the current tab, such as
			// row 2 on the red-packet tab, does nothing.
			Intent intent = new Intent();
			if(current == TAB_ACCOUNT){
				switch (v.getId()) {
				case R.id.rl_item1:
					intent.setClass(mContext, CZXFListActivity.class);
					intent.putExtra("type", "1");//1表示充值
					// Request codes 111 and 112 are the only ones onActivityResult acts on, to
					// show the empty-record toasts.
					startActivityForResult(intent, 111);
					break;
				case R.id.rl_item2:
					intent.setClass(mContext, CZXFListActivity.class);
					intent.putExtra("type", "2");//2表示消费
					startActivityForResult(intent, 112);
					break;
				case R.id.rl_item3:
					intent.setClass(mContext, HelpAssetActivity.class);
					intent.putExtra("type", 4);
					startActivity(intent);
					break;
				}
			}else if(current == TAB_RED_PAPER){
				switch (v.getId()) {
				case R.id.rl_item1://我的红包
					intent.setClass(mContext, VoucherListActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
					break;
				case R.id.rl_item3://使用帮助
					intent.setClass(mContext, HelpAssetActivity.class);
					intent.putExtra("type", 7);
					startActivity(intent);
					break;
				}
			}else if(current == TAB_TICKET){
				switch (v.getId()) {
				case R.id.rl_item1://我的代金券
					intent.setClass(mContext, VoucherListActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					break;
				case R.id.rl_item3://使用帮助
					intent.setClass(mContext, HelpAssetActivity.class);
					intent.putExtra("type", 5);
					startActivity(intent);
					break;
				}
			}else if(current == TAB_JIFEN){
				switch (v.getId()) {
				case R.id.rl_item1:
					intent.setClass(mContext, InAndOutDetailActivity.class);
					intent.putExtra("type", InAndOutDetailActivity.IN_OUT);
					// Codes 114 and 115, like the cashback codes below, get no handling in
					// onActivityResult here.
					startActivityForResult(intent, 114);
					break;
				case R.id.rl_item2:
					intent.setClass(mContext, InAndOutDetailActivity.class);
					intent.putExtra("type", InAndOutDetailActivity.RECORD);
					startActivityForResult(intent, 115);
					break;
				case R.id.rl_item3:
					// The coin explanation is a fresh untitled dialog on each tap. Its two lines
					// are built from HTML so the point amounts can be colored.
					Dialog dialog = new Dialog(mContext);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_jifen_desc);
					TextView tv_1 = (TextView) dialog.findViewById(R.id.tv_1);
					TextView tv_2 = (TextView) dialog.findViewById(R.id.tv_2);
					
					tv_1.setText(Html.fromHtml("手机、游戏首次验证成功,各送"+ "<font color=\"#C71585\">100</font>" + "积分"));
					tv_2.setText(Html.fromHtml("好友出租房间,您将获得"+ "<font color=\"#C71585\">300</font>" + "积分；好友入住房间,您将获得"+ "<font color=\"#C71585\">700</font>" + "积分邀请好友"));
					Analytics.showPageView("游天下-1.4.0-游天下币说明");
					dialog.show();
					break;
				}
			}else if(current == TAB_CASHBACK){
				switch (v.getId()) {
				case R.id.rl_item1://全部记录
					intent.setClass(mContext, CashbackListActivity.class);
					// The extra is the four-letter string "null", not a Java null, and it is sent
					// with the same key as the typed lists below.
					intent.putExtra("cashtype", "null");//null表示全部记录
					startActivityForResult(intent, 11);
					break;
				case R.id.rl_item2://返现记录
					intent.setClass(mContext, CashbackListActivity.class);
					intent.putExtra("cashtype", "fanxian");
					startActivityForResult(intent, 22);
					break;
				case R.id.rl_item3://消费记录
					intent.setClass(mContext, CashbackListActivity.class);
					intent.putExtra("cashtype", "xiaofei");
					startActivityForResult(intent, 33);
					break;
				case R.id.rl_item4://提现记录
					intent.setClass(mContext, CashbackListActivity.class);
					intent.putExtra("cashtype", "tixian");
					startActivityForResult(intent, 44);
					break;
				case R.id.rl_item5://使用帮助
					// The cashback help is a static layout shown in an untitled dialog; nothing in
					// it is filled from code.
					Dialog dialog = new Dialog(mContext);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.cashback_help);
					dialog.show();
					break;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The toasts appear only when the child list finishes with RESULT_OK for the recharge
		// (111) or spending (112) request. Other codes and results are ignored.
		if(requestCode == 111 && resultCode == Activity.RESULT_OK){
			Common.createCustomToast(mContext, "暂无充值记录");
		}else if(requestCode == 112 && resultCode == Activity.RESULT_OK){
			Common.createCustomToast(mContext, "暂无消费明细");
		}
	}
	
}
