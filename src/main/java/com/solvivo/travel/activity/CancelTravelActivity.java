/*
 * Screen for cancelling a booked trip: it reads the order from the launching intent, fetches a
 * refund summary from the server, shows the deposit, deduction and refund amounts, and lets the
 * user choose where the refund goes before confirming. onCreate must run initViews, initDatas and
 * dialogBuilder before starting MessageTask, because the task and the click handlers use those
 * views, orderid and the dialog. One confirmation dialog serves two states, tracked by isShow.
 * Before cancelling, its negative button sends CancelTask. After a result is shown, the same
 * button finishes the screen with RESULT_OK. Tapping the progress text retries the summary fetch.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CancelTravelActivity extends BaseActivity {
	View view, progressView;
	TextView tv_progress;
	ProgressBar pb_progress;
	TextView tv_order_earnest, tv_order_deduct_money, tv_order_return_money;
	TextView tv_message;
	TextView tk;
	TextView rules;
	RadioButton rb_cancel_01, rb_cancel_02;
	RadioGroup rg;
	Button bt_confirm;
	Dialog dialog;
	Button btn_positive, btn_negative;
	String orderid, reason;
	/**
	 * Lines of the server's refund summary, split on newlines by MessageTask.
	 */
	String[] message;
	/**
	 * Set to "1" or "2" from the chosen radio button when confirming; stays null when the radio
	 * group is hidden.
	 */
	String typeid;
	LayoutInflater inflater;
	/**
	 * Lets the confirm button's entry animation attach only on the first selection.
	 */
	boolean isCheck = true;
	/**
	 * True while the dialog asks for confirmation; false once it shows the cancel result.
	 */
	boolean isShow = true;
	OrderDetail orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cancel_travel, LAYOUT_TYPE_HEADER);
		setHeaderBar("取消行程");
		Analytics.showPageView("游天下-1.4.0-退款");
		// Needed by dialogBuilder to inflate the dialog layout.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
		initDatas();
		dialogBuilder();
		new MessageTask().execute();
		tv_progress.setOnClickListener(clickListener);
		bt_confirm.setOnClickListener(clickListener);
		rules.setOnClickListener(clickListener);
	}

	private void initViews() {
		progressView = findViewById(R.id.progress);
		pb_progress = (ProgressBar) progressView.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressView.findViewById(R.id.tv_progress);
		tk = (TextView) findViewById(R.id.tk);
		rules = (TextView) findViewById(R.id.rules);
		tv_order_earnest = (TextView) findViewById(R.id.tv_order_earnest);
		tv_order_deduct_money = (TextView) findViewById(R.id.tv_order_deduct_money);
		tv_order_return_money = (TextView) findViewById(R.id.tv_order_return_money);
		rb_cancel_01 = (RadioButton) findViewById(R.id.rb_cancel_01);
		rb_cancel_02 = (RadioButton) findViewById(R.id.rb_cancel_02);
		rg = (RadioGroup) findViewById(R.id.rg_cancel);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		Animation ani1 = AnimationUtils.loadAnimation(mContext, R.anim.push_btn_in);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Either refund option shows the confirm button; any other id, such as -1 after
				// clearing, hides it.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_cancel_01:
				case R.id.rb_cancel_02:
					bt_confirm.setVisibility(View.VISIBLE);
					if (isCheck) {
						bt_confirm.setAnimation(ani1);
						isCheck = false;
					}
					break;
				default:
					bt_confirm.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	private void initDatas() {
		// If the extra is missing, this is null and the next line throws a NullPointerException.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
		orderid = orderDetail.orderid;
		reason = getIntent().getStringExtra("reason");
	}

	private void dialogBuilder() {
		view = inflater.inflate(R.layout.dialog_cancel_order, null);
		dialog = new Dialog(this, R.style.add_dialog);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		btn_positive = (Button) view.findViewById(R.id.positiveButton);
		btn_negative = (Button) view.findViewById(R.id.negativeButton);
		tv_message.setText("您确定取消此行程吗？");

		// The positive button only closes the dialog and leaves the order untouched.
		btn_positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				// In result mode, closing the dialog returns RESULT_OK to the caller. In confirm
				// mode, it sends the cancel request.
				if (!isShow) {
					setResult(RESULT_OK);
					finish();
				} else {
					new CancelTask().execute();
				}
			}
		});

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rules:
				startActivity(new Intent(CancelTravelActivity.this, CancelPolicyActivity.class).putExtra("orderDetail",
						orderDetail).putExtra("mType", "0"));
				break;
			case R.id.bt_confirm:
				// Continues if an option is checked, or if the group is hidden because there is
				// nothing to refund. The action is blocked only when the group is visible and
				// nothing is chosen.
				if (rb_cancel_01.isChecked() || rb_cancel_02.isChecked()) {

				} else if (rg.getVisibility() == View.VISIBLE) {
					Common.createCustomToast(mContext, "请选择退款方式!");
					break;
				}
				if (rb_cancel_01.isChecked()) {
					Analytics.trackEvent("游天下-1.4.0-退款", "点击", "退还资金账户,1");
					typeid = "1";
				} else if (rb_cancel_02.isChecked()) {
					Analytics.trackEvent("游天下-1.4.0-退款", "点击", "退还支付账户,1");
					typeid = "2";
				}
				// Resets the dialog to confirm mode, because a previous result may have hidden the
				// positive button and changed the background.
				tv_message.setText("如果是房东原因，请您不要主动取消，以免扣您的违约金。请联系客服帮忙处理："
						+ "400-000-0000" + "。" + "\n" + "您确定取消此行程吗？");
				btn_positive.setVisibility(View.VISIBLE);
				btn_negative.setBackgroundResource(R.drawable.shape_rectangle_right_bottom);
				dialog.show();
				isShow = true;
				break;
			case R.id.tv_progress:
				new MessageTask().execute();
				break;
			}
		}
	};

	/**
	 * Loads the refund summary for the order. Any exception becomes a null result, which shows the
	 * retry text.
	 */
	private final class MessageTask extends AsyncTask<Void, Void, Prompt> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.VISIBLE);
			tv_progress.setVisibility(View.GONE);
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			// isCancel is set only by onCancelled, so a cancelled task skips the request and its
			// UI update.
			if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("oid", orderid);
				map.put("messagename", "zkqx");
				return HttpApi.getBeanByPullXml(map, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			super.onPostExecute(result);
			if (isCancel) {
				return;
			}
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				progressView.setVisibility(View.GONE);
				// "1" means success. Any other result shows the server message as a toast and
				// closes the screen.
				if ("1".equals(result.result)) {
					message = result.message.split("\n");
					UtilLog.i("test", message.toString());
					if (message.length == 4) {
						String[] str1 = message[1].split(":");
						tv_order_earnest.setText(str1[1].replace("￥", ""));
						String[] str2 = message[2].split(":");
						tv_order_deduct_money.setText(str2[1].replace("￥", ""));
						// The third amount is split on the full-width colon, not the ASCII one.
						String[] str3 = message[3].split("：");
						tv_order_return_money.setText(str3[1].replace("￥", ""));
						// With a zero refund, or usedthreemoney of "0", there is no refund
						// destination to choose. The choice is hidden and the confirm button shown
						// at once, so typeid stays null.
						if (tv_order_return_money.getText().equals("0元") || tv_order_return_money.getText().equals("0.00元")
								|| orderDetail.usedthreemoney.equals("0")) {
							rg.setVisibility(View.GONE);
							tk.setVisibility(View.GONE);
							bt_confirm.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Common.createCustomToast(mContext, result.message);
					finish();
				}
			} else {
				// Failure keeps the progress area visible and swaps the spinner for the tappable
				// retry text.
				pb_progress.setVisibility(View.GONE);
				tv_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Sends the cancel request (type 3) with the chosen typeid and the reason passed in the
	 * intent.
	 */
	private final class CancelTask extends AsyncTask<Void, Void, Prompt> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the loading dialog closes it, marks this task cancelled and leaves the
			// screen.
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Sets isCancel, so a late onPostExecute returns without touching the
					// finishing activity.
					onCancelled();
					finish();
				}
			});
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "3");
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("oid", orderid);
				map.put("typeid", typeid);
				map.put("reason", reason);
				map.put("messagename", "op");
				return HttpApi.getBeanByPullXml(map, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			super.onPostExecute(result);
			if (isCancel) {
				return;
			}
			if (isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// Shows the server's message, replaced by a fixed success text when the result is
				// "1".
				tv_message.setText(result.message);
				if ("1".equals(result.result)) {
					tv_message.setText("取消行程成功");
				}
				// Switches the dialog to result mode: one button with a full-width bottom
				// background, whose tap finishes the screen.
				btn_positive.setVisibility(View.GONE);
				btn_negative.setBackgroundResource(R.drawable.shape_rectangle_bottom);
				dialog.show();
				isShow = false;
			} else {
				// A null result means the request threw; the stored exception picks the failure
				// toast.
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume called in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
