package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.activity.LoginActivity;
import com.solvivo.travel.activity.RegistPhoneActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.travel.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册选择界面
 * 
 * */

public class RegisterActivity extends BaseActivity {
	private LinearLayout ll_reg_mail, ll_reg_mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.regist_index, LAYOUT_TYPE_HEADER);
		setHeaderBar("注册");
		initView();

		ll_reg_mail.setOnClickListener(new clickListener());
		
		ll_reg_mobile.setOnClickListener(new clickListener());
		
	}
	private void initView() {
		ll_reg_mail = (LinearLayout) findViewById(R.id.ll_register_mail);
		ll_reg_mobile = (LinearLayout) findViewById(R.id.ll_register_mobile);
	}
	@Override
	public void onClick(View v) {
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		ActivityAnimaUtils.startActivity(new Intent(RegisterActivity.this,
				LoginActivity.class), this);
		finish();
	}
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_register_mail:
				Analytics.trackEvent("游天下-1.4.0-注册页", "点击", "邮箱注册,1");
				startActivity(new Intent(RegisterActivity.this,RegistPhoneActivity.class));
				finish();
				break;
			case R.id.ll_register_mobile:
				Analytics.trackEvent("游天下-1.4.0-注册页", "点击", "手机注册,1");
				startActivity(new Intent(RegisterActivity.this, RegistPhoneActivity.class));
				finish();
				break;

			default:
				break;
			}
		
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityAnimaUtils.startActivity(new Intent(RegisterActivity.this,
				LoginActivity.class), this);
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
