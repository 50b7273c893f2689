/*
 * Edits a house's day, week and month prices and its transaction policy, deposit and cancel-day
 * settings, then posts them to the server. The watchers are attached in registListener before
 * onCreate fills the fields from the intent's HouseDetailInfo, so each setText there runs a
 * watcher, and later lines overwrite what that watcher set. The price watchers cascade day into
 * week into month, hold week at or below day and month at or below week, and show a ratio in the
 * zhekou labels. The policy watcher rewrites the deposit, cancel-day and message labels. Back and
 * tv_back finish at once only when every field still matches the loaded values, otherwise Dialog
 * asks first; saving runs SaveTask, which turns the per-day week and month values back into
 * totals.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.BottomChooseDialog;

import java.util.HashMap;
import java.util.List;

public class TwoHouseRuleActivity extends BaseActivity {
	/**
	 * et_price2 and et_price3 hold per-day prices for week and month stays, not totals; loading
	 * divides the totals by 7 and 30, and SaveTask multiplies them back.
	 */
	private EditText et_price1, et_price2, et_price3;
	private TextView tv_wuzhe2, tv_zhekou2, tv_zhe2, tv_wuzhe3, tv_zhekou3, tv_zhe3, tv_jiaoyi, tv_dingjin,
			tv_weiyuejin, tv_message, tv_messages;
	private LinearLayout ll_jiaoyi, ll_dingjin, ll_weiyuejin;
	/**
	 * Starts as an empty object and is replaced when the intent carries one; the leave checks and
	 * SaveTask read its loaded values to tell whether anything changed.
	 */
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
	/**
	 * The four policy labels, in the same order as the codes TransPolicy returns for them;
	 * onCreate, the policy watcher and TransPolicy all match on these exact strings.
	 */
	private String[] jiaoyi = new String[] { "灵活的", "中等的", "严格的", "极严的" };
	/**
	 * The deposit choices for the picker; this field is reassigned to a shorter array whenever the
	 * policy changes, so the picker only offers what the current policy allows.
	 */
	private String[] dingjin = new String[] { "房款总额的20%+清洁费", "房款总额的50%+清洁费", "房款总额的100%+清洁费" };
	/**
	 * Cancel-day labels for 1 to 15 days; the 0-day label is never offered here and only appears
	 * when the strictest policy is chosen.
	 */
	private String[] weiyuejin = new String[] { "入住前1天，取消交易", "入住前2天，取消交易", "入住前3天，取消交易",
			"入住前4天，取消交易", "入住前5天，取消交易", "入住前6天，取消交易", "入住前7天，取消交易", "入住前8天，取消交易", "入住前9天，取消交易",
			"入住前10天，取消交易", "入住前11天，取消交易", "入住前12天，取消交易", "入住前13天，取消交易", "入住前14天，取消交易",
			"入住前15天，取消交易" };
	/**
	 * Hint strings passed to BottomChooseDialog for the deposit and cancel-day pickers.
	 */
	private String tip = "tip：订房天数小于x时，订金为x天房款";
	private String tips = "tip：免违约金：入住前x天，取消交易，租客免违约金";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_two_house_rule, LAYOUT_TYPE_HEADER);
		setHeaderBar("交易价格和规则", "保存");
		initView();
		registListener();
		// registListener has already run, so every setText below fires a watcher; the order of
		// these assignments decides which values survive.
		if (getIntent() != null && getIntent().getSerializableExtra("houseDetailInfo") != null) {
			houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
			// Set first because the day watcher copies the day value into et_price2 and et_price3;
			// the week and month branches below then overwrite those copies. A stored "120.0"
			// shows as 120.
			if (!TextUtils.isEmpty(houseDetailInfo.dayprice))
				et_price1.setText("" + (int) Float.parseFloat(houseDetailInfo.dayprice));
			if (!TextUtils.isEmpty(houseDetailInfo.weekprice)) {
				// The cast binds before the division, so this is integer division of the week
				// total. For example, 750.0 shows 107 per day; saving it unchanged sends 750 again.
				et_price2.setText("" + (int) Float.parseFloat(houseDetailInfo.weekprice) / 7);
				// Compares the shown per-day week price with the day price as strings. For 630 and
				// 100 the strings are 90 and 100, so the else branch shows 630/7/100*10 = 9.0; the
				// first three characters are kept, so a ratio of 6.6666665 shows 6.6 and is cut,
				// not rounded.
				if (("" + (int) Float.parseFloat(houseDetailInfo.weekprice) / 7).equals(""
						+ (int) Float.parseFloat(houseDetailInfo.dayprice))) {
					tv_wuzhe2.setVisibility(View.VISIBLE);
					tv_zhekou2.setVisibility(View.GONE);
					tv_zhe2.setVisibility(View.GONE);
				} else {
					tv_zhekou2.setText((Float.parseFloat(houseDetailInfo.weekprice)
							/ 7
							/ Float.parseFloat(houseDetailInfo.dayprice)
							* 10 + "").substring(0, 3));
					tv_zhekou2.setVisibility(View.VISIBLE);
					tv_zhe2.setVisibility(View.VISIBLE);
					tv_wuzhe2.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(houseDetailInfo.monthprice)) {
				// Same as the week branch with 30 days: a stored 2700 shows 90 per day, and
				// setting it reruns the month watcher, whose ratio text is replaced here.
				et_price3.setText("" + (int) Float.parseFloat(houseDetailInfo.monthprice) / 30);
				if (("" + (int) Float.parseFloat(houseDetailInfo.monthprice) / 30).equals(""
						+ (int) Float.parseFloat(houseDetailInfo.dayprice))) {
					tv_wuzhe3.setVisibility(View.VISIBLE);
					tv_zhekou3.setVisibility(View.GONE);
					tv_zhe3.setVisibility(View.GONE);
				} else {
					tv_zhekou3.setText((Float.parseFloat(houseDetailInfo.monthprice)
							/ 30
							/ Float.parseFloat(houseDetailInfo.dayprice)
							* 10 + "").substring(0, 3));
					tv_zhekou3.setVisibility(View.VISIBLE);
					tv_zhe3.setVisibility(View.VISIBLE);
					tv_wuzhe3.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(houseDetailInfo.transPolicy)) {
				// This setText runs the policy watcher, which resets tv_dingjin, tv_weiyuejin and
				// tv_message to policy defaults; the stored deposit and cancel day are written
				// after it so they win.
				tv_jiaoyi.setText(houseDetailInfo.transPolicyName);
				tv_dingjin.setText("房款总额的" + houseDetailInfo.dingJing + "%+清洁费");
				tv_weiyuejin.setText("入住前" + houseDetailInfo.cancelDay + "天，取消交易");

				// Narrows the deposit choices to those of the loaded policy, as the watcher does
				// when the user picks a policy.
				if (houseDetailInfo.transPolicyName.equals("灵活的")) {
					dingjin = new String[] { "房款总额的20%+清洁费", "房款总额的50%+清洁费", "房款总额的100%+清洁费" };
				} else if (houseDetailInfo.transPolicyName.equals("中等的")) {
					dingjin = new String[] { "房款总额的50%+清洁费", "房款总额的100%+清洁费" };
				} else if (houseDetailInfo.transPolicyName.equals("严格的")) {
					dingjin = new String[] { "房款总额的100%+清洁费" };
				} else if (houseDetailInfo.transPolicyName.equals("极严的")) {
					dingjin = new String[] { "房款总额的100%+清洁费" };
				}
				// The watcher built tv_message from the cancel label as it was before the stored
				// day count was set, so the day count at the start of tv_message is patched here.
				// A "天" at index 4 means a one-digit count, so 4 characters are taken; otherwise
				// 5. With a stored 12 days and a message built for 3, "入住前12" replaces "入住前3".
				if (tv_weiyuejin.getText().toString().substring(4, 5).equals("天")
						&& tv_message.getText().toString().startsWith("入")) {
					if (tv_message.getText().toString().substring(4, 5).equals("天")) {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 4)
								+ tv_message.getText().toString().substring(4));
					} else {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 4)
								+ tv_message.getText().toString().substring(5));
					}
				} else if (tv_message.getText().toString().startsWith("入")) {
					if (tv_message.getText().toString().substring(4, 5).equals("天")) {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 5)
								+ tv_message.getText().toString().substring(4));
					} else {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 5)
								+ tv_message.getText().toString().substring(5));
					}
				}
			}
		}
	}

	private void initView() {
		et_price1 = (EditText) findViewById(R.id.et_price1);
		et_price2 = (EditText) findViewById(R.id.et_price2);
		et_price3 = (EditText) findViewById(R.id.et_price3);
		tv_wuzhe2 = (TextView) findViewById(R.id.tv_wuzhe2);
		tv_zhekou2 = (TextView) findViewById(R.id.tv_zhekou2);
		tv_zhe2 = (TextView) findViewById(R.id.tv_zhe2);
		tv_wuzhe3 = (TextView) findViewById(R.id.tv_wuzhe3);
		tv_zhekou3 = (TextView) findViewById(R.id.tv_zhekou3);
		tv_zhe3 = (TextView) findViewById(R.id.tv_zhe3);
		tv_jiaoyi = (TextView) findViewById(R.id.tv_jiaoyi);
		tv_dingjin = (TextView) findViewById(R.id.tv_dingjin);
		tv_weiyuejin = (TextView) findViewById(R.id.tv_weiyuejin);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_messages = (TextView) findViewById(R.id.tv_messages);
		ll_jiaoyi = (LinearLayout) findViewById(R.id.ll_jiaoyi);
		ll_dingjin = (LinearLayout) findViewById(R.id.ll_dingjin);
		ll_weiyuejin = (LinearLayout) findViewById(R.id.ll_weiyuejin);
	}

	/**
	 * Clicks go to onClick; the four watchers below keep the labels and prices consistent with
	 * each other.
	 */
	private void registListener() {
		ll_jiaoyi.setOnClickListener(this);
		ll_dingjin.setOnClickListener(this);
		ll_weiyuejin.setOnClickListener(this);
		tv_jiaoyi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each policy sets its own default deposit, deposit choices and message texts; a
				// label matching none of the four changes nothing.
				if (tv_jiaoyi.getText().toString().equals("灵活的")) {
					ll_weiyuejin.setVisibility(View.VISIBLE);
					// The 0-day label is left behind by the strictest policy; switching to another
					// policy replaces it with 3 days so the cancel-day row shows a count from the
					// picker's range.
					if (tv_weiyuejin.getText().toString().equals("入住前0天，取消交易")) {
						tv_weiyuejin.setText("入住前3天，取消交易");
					}
					tv_dingjin.setText("房款总额的20%+清洁费");
					dingjin = new String[] { "房款总额的20%+清洁费", "房款总额的50%+清洁费", "房款总额的100%+清洁费" };
					// Builds tv_message from the cancel label's prefix and day count: 4 characters
					// for a one-digit count, 5 for a two-digit one, so "入住前3天" gives "入住前3" and
					// "入住前10天" gives "入住前10".
					if (tv_weiyuejin.getText().toString().substring(4, 5).equals("天")) {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 4)
								+ "天内租客取消，扣除房款总价的20%（订房天数小于5时，为一天房款）作为罚金，罚金的90%支付给房东；");
					} else {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 5)
								+ "天内租客取消，扣除房款总价的20%（订房天数小于5时，为一天房款）作为罚金，罚金的90%支付给房东；");
					}
					tv_messages
							.setText("入住后租客取消订单，房东可扣除已入住的房款、未入住房款的25%与清洁费，余额退还给租客。");
				} else if (tv_jiaoyi.getText().toString().equals("中等的")) {
					ll_weiyuejin.setVisibility(View.VISIBLE);
					if (tv_weiyuejin.getText().toString().equals("入住前0天，取消交易")) {
						tv_weiyuejin.setText("入住前3天，取消交易");
					}
					tv_dingjin.setText("房款总额的50%+清洁费");
					dingjin = new String[] { "房款总额的50%+清洁费", "房款总额的100%+清洁费" };
					if (tv_weiyuejin.getText().toString().substring(4, 5).equals("天")) {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 4)
								+ "天内租客取消，扣除房款总价的25%（订房天数小于4时，为一天房款）作为罚金，罚金的90%支付给房东；");
					} else {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 5)
								+ "天内租客取消，扣除房款总价的25%（订房天数小于4时，为一天房款）作为罚金，罚金的90%支付给房东；");
					}
					tv_messages
							.setText("入住后租客取消订单，房东可扣除已入住的房款、未入住房款的50%与清洁费，余额退还给租客。");
				} else if (tv_jiaoyi.getText().toString().equals("严格的")) {
					ll_weiyuejin.setVisibility(View.VISIBLE);
					if (tv_weiyuejin.getText().toString().equals("入住前0天，取消交易")) {
						tv_weiyuejin.setText("入住前3天，取消交易");
					}
					tv_dingjin.setText("房款总额的100%+清洁费");
					dingjin = new String[] { "房款总额的100%+清洁费" };
					if (tv_weiyuejin.getText().toString().substring(4, 5).equals("天")) {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 4)
								+ "天内租客取消，扣除房款总价的50%（订房天数小于2时，为一天房款）作为罚金，罚金的90%支付给房东；");
					} else {
						tv_message.setText(tv_weiyuejin.getText().toString().substring(0, 5)
								+ "天内租客取消，扣除房款总价的50%（订房天数小于2时，为一天房款）作为罚金，罚金的90%支付给房东；");
					}
					tv_messages.setText("入住后租客取消，房东可扣除房款总额的100%与清洁费作为罚金。");
				} else if (tv_jiaoyi.getText().toString().equals("极严的")) {
					// The strictest policy hides the cancel-day row and fixes it at 0 days; its
					// message does not start with "入", so the day-count patching in onCreate and
					// createDialog leaves it alone.
					ll_weiyuejin.setVisibility(View.GONE);
					tv_weiyuejin.setText("入住前0天，取消交易");
					tv_dingjin.setText("房款总额的100%+清洁费");
					dingjin = new String[] { "房款总额的100%+清洁费" };
					tv_message.setText("租客在入住前任意时间取消，扣除房款总额的100%作为罚金；");
					tv_messages.setText("入住后取消扣除全部订金。罚金的90%支付给房东。");
				}
			}
		});
		et_price1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rejects a leading zero once there are two or more characters, for example "05";
				// a single "0" stays.
				if (et_price1.getText().toString().length() > 1) {
					if (et_price1.getText().toString().startsWith("0")) {
						Toast.makeText(getApplicationContext(), "请重新输入价格", Toast.LENGTH_SHORT).show();
						et_price1.getText().clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(et_price1.getText().toString())) {
					// Copying the day price sets et_price2, which runs the week watcher, and that
					// in turn sets et_price3; all three end equal, so both ratio rows switch to
					// the plain label.
					et_price2.setText(et_price1.getText().toString());
					et_price3.setText(et_price1.getText().toString());
					tv_wuzhe2.setVisibility(View.VISIBLE);
					tv_zhekou2.setVisibility(View.GONE);
					tv_zhe2.setVisibility(View.GONE);

					tv_wuzhe3.setVisibility(View.VISIBLE);
					tv_zhekou3.setVisibility(View.GONE);
					tv_zhe3.setVisibility(View.GONE);
				} else {
					// Clearing the day price clears both derived prices too, which runs their
					// watchers with empty text.
					et_price2.getText().clear();
					et_price3.getText().clear();
				}
			}
		});
		et_price2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_price2.getText().toString().length() > 1) {
					if (et_price2.getText().toString().startsWith("0")) {
						Toast.makeText(getApplicationContext(), "请重新输入价格", Toast.LENGTH_SHORT).show();
						et_price2.getText().clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(et_price2.getText().toString())) {
					// The week price may not exceed the day price; resetting it to the day price
					// reruns this watcher with equal values. Both values go through
					// Integer.parseInt.
					if (Common.isNoFuZhengshu(et_price1.getText().toString())) {
						if (Integer.parseInt(et_price2.getText().toString()) > Integer.parseInt(et_price1.getText()
								.toString())) {
							Toast.makeText(getApplicationContext(), "周价格不可大于日价格", Toast.LENGTH_SHORT).show();
							et_price2.setText(et_price1.getText().toString());
						}
					}
					// Every branch ends with et_price3 equal to et_price2, so any week edit
					// overwrites the month price and runs the month watcher.
					if (!TextUtils.isEmpty(et_price3.getText().toString())) {
						if (Integer.parseInt(et_price3.getText().toString()) > Integer.parseInt(et_price2
								.getText().toString())) {
							et_price3.setText(et_price2.getText().toString());
						} else {
							et_price3.setText(et_price2.getText().toString());
						}
					} else {
						et_price3.setText(et_price2.getText().toString());
					}
					tv_zhekou2.setVisibility(View.VISIBLE);
					tv_zhe2.setVisibility(View.VISIBLE);
					tv_wuzhe2.setVisibility(View.GONE);
					if (Common.isNoFuZhengshu(et_price1.getText().toString())) {
						if (!TextUtils.isEmpty(et_price2.getText().toString())
								&& !TextUtils.isEmpty(et_price1.getText().toString())) {
							// The ratio is per-day week over day, times 10, cut to three
							// characters: 90 against 100 shows 9.0.
							tv_zhekou2.setText((Float.parseFloat(et_price2.getText().toString())
									/ Float.parseFloat(et_price1.getText().toString()) * 10 + "").substring(0, 3));
							// Equal week and day prices show the plain labels for both rows, since
							// the month price was just set equal to the week price.
							if (et_price2.getText().toString().equals(et_price1.getText().toString())) {
								tv_wuzhe2.setVisibility(View.VISIBLE);
								tv_zhekou2.setVisibility(View.GONE);
								tv_zhe2.setVisibility(View.GONE);

								tv_wuzhe3.setVisibility(View.VISIBLE);
								tv_zhekou3.setVisibility(View.GONE);
								tv_zhe3.setVisibility(View.GONE);
							}
						}
					}

				} else {
					// An empty week price clears the month price and resets both rows to the plain
					// label.
					et_price3.getText().clear();
					tv_wuzhe2.setVisibility(View.VISIBLE);
					tv_zhekou2.setVisibility(View.GONE);
					tv_zhe2.setVisibility(View.GONE);

					tv_wuzhe3.setVisibility(View.VISIBLE);
					tv_zhekou3.setVisibility(View.GONE);
					tv_zhe3.setVisibility(View.GONE);
				}
			}
		});
		et_price3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_price3.getText().toString().length() > 1) {
					if (et_price3.getText().toString().startsWith("0")) {
						Toast.makeText(getApplicationContext(), "请重新输入价格", Toast.LENGTH_SHORT).show();
						et_price3.getText().clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A month price needs a week price first; otherwise the toast shows and the month
				// field is cleared.
				if (!TextUtils.isEmpty(et_price2.getText().toString())) {
					if (!TextUtils.isEmpty(et_price3.getText().toString())) {
						// The month price may not exceed the week price; resetting it reruns this
						// watcher with equal values.
						if (Integer.parseInt(et_price3.getText().toString()) > Integer.parseInt(et_price2.getText()
								.toString())) {
							Toast.makeText(getApplicationContext(), "月价格不可大于周价格", Toast.LENGTH_SHORT).show();
							et_price3.setText(et_price2.getText().toString());
						}
					}
					if (Common.isNoFuZhengshu(et_price1.getText().toString())
							&& !TextUtils.isEmpty(et_price3.getText().toString())
							&& !TextUtils.isEmpty(et_price1.getText().toString())) {
						// Month ratio is taken against the day price, not the week price: 80
						// against 100 shows 8.0; equal values fall back to the plain label.
						tv_zhekou3.setText((Float.parseFloat(et_price3.getText().toString())
								/ Float.parseFloat(et_price1.getText().toString()) * 10 + "").substring(0, 3));
						tv_zhekou3.setVisibility(View.VISIBLE);
						tv_zhe3.setVisibility(View.VISIBLE);
						tv_wuzhe3.setVisibility(View.GONE);
						if (et_price3.getText().toString().equals(et_price1.getText().toString())) {
							tv_wuzhe3.setVisibility(View.VISIBLE);
							tv_zhekou3.setVisibility(View.GONE);
							tv_zhe3.setVisibility(View.GONE);
						}
					} else {
						tv_wuzhe3.setVisibility(View.VISIBLE);
						tv_zhekou3.setVisibility(View.GONE);
						tv_zhe3.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getApplicationContext(), "先输入价格", Toast.LENGTH_SHORT).show();
					et_price3.getText().clear();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Leaving without a prompt only happens when every field still matches the loaded
			// values. Week and month fields are compared with the loaded totals divided by 7 and 30.
			if (!TextUtils.isEmpty(houseDetailInfo.dayprice)) {
				if (!TextUtils.isEmpty(et_price1.getText()) && !TextUtils.isEmpty(et_price2.getText())
						&& !TextUtils.isEmpty(et_price3.getText())) {
					if (("" + (int) Float.parseFloat(houseDetailInfo.dayprice)).equals(et_price1.getText().toString())
							&& ("" + (int) Float.parseFloat(houseDetailInfo.weekprice) / 7).equals(et_price2.getText()
									.toString())
							&& ("" + (int) Float.parseFloat(houseDetailInfo.monthprice) / 30).equals(et_price3.getText()
									.toString())
							&& houseDetailInfo.transPolicy.equals(TransPolicy(tv_jiaoyi.getText().toString()))
							&& dingJing() && cancelDay()) {
						finish();
					} else {
						Dialog();
					}
				} else {
					Dialog();
				}
			} else {
				Dialog();
			}

			break;
		case R.id.btn_right1:// 保存
			// Only the day price is required; empty week or month fields are simply left out of
			// the request.
			if (TextUtils.isEmpty(et_price1.getText())) {
				Toast.makeText(getApplicationContext(), "请输入日价格", Toast.LENGTH_SHORT).show();
				return;
			}
			new SaveTask().execute();
			break;
		case R.id.ll_jiaoyi:
			createDialog(jiaoyi, null, null);
			break;
		case R.id.ll_dingjin:
			// Passes whatever deposit array the current policy has set, so the picker lists one to
			// three choices.
			createDialog(dingjin, null, tip);
			break;
		case R.id.ll_weiyuejin:
			createDialog(weiyuejin, null, tips);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the shown deposit label and the loaded dingJing agree for 20, 50 or
	 * 100; any other stored value gives false and leads to the confirm dialog.
	 */
	private boolean dingJing() {
		if ((tv_dingjin.getText().toString().equals("房款总额的20%+清洁费") && houseDetailInfo.dingJing.equals("20"))
				|| (tv_dingjin.getText().toString().equals("房款总额的50%+清洁费") && houseDetailInfo.dingJing.equals("50"))
				|| (tv_dingjin.getText().toString().equals("房款总额的100%+清洁费") && houseDetailInfo.dingJing
						.equals("100"))) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns true only when the shown cancel label matches the stored day count, from 0 to 15.
	 */
	private boolean cancelDay() {
		if ((tv_weiyuejin.getText().toString().equals("入住前0天，取消交易") && houseDetailInfo.cancelDay.equals("0"))
				|| (tv_weiyuejin.getText().toString().equals("入住前1天，取消交易") && houseDetailInfo.cancelDay.equals("1"))
				|| (tv_weiyuejin.getText().toString().equals("入住前2天，取消交易") && houseDetailInfo.cancelDay
						.equals("2"))
				|| (tv_weiyuejin.getText().toString().equals("入住前3天，取消交易") && houseDetailInfo.cancelDay
						.equals("3"))
				|| (tv_weiyuejin.getText().toString().equals("入住前4天，取消交易") && houseDetailInfo.cancelDay
						.equals("4"))
				|| (tv_weiyuejin.getText().toString().equals("入住前5天，取消交易") && houseDetailInfo.cancelDay
						.equals("5"))
				|| (tv_weiyuejin.getText().toString().equals("入住前6天，取消交易") && houseDetailInfo.cancelDay
						.equals("6"))
				|| (tv_weiyuejin.getText().toString().equals("入住前7天，取消交易") && houseDetailInfo.cancelDay
						.equals("7"))
				|| (tv_weiyuejin.getText().toString().equals("入住前8天，取消交易") && houseDetailInfo.cancelDay
						.equals("8"))
				|| (tv_weiyuejin.getText().toString().equals("入住前9天，取消交易") && houseDetailInfo.cancelDay
						.equals("9"))
				|| (tv_weiyuejin.getText().toString().equals("入住前10天，取消交易") && houseDetailInfo.cancelDay
						.equals("10"))
				|| (tv_weiyuejin.getText().toString().equals("入住前11天，取消交易") && houseDetailInfo.cancelDay
						.equals("11"))
				|| (tv_weiyuejin.getText().toString().equals("入住前12天，取消交易") && houseDetailInfo.cancelDay
						.equals("12"))
				|| (tv_weiyuejin.getText().toString().equals("入住前13天，取消交易") && houseDetailInfo.cancelDay
						.equals("13"))
				|| (tv_weiyuejin.getText().toString().equals("入住前14天，取消交易") && houseDetailInfo.cancelDay
						.equals("14")) || (tv_weiyuejin.getText().toString().equals("入住前15天，取消交易")
				&& houseDetailInfo.cancelDay.equals("15"))) {
			return true;
		} else
			return false;
	}

	/**
	 * Maps the four policy labels, in jiaoyi order, to codes 5, 6, 7 and 4; any other text gives
	 * an empty string, which is then sent as TransPolicy and compared with the loaded code.
	 */
	private String TransPolicy(String TransPolicy) {
		String value = "";
		if (TransPolicy.equals("灵活的")) {
			value = "5";
		} else if (TransPolicy.equals("中等的")) {
			value = "6";
		} else if (TransPolicy.equals("严格的")) {
			value = "7";
		} else if (TransPolicy.equals("极严的")) {
			value = "4";
		}
		return value;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled. Every back event returns true, so it
		// is consumed here. Other keys get the default handling.
		if ((event.getRepeatCount() == 0) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Same check as the tv_back click: an empty loaded day price, any empty price field or
			// any changed value shows Dialog instead of finishing.
			if (!TextUtils.isEmpty(houseDetailInfo.dayprice)) {
				if (!TextUtils.isEmpty(et_price1.getText()) && !TextUtils.isEmpty(et_price2.getText())
						&& !TextUtils.isEmpty(et_price3.getText())) {
					if (("" + (int) Float.parseFloat(houseDetailInfo.dayprice)).equals(et_price1.getText().toString())
							&& ("" + (int) Float.parseFloat(houseDetailInfo.weekprice) / 7).equals(et_price2.getText()
									.toString())
							&& ("" + (int) Float.parseFloat(houseDetailInfo.monthprice) / 30).equals(et_price3.getText()
									.toString())
							&& houseDetailInfo.transPolicy.equals(TransPolicy(tv_jiaoyi.getText().toString()))
							&& dingJing() && cancelDay()) {
						finish();
					} else {
						Dialog();
					}
				} else {
					Dialog();
				}
			} else {
				Dialog();
			}
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the leave-confirmation dialog; only its yes action finishes the activity.
	 */
	private void Dialog() {
		float density = getResources().getDisplayMetrics().density;
		int w_screen = getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mApp).inflate(R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) view.findViewById(R.id.tv_delete_text);
		final TextView tv_delete_yes = (TextView) view.findViewById(R.id.tv_delete_yes);
		final TextView tv_delete_no = (TextView) view.findViewById(R.id.tv_delete_no);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Leaves a 15dp margin on each side: a 1080px screen at density 3 gives 1080 - 90 = 990px.
		layout.width = (int) (w_screen - 15 * 2 * density);
		dialog.setContentView(view, layout);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		// The prompt text depends only on whether et_price1 is empty.
		if (!TextUtils.isEmpty(et_price1.getText())) {
			tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
		} else {
			tv_delete_text.setText("您填写的信息不完整，确定要返回吗？");
		}
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with a slide-out animation and then dismisses the dialog.
				TwoHouseRuleActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				dialog.dismiss();
			};
		});
		tv_delete_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 弹出自定义提示dialog
	private void createDialog(final String[] data1, List<String[]> data2, String tip) {
		// Opens the bottom picker for one of the three arrays; the callback writes the chosen text
		// into the label that belongs to that array.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		BottomChooseDialog dialog = new BottomChooseDialog(mContext, new BottomChooseDialog.PrioListenerca() {
			@Override
			public void refreshTimeUI(String fistselectedate, String secondselectedate, int position, int position_after) {
				// Arrays compare by reference here, so data1 matches only the field object it was
				// passed from; dingjin is checked against its current array.
				if (data1.equals(jiaoyi)) {
					tv_jiaoyi.setText(fistselectedate);
				} else if (data1.equals(dingjin)) {
					tv_dingjin.setText(fistselectedate);
				} else if (data1.equals(weiyuejin)) {
					tv_weiyuejin.setText(fistselectedate);
					// Picking a cancel day also patches the day count at the start of tv_message,
					// using 4 or 5 characters of each string depending on whether index 4 is "天";
					// choosing 10 days turns "入住前3天内…" into "入住前10天内…".
					if (tv_message.getText().toString().startsWith("入")) {
						if (fistselectedate.substring(4, 5).equals("天")) {
							if (tv_message.getText().toString().substring(4, 5).equals("天")) {
								tv_message.setText(fistselectedate.substring(0, 4)
										+ tv_message.getText().toString().substring(4));
							} else {
								tv_message.setText(fistselectedate.substring(0, 4)
										+ tv_message.getText().toString().substring(5));
							}
						} else {
							if (tv_message.getText().toString().substring(4, 5).equals("天")) {
								tv_message.setText(fistselectedate.substring(0, 5)
										+ tv_message.getText().toString().substring(4));
							} else {
								tv_message.setText(fistselectedate.substring(0, 5)
										+ tv_message.getText().toString().substring(5));
							}
						}
					}
				}
			}
		}, width, height, 0, 0, data1, data2, tip);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Sends the edited prices and rules in one request on a background thread and shows the
	 * outcome on the UI thread.
	 */
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Set by onCancelled; doInBackground checks it before building the request and
		 * onPostExecute checks it before touching the UI.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog hides it and marks the task cancelled, so a late
			// result is ignored.
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			ResultMessage message = null;
			if (isCancel)
				return null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "pricenew");
				map.put("houseid", houseDetailInfo.houseid);
				// apptype is only added when the house already had a day price loaded.
				if (!TextUtils.isEmpty(houseDetailInfo.dayprice)) {
					map.put("apptype", "appprice");
				}
				map.put("userid", mApp.getUserInfo().result);
				map.put("DayPrice", et_price1.getText().toString());
				if (!TextUtils.isEmpty(et_price2.getText())) {
					// The per-day field is sent as a week total. For example, 90 becomes 630. An
					// unchanged field sends the stored total, which need not divide by 7.
					map.put("WeekPrice", !TextUtils.isEmpty(houseDetailInfo.weekprice)
							&& ("" + (int) Float.parseFloat(houseDetailInfo.weekprice) / 7).equals(et_price2.getText().toString())
							? "" + (int) Float.parseFloat(houseDetailInfo.weekprice)
							: "" + Integer.parseInt(et_price2.getText().toString()) * 7);
				}
				if (!TextUtils.isEmpty(et_price3.getText())) {
					// Same rule as the week price with 30 days: a per-day 85 sends 2550, while an
					// unchanged field resends the stored total.
					map.put("MonthPrice", !TextUtils.isEmpty(houseDetailInfo.monthprice)
							&& ("" + (int) Float.parseFloat(houseDetailInfo.monthprice) / 30).equals(et_price3.getText().toString())
							? "" + (int) Float.parseFloat(houseDetailInfo.monthprice)
							: "" + Integer.parseInt(et_price3.getText().toString()) * 30);
				}
				map.put("TransPolicy", TransPolicy(tv_jiaoyi.getText().toString()));
				// Deposit and cancel-day labels are turned back into numbers; a label outside the
				// known set leaves that key out of the map.
				if (!TextUtils.isEmpty(tv_dingjin.getText())) {
					if (tv_dingjin.getText().toString().equals("房款总额的20%+清洁费")) {
						map.put("dingJing", "20");
					} else if (tv_dingjin.getText().toString().equals("房款总额的50%+清洁费")) {
						map.put("dingJing", "50");
					} else if (tv_dingjin.getText().toString().equals("房款总额的100%+清洁费")) {
						map.put("dingJing", "100");
					}
				}
				if (!TextUtils.isEmpty(tv_weiyuejin.getText())) {
					if (tv_weiyuejin.getText().toString().equals("入住前1天，取消交易")) {
						map.put("cancelDay", "1");
					} else if (tv_weiyuejin.getText().toString().equals("入住前0天，取消交易")) {
						map.put("cancelDay", "0");
					} else if (tv_weiyuejin.getText().toString().equals("入住前2天，取消交易")) {
						map.put("cancelDay", "2");
					} else if (tv_weiyuejin.getText().toString().equals("入住前3天，取消交易")) {
						map.put("cancelDay", "3");
					} else if (tv_weiyuejin.getText().toString().equals("入住前4天，取消交易")) {
						map.put("cancelDay", "4");
					} else if (tv_weiyuejin.getText().toString().equals("入住前5天，取消交易")) {
						map.put("cancelDay", "5");
					} else if (tv_weiyuejin.getText().toString().equals("入住前6天，取消交易")) {
						map.put("cancelDay", "6");
					} else if (tv_weiyuejin.getText().toString().equals("入住前7天，取消交易")) {
						map.put("cancelDay", "7");
					} else if (tv_weiyuejin.getText().toString().equals("入住前8天，取消交易")) {
						map.put("cancelDay", "8");
					} else if (tv_weiyuejin.getText().toString().equals("入住前9天，取消交易")) {
						map.put("cancelDay", "9");
					} else if (tv_weiyuejin.getText().toString().equals("入住前10天，取消交易")) {
						map.put("cancelDay", "10");
					} else if (tv_weiyuejin.getText().toString().equals("入住前11天，取消交易")) {
						map.put("cancelDay", "11");
					} else if (tv_weiyuejin.getText().toString().equals("入住前12天，取消交易")) {
						map.put("cancelDay", "12");
					} else if (tv_weiyuejin.getText().toString().equals("入住前13天，取消交易")) {
						map.put("cancelDay", "13");
					} else if (tv_weiyuejin.getText().toString().equals("入住前14天，取消交易")) {
						map.put("cancelDay", "14");
					} else if (tv_weiyuejin.getText().toString().equals("入住前15天，取消交易")) {
						map.put("cancelDay", "15");
					}
				}
				// Any exception in building or sending the request is caught and leaves message
				// null, which onPostExecute reports as a network failure.
				message = HttpApi.getBeanByPullXml(map, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// Skips all UI work once the task was cancelled or the activity is finishing.
			if (isCancel || TwoHouseRuleActivity.this.isFinishing())
				return;
			Common.cancelLoading();
			if (result != null) {
				// Only a result of "1" counts as success; it returns result code 100 to the caller
				// and closes the screen, while any other value shows the server's message.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "保存成功");
					setResult(100);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Runs from the loading dialog's cancel listener as well; cancel(true) asks the
			// background work to stop and isCancel blocks any later result.
			cancel(true);
			isCancel = true;
		}
	}
}
