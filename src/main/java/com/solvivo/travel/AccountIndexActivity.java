/*
 * Account page shown before sign-in, with a login/register row and the settings, more, download
 * and rating rows. The screen is the click listener for all of them. The page view and the
 * login-row tap are sent to Analytics. Each row except rating is started from the parent activity
 * with request code 1, so any result goes to the parent. The rating row opens this app's store
 * page directly.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

public class AccountIndexActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_go_login, ll_set, ll_more, ll_grade, ll_download;
	private Context mContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.account_index);
		setTitleBar(1, "false", "\u8d26\u6237", "false");
		Analytics.showPageView("\u6e38\u5929\u4e0b-1.4.0-\u8d26\u6237\u672a\u767b\u5f55\u9996\u9875");
		mContext = this;
		initViews();
		ll_go_login.setOnClickListener(this);
		ll_set.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		ll_grade.setOnClickListener(this);
		ll_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// LoginActivity, NotifiSetActivity, MoreActivity and DownloadListActivity all share
		// request code 1. The parent cannot tell their results apart by code.
		switch (v.getId()) {
		case R.id.ll_go_login:
			Analytics.trackEvent("\u6e38\u5929\u4e0b-1.4.0-\u8d26\u6237\u672a\u767b\u5f55\u9996\u9875", "\u70b9\u51fb", "\u767b\u5f55\u6216\u6ce8\u518c,1");
			getParent().startActivityForResult(
					new Intent(getParent(), LoginActivity.class),
					1);
			break;
		case R.id.ll_set:
			getParent().startActivityForResult(
					new Intent(getParent(), NotifiSetActivity.class),
					1);
			break;
		case R.id.ll_more:
			getParent().startActivityForResult(
					new Intent(getParent(), MoreActivity.class),
					1);
			break;
		case R.id.ll_download:
			getParent().startActivityForResult(
					new Intent(getParent(), DownloadListActivity.class),
					1);
			break;
		case R.id.ll_grade:
			// Builds the store URI from getPackageName and starts it from this activity with
			// ACTION_VIEW, not through the parent.
			Uri uri = Uri.parse("http://market.android.com/details?id=" + getPackageName());  
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
            startActivity(intent);  	
			break;
		}
	}

	private void initViews() {
		ll_go_login = (LinearLayout) findViewById(R.id.ll_go_login);
		ll_set = (LinearLayout) findViewById(R.id.ll_set);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
		ll_download = (LinearLayout) findViewById(R.id.ll_download);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		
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
}
