/*
 * Confirms the outcome of a crowdfunding submission and picks its title and description from the
 * "from" extra. "update" means an edited dream, and "createfail" means another dream is still
 * running. Any other value, or no extra, keeps the layout's default text. The button replaces this
 * screen with DreamListActivity.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

/**
 * 发起梦想 发起梦想成功详情页
 * 
 */

public class DreamCreateSuccessActivity extends BaseActivity {

	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dream_create_success, LAYOUT_TYPE_HEADER);
		setHeaderBar("发起众筹");
		// Null when the caller sends no extra; the comparisons below call equals on the constants,
		// so null simply matches neither branch.
		from = getIntent().getStringExtra("from");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		if ("update".equals(from)) {
			tv_title.setText("你的梦想已修改成功并提交审核");
			tv_desc.setText("游天下不会轻易拒绝你的梦想的");
		} else if ("createfail".equals(from)) {
			tv_title.setText("你还有未完成的梦想");
			tv_desc.setText("梦想结束前不能发起另一个梦想");
		}
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			startActivityForAnima(new Intent(mContext, DreamListActivity.class));
			// Finishing here keeps back navigation from the list from returning to this
			// confirmation.
			finish();
			break;
		}
		super.onClick(v);
	}
}
