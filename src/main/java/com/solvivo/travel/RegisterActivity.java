/*
 * Shows the sign-up choice screen with two options, mail and mobile. Each option logs an analytics
 * event, opens RegisterChoiceActivity and closes this screen. The title-bar action and the back
 * key both return to LoginActivity.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.analytics.Analytics;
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
		setView(R.layout.regist_index);
		setTitleBar(1, "返回", "注册", "false");
		initView();

		ll_reg_mail.setOnClickListener(new clickListener());
		
		ll_reg_mobile.setOnClickListener(new clickListener());
		
	}
	private void initView() {
		ll_reg_mail = (LinearLayout) findViewById(R.id.ll_register_mail);
		ll_reg_mobile = (LinearLayout) findViewById(R.id.ll_register_mobile);
	}
	@Override
	protected void handlerTitleBarEvent(int mode) {
		ActivityAnimaUtils.startActivity(new Intent(RegisterActivity.this,
				LoginActivity.class), this);
		finish();
	}
	/**
	 * Both cases open RegisterChoiceActivity with no extras; only the label of the tracked event
	 * differs.
	 */
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_register_mail:
				Analytics.trackEvent("游天下-1.4.0-注册页", "点击", "邮箱注册,1");
				startActivity(new Intent(RegisterActivity.this,RegisterChoiceActivity.class));
				finish();
				break;
			case R.id.ll_register_mobile:
				Analytics.trackEvent("游天下-1.4.0-注册页", "点击", "手机注册,1");
				startActivity(new Intent(RegisterActivity.this, RegisterChoiceActivity.class));
				finish();
				break;

			default:
				break;
			}
		
		}
		
	}
	/**
	 * Unlike the title-bar path, this path does not call finish() after starting LoginActivity;
	 * super.onBackPressed() closes the screen instead.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityAnimaUtils.startActivity(new Intent(RegisterActivity.this,
				LoginActivity.class), this);
	}
	/**
	 * Pause and resume are reported to the Umeng agent for session tracking.
	 */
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
