package com.solvivo.travel;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

public class UseRuleActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.use_rule);
		setTitleBar(1, "返回", "使用规则", "false");
		TextView tv_second = (TextView) findViewById(R.id.tv_second);
		tv_second.setText(Html.fromHtml("订单金额大于<font color=\"#C71585\">100元</font>时，可以在付款页面选择使用代金券"));
		Analytics.showPageView("游天下-1.4.0-使用规则");
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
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
