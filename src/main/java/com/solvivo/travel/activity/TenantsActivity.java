/*
 * Menu screen with three rows, each opening TravelListActivity with a different "type" extra: 2
 * for current trips, 3 for planned trips and 4 for past trips.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

/**
 * 我是租客，页面
 */
public class TenantsActivity extends BaseActivity {
	private RelativeLayout rl_current;
	private RelativeLayout rl_plan;
	private RelativeLayout rl_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_tenants, LAYOUT_TYPE_HEADER);
		setHeaderBar("我是租客");
		rl_current = (RelativeLayout) findViewById(R.id.rl_current);
		rl_plan = (RelativeLayout) findViewById(R.id.rl_plan);
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);

		// The activity itself is the listener, and its onClick dispatches on the view id.
		rl_current.setOnClickListener(this);
		rl_plan.setOnClickListener(this);
		rl_history.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//进行中
		case R.id.rl_current:startActivityForAnima(new Intent(mContext, TravelListActivity.class).putExtra("type", 2));
			
			break;
		//计划中
		case R.id.rl_plan:	startActivityForAnima(new Intent(mContext, TravelListActivity.class).putExtra("type", 3));

			break;
		//历史
		case R.id.rl_history: startActivityForAnima(new Intent(mContext, TravelListActivity.class).putExtra("type", 4));

		default:
			break;
		}
		// Every click, matched or not, is also passed on to BaseActivity's onClick.
		super.onClick(v);
	} 
}
