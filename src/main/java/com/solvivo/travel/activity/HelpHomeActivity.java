/*
 * Help center menu that sends each of five rows through one click listener. Three rows open
 * HelpListActivity with type 1, 2 or 3, which selects the help category. One row opens an email
 * composer to the support address, and the last opens the phone dialer. onResume and onPause
 * report the session to Umeng analytics.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心
 * 
 */
public class HelpHomeActivity extends BaseActivity {

	private RelativeLayout comeInLayout;
	private RelativeLayout renterLayout;
	private RelativeLayout lessorLayout;
	private RelativeLayout sendEmailLayout;
	private RelativeLayout feedBackLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.help_home, LAYOUT_TYPE_HEADER);
		setHeaderBar("帮助");
		setHeaderLeftText("");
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
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs matching onResume and onPause calls to track page sessions.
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
			case R.id.group_sendEmail://发邮件
				Uri uri = Uri.parse("mailto:"+"support@mail.example");
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				// The mail intent is checked before starting, so devices with no email app get a
				// toast instead of an exception.
				if (getPackageManager().resolveActivity(intent, 0) == null) {
					Toast.makeText(HelpHomeActivity.this, "系统不支持此功能", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case R.id.group_feedBack:
				uri = Uri.parse("tel:4001234567");
				intent = new Intent(Intent.ACTION_DIAL,uri);
				break;
			}
			// The dialer path has no pre-check; an exception from a missing handler is caught here
			// and shown as the same toast.
			try {
				startActivityForAnima(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(HelpHomeActivity.this, "系统不支持此功能", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
