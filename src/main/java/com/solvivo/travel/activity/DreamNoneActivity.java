/*
 * Landing screen for users without a dream: it shows a colored HTML description of the campaign
 * and a button that opens DreamCreateActivity. When creation returns RESULT_OK, it opens
 * DreamListActivity and finishes, so pressing Back does not return here.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

public class DreamNoneActivity extends BaseActivity {
	public static final int FOR_CREATE = 100;
	TextView createNew;
	TextView desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.dream_none, LAYOUT_TYPE_HEADER);
		setHeaderBar("旅行梦想众筹");
		createNew = (TextView) findViewById(R.id.createNew);
		desc = (TextView) findViewById(R.id.desc);
		String descInfo="<font color=\"#f98700\">活动时间</font><br/>"
				+ "<font color=\"#747474\">2015年6月1日-2016年1月1日</font><br/>"
				+ "<font color=\"#f98700\">活动说明</font><br/>"
				+ "<font color=\"#747474\">1.发起众筹</font><br/>"
				+ "<font color=\"#747474\">写下你近期的旅行梦想，设定你本次出行要筹集的旅行基金，将你的梦想分享给好友</font><br/>"
				+ "<font color=\"#747474\">2.坐等收钱</font><br/>"
				+ "<font color=\"#747474\">朋友可以直接为你充值也可以通过安装注册游天下的方式，帮你拿到游天下赞助</font>";
		// Html.fromHtml turns the font tags and line breaks into styled spans, with orange
		// headings over grey body text.
		desc.setText(Html.fromHtml(descInfo));
		createNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResultAndAnima(new Intent(mContext, DreamCreateActivity.class), FOR_CREATE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FOR_CREATE && resultCode == RESULT_OK) {
			Intent intent = new Intent(mContext, DreamListActivity.class);
			startActivityForAnima(intent);
			finish();
		}		
	}	
}
