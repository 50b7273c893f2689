/*
 * Lets the user choose between a personal and an enterprise bank card. Either choice opens
 * BankPersonelAccount with "which" set to "0" or "1", and "from" "0" to mark a new account.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

/**
 * @function 选择账户类型页面
 * 
 */
public class BankAccountActivity extends BaseActivity {
	
	private LinearLayout ll_personel, ll_enterprise;// 银行卡类型选项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bank_account, LAYOUT_TYPE_HEADER);
		setHeaderBar("银行卡");
		initView();
		registListener();
	}

	private void initView() {
		ll_personel = (LinearLayout) findViewById(R.id.ll_personel);//个人银行卡
		ll_enterprise = (LinearLayout) findViewById(R.id.ll_enterprise);//企业银行卡
	}
	/** 注册监听 */
	private void registListener() {
		ll_personel.setOnClickListener(listener);
		ll_enterprise.setOnClickListener(listener);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent();
			// Both rows open the same screen; only the "which" extra tells them apart. An id
			// matching neither case starts nothing, and the unused Intent is dropped.
			switch (v.getId()) {
			case R.id.ll_personel: //跳转到个人银行卡页面
				it.setClass(mContext, BankPersonelAccount.class);
				it.putExtra("which", "0");
				it.putExtra("from", "0");
				startActivity(it);
				break;
			case R.id.ll_enterprise://跳转到企业银行卡页面
				it.setClass(mContext, BankPersonelAccount.class);
				it.putExtra("which", "1");
				it.putExtra("from", "0");
				startActivity(it);
				break;
			}
		}
	};
	
}
