/*
 * Confirmation screen shown after a house listing is published, with four buttons: manage houses,
 * view the published house's details, manage its schedule, or close. The houseDetailInfo intent
 * extra is read in onCreate, and only the details button uses it, through its houseid. Every
 * button closes this screen after any launch it makes.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.HouseDetailInfo;

public class SubmitSuccessActivity extends BaseActivity{
	private LinearLayout ll_sub_guanli;
	private LinearLayout ll_sub_xiangqing;
	private LinearLayout ll_sub_paiqi;
	private ImageView iv_sub_close;
	private HouseDetailInfo houseDetailInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_success);
		initView();
		// The details button reads houseid without a null check, so callers must pass this extra
		// whenever that button can be tapped.
		houseDetailInfo = (HouseDetailInfo) this.getIntent().getSerializableExtra("houseDetailInfo");
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_sub_guanli=(LinearLayout) findViewById(R.id.ll_sub_guanli);
		ll_sub_xiangqing=(LinearLayout) findViewById(R.id.ll_sub_xiangqing);
		ll_sub_paiqi=(LinearLayout) findViewById(R.id.ll_sub_paiqi);
		iv_sub_close=(ImageView) findViewById(R.id.iv_sub_close);
		ll_sub_guanli.setOnClickListener(this);
		ll_sub_xiangqing.setOnClickListener(this);
		ll_sub_paiqi.setOnClickListener(this);
		iv_sub_close.setOnClickListener(this);
	}
	public void onClick(View v) {
		// One Intent is shared by the two branches that set a target class; the manage branch
		// builds its own.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_sub_guanli://发布成功后，管理按钮
			// Opens the house manager without the transition animation the other two branches use.
			startActivity(new Intent(mContext, ManageHouseActivity.class));
			finish();
			break;
		case R.id.ll_sub_xiangqing://发布成功后，发布详情
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "发布详情,1");
			intent.setClass(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", houseDetailInfo.houseid);
			startActivityForAnima(intent);
			finish();
			break;
		case R.id.ll_sub_paiqi://发布成功后，排期管理
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "排期管理,1");
			intent.setClass(mContext, HouseOverviewActivity.class);
			// The value 1 is passed under the key spelled "positon"; the receiving screen has to
			// read that exact spelling.
			intent.putExtra("positon", 1);
			startActivityForAnima(intent);
			finish();
			break;
		case R.id.iv_sub_close://发布成功后，关闭按钮
			finish();
			break;
		}
	}
}
