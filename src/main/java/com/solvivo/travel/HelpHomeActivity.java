/*
 * Help menu screen whose five rows each open a different destination through one shared click
 * listener. Three rows open HelpListActivity with an integer type extra of 1, 2 or 3. One row
 * opens an email composer, and one opens the dialer with a fixed number. Each destination is
 * launched through ActivityAnimaUtils, and if a launch throws, a toast is shown instead.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心首页
 * 
 */
public class HelpHomeActivity extends BaseActivity {

	private RelativeLayout comeInLayout, renterLayout, lessorLayout,
			sendEmailLayout, feedBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.help_home);
		setTitleBar(1, "返回", "帮助", "false");

		/* 布局 */
		comeInLayout = (RelativeLayout) findViewById(R.id.group_come_in);
		renterLayout = (RelativeLayout) findViewById(R.id.group_renter);
		lessorLayout = (RelativeLayout) findViewById(R.id.group_lessor);
		sendEmailLayout = (RelativeLayout) findViewById(R.id.group_sendEmail);
		feedBackLayout = (RelativeLayout) findViewById(R.id.group_feedBack);

		comeInLayout.setOnClickListener(onClicker);
		renterLayout.setOnClickListener(onClicker);
		lessorLayout.setOnClickListener(onClicker);
		sendEmailLayout.setOnClickListener(onClicker);
		feedBackLayout.setOnClickListener(onClicker);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Any title-bar action closes the screen.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each case either fills this intent or replaces it. An id with no matching case
			// leaves it empty, and it is still passed to the launcher.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.group_come_in:
				intent.setClass(HelpHomeActivity.this, HelpListActivity.class);
				intent.putExtra("type", 1);
				break;
			case R.id.group_renter:
				intent.setClass(HelpHomeActivity.this, HelpListActivity.class);
				intent.putExtra("type", 2);
				break;
			case R.id.group_lessor:
				intent.setClass(HelpHomeActivity.this, HelpListActivity.class);
				intent.putExtra("type", 3);
				break;
			case R.id.group_sendEmail:
				intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("mailto:support@mail.example"));
				// Checks that some app can handle the mailto intent. If none can, it shows a toast
				// and returns without launching.
				if (getPackageManager().resolveActivity(intent, 0) == null) {
					Toast.makeText(HelpHomeActivity.this, "系统不支持此功能",
							Toast.LENGTH_SHORT).show();
					return;// 表示邮件应用不存在
				}
				break;
			case R.id.group_feedBack:
				intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + "4000000000"));
				break;
			}
			// Any exception thrown while launching is caught and reported with the same
			// unsupported-feature toast.
			try {
				ActivityAnimaUtils.startActivity(intent,
						HelpHomeActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(HelpHomeActivity.this, "系统不支持此功能",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
