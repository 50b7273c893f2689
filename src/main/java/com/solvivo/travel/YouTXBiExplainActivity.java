/*
 * Shows a fixed explanation page about earning in-app coins: it builds the page on BaseActivity's
 * title-bar frame, renders two HTML strings with colored amounts, records a page view, closes on
 * the left title button, and forwards pause and resume to MobclickAgent.
 */
package com.solvivo.travel;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

public class YouTXBiExplainActivity extends BaseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.youtx_bi_explain);
		// Type 1 is BaseLayout.TYPE_NORMAL, so the left label becomes the back button, and "false"
		// hides the right button.
		setTitleBar(1, "返回", "游天下币说明", "false");
		TextView tv_1 = (TextView) findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) findViewById(R.id.tv_2);
		String txt1 = "手机、游戏首次验证成功,各送<font color=\"#C71585\">100</font>游天下币";
		String txt2 = "好友出租房间,您将获得<font color=\"#C71585\">300</font>游天下币；好友入住房间,您将获得<font color=\"#C71585\">700</font>游天下币邀请好友";
		// Html.fromHtml turns the font tags into colored spans, so each amount shows in the given
		// color.
		tv_1.setText(Html.fromHtml(txt1));
		tv_2.setText(Html.fromHtml(txt2));
		Analytics.showPageView("游天下-1.4.0-游天下币说明");
	}

	
	@Override
	protected void handlerTitleBarEvent(int type) {
		if(BaseActivity.LEFT_BUTTON == type){
        	this.finish();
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
