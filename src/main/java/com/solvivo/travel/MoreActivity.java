/*
 * Shows the "more" page, whose three rows lead to the feedback, help and about screens. A page
 * view is logged when the page is created, and each row click logs its own analytics event before
 * starting its screen. The single click listener dispatches on the clicked view's id.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多页面
 * 
 */
public class MoreActivity extends BaseActivity {
	Context mContext;
	// 我有意见
	RelativeLayout ll_go_feedback;
	// 帮助
	RelativeLayout ll_go_help;
	// 关于
	RelativeLayout ll_go_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.main_more);
		setTitleBar(1, "返回", "更多", "false");
		mContext = this;
		// initViews must run before the listeners are attached below, since it fills the three row
		// fields.
		initViews();
		ll_go_feedback.setOnClickListener(onClickListener);
		ll_go_help.setOnClickListener(onClickListener);
		ll_go_about.setOnClickListener(onClickListener);
		Analytics.showPageView("游天下-1.5.0-更多页");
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

	/**
	 * Every title-bar event closes the page, whatever the mode.
	 */
	@Override
	protected void handlerTitleBarEvent(int mode) {
		finish();
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate attaches it; ids other
	 * than the three rows are ignored.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ll_go_feedback:// 我有意见
				Analytics
						.trackEvent("游天下-1.5.0-更多页", "点击", "我有意见,1");
				startActivity(new Intent(mContext, FeedBackActivity.class));
				break;
			case R.id.ll_go_help:// 帮助
				Analytics.trackEvent("游天下-1.5.0-更多页", "点击", "帮助,1");
				startActivity(new Intent(mContext, HelpHomeActivity.class));
				break;
			case R.id.ll_go_about:// 关于
				Analytics.trackEvent("游天下-1.5.0-更多页", "点击", "关于,1");
				startActivity(new Intent(mContext, AboutActivity.class));
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		ll_go_feedback = (RelativeLayout) findViewById(R.id.ll_go_feedback);
		ll_go_help = (RelativeLayout) findViewById(R.id.ll_go_help);
		ll_go_about = (RelativeLayout) findViewById(R.id.ll_go_about);

	}
}
