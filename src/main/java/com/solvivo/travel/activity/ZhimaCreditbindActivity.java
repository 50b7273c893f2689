/*
 * Shows the string from the "zmlevelmedal" intent extra in a text view, under a header bar and
 * status bar tinted with the same zhimacredit color as the credit entry screen.
 */
package com.solvivo.travel.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.util.SystemBarTintManager;

public class ZhimaCreditbindActivity extends BaseActivity{
	private String zmlevelmedal;
	private TextView tv_credit_scored;
	private RelativeLayout header_barrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zhimacreditbind, LAYOUT_TYPE_HEADER);
		initView();
		
	}
	private void initView() {
		setHeaderBar("芝麻信用");
		zmlevelmedal=getIntent().getStringExtra("zmlevelmedal");
		header_barrl=(RelativeLayout) findViewById(R.id.header_bar);
		header_barrl.setBackgroundColor(getResources().getColor(R.color.zhimacredit));
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.zhimacredit);
		tv_credit_scored=(TextView) findViewById(R.id.tv_credit_scored);
		// When the extra is missing, the value is null, and TextView shows null as empty text.
		tv_credit_scored.setText(zmlevelmedal);
		
	}

}
