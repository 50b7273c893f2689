/*
 * Lets a member cover an order's deposit from their own assets: a red packet, a voucher, the
 * cashback balance and the fund-account balance. onCreate reads the OrderDetail extra and restores
 * the earlier choices from it. GetCashList then fetches the assets, and fillData builds one row
 * for each asset. Every toggle or row tap calls confirm, which recomputes the used amount, the
 * remaining balance, accountType and Cash. When the balance is fully covered, the pay button
 * starts PayActivity directly. Otherwise the choices go back to the caller through setResult(1)
 * and the updated detail.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.usedAssets;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.pay.PayActivity;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;

import java.util.HashMap;
import java.util.List;

public class TravelDetailAccountPay extends BaseActivity {
	private OrderDetail detail;
	private TextView tv_money;
	private TextView tv_selectedcash;
	private TextView tv_selectedcash2;
	private ImageView iv_account;
	private TextView tv_account;
	private ImageView iv_cashback;
	private TextView tv_cashback;
	private Button btn_pay;
	private LinearLayout ll_redpager_in;
	private LinearLayout ll_voucher_in;
	private LinearLayout ll_account;
	private LinearLayout ll_return_cash;
	private LinearLayout ll_selectedcash;
	private ImageView selectedRedPaperView;
	/**
	 * The red packet whose row is checked, or null; selectedRedPaperView is its radio image and is
	 * set and cleared together with it.
	 */
	private usedAssets selectedRedPaper;
	private ImageView selectedVoucherView;
	private usedAssets selectedVoucher;
	private LayoutInflater inflater;
	/**
	 * Deposit amount in whole yuan, parsed from detail.cashpledge; confirm subtracts every
	 * deduction from it.
	 */
	private int total;
	private int balance;// 剩余金额，小于等于0时，可以立即支付
	private String mTicketId;
	private String mRedPaperID;
	private String mRedPaperValue;
	/**
	 * Sum that confirm deducts from total: red packet, then cashback, then account. A voucher
	 * never adds to it.
	 */
	private int usedTotal;
	private static final String PAYTYPE_CASH = "14";
	private TextView redpaper_noresult;
	private TextView voucher_noresult;
	private String accountType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.account_pay, LAYOUT_TYPE_HEADER);
		setHeaderBar("会员支付");
		Analytics.showPageView("游天下-2.5.3-a-会员支付");
		detail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		initView();
		initData();

		btn_pay.setOnClickListener(this);
		ll_account.setOnClickListener(this);
		ll_return_cash.setOnClickListener(this);

		new GetCashList().execute();
	}

	private void initData() {
		// Integer.parseInt throws if cashpledge is empty or not a whole number, so the deposit
		// must arrive as an integer string.
		total = Integer.parseInt(detail.cashpledge);
		tv_money.setText(detail.cashpledge + "元");
		tv_cashback.setText("余额" + detail.fanxian + "元");
		// Restores the account and cashback toggles from an earlier visit; confirm, run after the
		// asset list loads, redraws their radios.
		isUseAccount = "1".equals(detail.isUseAccount);
		isUseCashback = "1".equals(detail.isUseCashback);
	}

	private void initView() {
		inflater = LayoutInflater.from(mContext);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_money = (TextView) findViewById(R.id.tv_money);
		ll_selectedcash = (LinearLayout) findViewById(R.id.ll_selectedcash);
		tv_selectedcash = (TextView) findViewById(R.id.tv_selectedcash);
		tv_selectedcash2 = (TextView) findViewById(R.id.tv_selectedcash2);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		iv_account = (ImageView) findViewById(R.id.iv_account);
		tv_account = (TextView) findViewById(R.id.tv_account);
		ll_return_cash = (LinearLayout) findViewById(R.id.ll_cashback);
		iv_cashback = (ImageView) findViewById(R.id.iv_cashback);
		tv_cashback = (TextView) findViewById(R.id.tv_cashback);
		ll_redpager_in = (LinearLayout) findViewById(R.id.ll_redpager_in);
		ll_voucher_in = (LinearLayout) findViewById(R.id.ll_voucher_in);
		redpaper_noresult = (TextView) findViewById(R.id.redpaper_noresult);
		voucher_noresult = (TextView) findViewById(R.id.voucher_noresult);
	}

	@Override
	public void onBackPressed() {
		// Clears the selection fields on detail before leaving, so backing out applies no assets.
		setOrderNormal();
		super.onBackPressed();

	}

	private void setOrderNormal() {
		detail.ticketID = "";
		detail.RedPaperID = "";
		detail.RedPaperValue = "";
		detail.isUseCashback = "0";
		detail.isUseAccount = "0";
	}

	private boolean isUseAccount = false;
	private boolean isUseCashback = false;
	/**
	 * Payment mode that confirm recomputes: "1" means fully covered and paid here, "2" means
	 * partly covered by assets, "0" means no asset chosen.
	 */
	private String Cash = "1";

	@ Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account:
			// The account toggle is refused only when zijin is exactly "0"; any other value lets
			// it flip.
			if ("0".equals(detail.zijin)) {
				Common.createCustomToast(mContext, "余额不足，请选择其他支付方式");
				return;
			}
			isUseAccount = !isUseAccount;
			confirm();
			break;
		case R.id.ll_cashback:
			if ("0".equals(detail.fanxian)) {
				Common.createCustomToast(mContext, "余额不足，请选择其他支付方式");
				return;
			}
			isUseCashback = !isUseCashback;
			confirm();
			break;
		case R.id.btn_pay:
			// Recomputes before copying the choices into detail, so the ids, flags and Cash match
			// the current selection.
			confirm();
			detail.isUseAccount = isUseAccount ? "1" : "0";
			detail.isUseCashback = isUseCashback ? "1" : "0";
			detail.RedPaperID = mRedPaperID;
			detail.RedPaperValue = mRedPaperValue;
			detail.ticketID = mTicketId;
			// When fully covered, pays with PAYTYPE_CASH and the asset choices in detail.
			// Otherwise result code 1 returns the partial state for the caller's onActivityResult
			// to read.
			if ("1".equals(Cash)) {// 立即支付
				new PayActivity(this, detail, Cash, PAYTYPE_CASH, accountType);
			} else {
				Intent intent = new Intent();
				intent.putExtra("cash", Cash);
				intent.putExtra("accountType", accountType);
				intent.putExtra("ticketid", mTicketId);
				intent.putExtra("balance", balance);
				intent.putExtra("usedTotal", usedTotal);
				intent.putExtra("orderDetail", detail);
				setResult(1, intent);
				finish();
			}
			break;
		}
		super.onClick(v);
	}

	/** 将红包和代金券分别填入各自的列表
	 * @param result
	 */
	public void fillData(List<usedAssets> result) {
		if (result != null) {
			for (final usedAssets asset : result) {
				if (asset.type.equals("1")) {// 红包
					View view = inflater.inflate(R.layout.redpaper_line, null);
					TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
					TextView tv_active_time = (TextView) view.findViewById(R.id.tv_active_time);
					final ImageView iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
					if (!Common.isNullOrEmpty(detail.RedPaperID) && detail.RedPaperID.equals(asset.tid)) {// 默认选中
						iv_choose.setImageResource(R.drawable.radio_h1);
						selectedRedPaperView = iv_choose;
						selectedRedPaper = asset;
					}
					tv_number.setText(asset.money + "元");
					tv_active_time.setText("有效期：" + asset.finishtime);
					ll_redpager_in.addView(view);
					view.setOnClickListener(new View.OnClickListener() {

						@ Override
						public void onClick(View v) {
							// Unchecks the current row first. Tapping the checked row again clears
							// the red packet; tapping another row moves the check to it.
							if (selectedRedPaper != null) {// 先把原来选中的变成未选中的
								selectedRedPaperView.setImageResource(R.drawable.radio_n1);
							}
							if (selectedRedPaper != null && selectedRedPaper == asset) {
								selectedRedPaperView = null;
								selectedRedPaper = null;
								confirm();
							} else {
								// 再把新的变成选中的
								iv_choose.setImageResource(R.drawable.radio_h1);
								selectedRedPaperView = iv_choose;
								selectedRedPaper = asset;
								confirm();
							}

						}
					});
				} else if (asset.type.equals("2")) {// 代金券
					View view = inflater.inflate(R.layout.redpaper_line, null);
					TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
					TextView tv_active_time = (TextView) view.findViewById(R.id.tv_active_time);
					final ImageView iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
					if (!Common.isNullOrEmpty(detail.ticketID) && detail.ticketID.equals(asset.tid)) {// 默认选中
						iv_choose.setImageResource(R.drawable.radio_h1);
						selectedVoucherView = iv_choose;
						selectedVoucher = asset;
					}
					tv_number.setText(asset.money + "元");
					tv_active_time.setText("有效期：" + asset.finishtime);
					ll_voucher_in.addView(view);
					view.setOnClickListener(new View.OnClickListener() {

						@ Override
						public void onClick(View v) {
							// Same single-choice toggle as the red packets, kept in the voucher
							// fields and checked against the voucher view.
							if (selectedVoucherView != null) {// 先把原来选中的变成未选中的
								selectedVoucherView.setImageResource(R.drawable.radio_n1);
							}
							if (selectedVoucher != null && selectedVoucher == asset) {
								selectedVoucherView = null;
								selectedVoucher = null;
								confirm();
							} else {
								// 再把新的变成选中的
								iv_choose.setImageResource(R.drawable.radio_h1);
								selectedVoucherView = iv_choose;
								selectedVoucher = asset;
								confirm();
							}
						}
					});
				}
			}
		}
		// A null or empty result leaves both containers without children, so both "no result"
		// texts show.
		if (ll_voucher_in.getChildCount() == 0) {
			ll_voucher_in.setVisibility(View.GONE);
			voucher_noresult.setVisibility(View.VISIBLE);
		}
		if (ll_redpager_in.getChildCount() == 0) {
			ll_redpager_in.setVisibility(View.GONE);
			redpaper_noresult.setVisibility(View.VISIBLE);
		}
	}

	/** 根据选中的资产计算已选金额和剩余金额
	 *
	 */
	protected void confirm() {
		// The voucher only sets mTicketId and a note; its money stays out of usedTotal and
		// balance.
		if (selectedVoucher == null) {
			mTicketId = "";
			tv_selectedcash2.setVisibility(View.GONE);
		} else {
			mTicketId = selectedVoucher.tid;
			tv_selectedcash2.setVisibility(View.VISIBLE);
			tv_selectedcash2.setText((selectedVoucher.money + "元代金券将在退房后返还到资金账户"));
		}
		// Red packet goes first and counts in full, even above total; the later clamps stop the
		// cashback and account steps from going negative.
		if (selectedRedPaper == null) {
			mRedPaperID = "";
			mRedPaperValue = "";
			usedTotal = 0;
		} else {
			mRedPaperID = selectedRedPaper.tid;
			mRedPaperValue = selectedRedPaper.money;
			usedTotal = Integer.parseInt(selectedRedPaper.money);
		}
		int mCashback = Integer.parseInt(detail.fanxian);
		int usedCashback=0;
		if (isUseCashback) {
			iv_cashback.setImageResource(R.drawable.radio_h1);
			 // Cashback covers only what the red packet left. Example: total 100, red packet 30,
			 // cashback 50, account 40 gives usedCashback = min(70, 50) = 50, so usedTotal = 80.
			 usedCashback = Math.min(total - usedTotal, mCashback);
			 if(usedCashback<0){
				 usedCashback = 0;
			 }
			usedTotal += usedCashback;
			tv_cashback.setText("余额" + (mCashback - usedCashback) + "元");
		} else {
			iv_cashback.setImageResource(R.drawable.radio_n1);
			tv_cashback.setText("余额" + mCashback + "元");
		}
		int mAccount = Integer.parseInt(detail.zijin);
		int usedAccount=0;
		if (isUseAccount) {
			iv_account.setImageResource(R.drawable.radio_h1);
			 // Account pays only the remainder; continuing the example, min(100 - 80, 40) = 20, so
			 // usedTotal = 100 and the balance is 0.
			 usedAccount = Math.min(total - usedTotal, mAccount);
			 if(usedAccount<0){
				 usedAccount = 0;
			 }
			usedTotal += usedAccount;
			tv_account.setText("余额" + (mAccount - usedAccount) + "元");
		} else {
			iv_account.setImageResource(R.drawable.radio_n1);
			tv_account.setText("余额" + mAccount + "元");
		}
		//需要知道该账户类型,分为返现账户和余额账户,还有账户和返现账户都用了的情况
		if(usedAccount>0&&usedCashback>0){
			accountType = "1";
		}else if(usedAccount>0){
			accountType = "2";
		}else if(usedCashback>0){
			accountType = "3";
		}else{
			accountType = "";
		}
		
		balance = total - usedTotal;
		// 没有剩余金额时可以立即支付
		if (balance <= 0) {
			tv_selectedcash.setVisibility(View.VISIBLE);
			tv_selectedcash.setText("已选择" + usedTotal + "元,可以立即支付");
			btn_pay.setText("立即支付");
			Cash = "1";
		} else {
			tv_selectedcash.setVisibility(usedTotal <= 0 ? View.GONE : View.VISIBLE);
			tv_selectedcash.setText("已选择" + usedTotal + "元,还差" + balance + "元");
			btn_pay.setText("确定");
			// Cash is "2" when any asset that reduces the balance is chosen, and "0" when nothing
			// is chosen or only a voucher is.
			Cash = (isUseAccount || isUseCashback || !Common.isNullOrEmpty(mRedPaperID)) ? "2" : "0";
		}

		// View.VISIBLE is 0 and View.GONE is 8, so the AND equals GONE only when both summary
		// texts are GONE; the container hides only then.
		if ((tv_selectedcash.getVisibility() & tv_selectedcash2.getVisibility()) == View.GONE) {
			ll_selectedcash.setVisibility(View.GONE);
		} else {
			ll_selectedcash.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Loads the member's red packets and vouchers for this order. It keeps a loading dialog up
	 * until it finishes or the user cancels it.
	 */
	private final class GetCashList extends AsyncTask<Void, Void, QueryResult<usedAssets>> {
		private Exception mException;
		private boolean isCancel;

		@ Override
		protected void onPreExecute() {
			// Cancelling the dialog marks the task cancelled, so the request is skipped and
			// onPostExecute returns before touching the views.
			Common.showLoading(mContext, "正在获取用户资产信息,请稍候...", new DialogInterface.OnCancelListener() {

				@ Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					GetCashList.this.onCancelled();
				}
			});
		}

		@ Override
		protected QueryResult<usedAssets> doInBackground(Void... params) {
			QueryResult<usedAssets> result = null;
			if (!isCancel && !isFinishing()) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// The request sends the order id, the order total sumprice and the logged-in
					// user's id with message name GetCashList; the "info" elements parse into
					// usedAssets.
					map.put("orderid", detail.orderid);
					map.put("totalmoney", detail.sumprice);
					map.put("uid", mApp.getUserInfo().result);
					map.put("messagename", "GetCashList");
					result = HttpApi.getQueryResultByPullXml(map, "info", usedAssets.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return result;
		}

		@ Override
		protected void onPostExecute(QueryResult<usedAssets> result) {
			if (isCancel || isFinishing()) {
				return;
			} else {
				Common.cancelLoading();
			}
			// Any result other than "1" counts as a failure. mException is null in that case
			// unless the request itself threw.
			if (result != null && "1".equals(result.result)) {
				fillData(result.getList());
				// confirm runs after fillData so that the preselected rows and the restored
				// toggles produce the initial totals and button text.
				confirm();
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@ Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
}
