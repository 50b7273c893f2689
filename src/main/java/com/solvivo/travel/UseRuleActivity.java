/*
 * Shows the usage rules page under a header bar, with the order amount in the rule text coloured
 * through an HTML font tag, and reports the page view plus pause and resume events to analytics.
 */
package com.solvivo.travel;

import android.os.Bundle;
import android.view.View;
import android.text.Html;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

public class UseRuleActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.use_rule, LAYOUT_TYPE_HEADER);
		setHeaderBar("使用规则");
		TextView tv_second = (TextView) findViewById(R.id.tv_second);
		tv_second.setText(Html.fromHtml("订单金额大于<font color=\"#C71585\">100元</font>时，可以在付款页面选择使用代金券"));
		Analytics.showPageView("游天下-1.4.0-使用规则");
	}

	@Override
	public void onClick(View v) {
		// Only the back view finishes the activity; other clicks do nothing.
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		if (1 == mode) {
			finish();
		}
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
