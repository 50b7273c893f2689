/*
 * Lets the user choose phone or email registration through a radio group that drives a two-tab
 * host holding the phone and email registration screens. Checking a radio button switches the tab,
 * highlights that button's text and shows the matching underline bar. The phone tab and button are
 * selected on creation. onResume re-checks the button that matches the current tab, so the radio
 * group and the tab host stay in step.
 */
package com.solvivo.travel.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

/**
 * 切换注册方式的菜单
 */
public class RegisterTabActivity extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup group;
	private static final String TS_PHONE = "phone";
	private static final String TS_EMAIL = "email";
	private TabHost host;
	private RadioButton radio_phone, radio_email;
	private TextView tv_back;
	private ImageView iv_scroll_bar_1;
	private ImageView iv_scroll_bar_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Analytics.showPageView("注册");
		initView();

		tv_back.setOnClickListener(this);
		// The listener is attached before the tabs exist, but no check event happens until
		// radio_phone.setChecked below, after both tabs are added and host is set.
		group.setOnCheckedChangeListener(this);

		host = getTabHost();
		TabHost.TabSpec tsPhone = host.newTabSpec(TS_PHONE).setIndicator(TS_PHONE);
		TabHost.TabSpec tsEmail = host.newTabSpec(TS_EMAIL).setIndicator(TS_EMAIL);

		tsPhone.setContent(new Intent(this, RegistPhoneActivity.class));
		tsEmail.setContent(new Intent(this, RegisterMailActivity.class));

		host.addTab(tsPhone);
		host.addTab(tsEmail);

		host.setCurrentTabByTag(TS_PHONE);
		// Checking the phone button fires onCheckedChanged, which applies the selected colours and
		// the first underline bar; selecting the tab alone would not.
		radio_phone.setChecked(true);
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		group = (RadioGroup) findViewById(R.id.main_radio);
		radio_phone = (RadioButton) findViewById(R.id.radio_phone);
		radio_email = (RadioButton) findViewById(R.id.radio_email);

		iv_scroll_bar_1 = (ImageView) findViewById(R.id.iv_scroll_bar_1);
		iv_scroll_bar_2 = (ImageView) findViewById(R.id.iv_scroll_bar_2);

		TextView tvTitle = (TextView) findViewById(R.id.tv_header);
		tvTitle.setText("注册");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (host.getCurrentTabTag().equals(TS_EMAIL)) {
			radio_email.setChecked(true);
		}
		if (host.getCurrentTabTag().equals(TS_PHONE)) {
			radio_phone.setChecked(true);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Colours are read from resources on each change: text_color_s marks the selected option
		// and text_color_n the other one.
		int color_n = getResources().getColor(R.color.text_color_n);
		int color_s = getResources().getColor(R.color.text_color_s);
		switch (checkedId) {
		case R.id.radio_phone:
			// Re-checking a button that is already checked raises no further callback, so this
			// line does not recurse.
			radio_phone.setChecked(true);
			host.setCurrentTabByTag(TS_PHONE);
			radio_phone.setTextColor(color_s);
			radio_email.setTextColor(color_n);
			iv_scroll_bar_1.setVisibility(View.VISIBLE);
			iv_scroll_bar_2.setVisibility(View.INVISIBLE);
			break;
		case R.id.radio_email:
			radio_email.setChecked(true);
			host.setCurrentTabByTag(TS_EMAIL);
			radio_phone.setTextColor(color_n);
			radio_email.setTextColor(color_s);
			iv_scroll_bar_1.setVisibility(View.INVISIBLE);
			iv_scroll_bar_2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
