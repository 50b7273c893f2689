/*
 * Shows which of the member's two checks, mail and phone, are done, and lets the user start the
 * phone check. onCreate reads the member, then takes the mail flag from the launching intent and
 * the phone flag from the stored member. The flags set which header text and which row per check
 * is shown. Tapping the unchecked phone row starts PhoneCheckActivity with request code 11, and
 * onActivityResult flips that row to checked on RESULT_OK. onResume makes both unchecked rows
 * clickable again after a tap has disabled one.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.activity.PhoneCheckActivity;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.entity.Member;
import com.umeng.analytics.MobclickAgent;


public class AccountCheckActivity extends BaseActivity {
	private RelativeLayout lin_check_nocheck_mail, lin_check_nocheck_phone;
	private LinearLayout lin_check_checked_mail, lin_check_checked_phone;
	private Member member;
	TextView tv_check, tv_nocheck;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.account_check_main, LAYOUT_TYPE_HEADER);		
		setHeaderBar("\u9a8c\u8bc1");
		tv_nocheck = (TextView) findViewById(R.id.tv_nocheck);
		tv_check = (TextView) findViewById(R.id.tv_check);
		lin_check_nocheck_mail = (RelativeLayout) findViewById(R.id.lin_check_nocheck_mail);
		lin_check_nocheck_phone = (RelativeLayout) findViewById(R.id.lin_check_nocheck_phone);
		lin_check_checked_mail = (LinearLayout) findViewById(R.id.lin_check_checked_mail);
		lin_check_checked_phone = (LinearLayout) findViewById(R.id.lin_check_checked_phone);
		// The application's in-memory member is preferred; the copy saved under "user_info" is
		// read only when it is null.
		member = mApp.getUserInfo();
		if (member == null) {
			member = new ShareUtils(AccountCheckActivity.this).getEntryForShare("user_info", Member.class);
		}
		// The mail flag always comes from the "mailcheck" extra and replaces the member's own
		// value. If the extra is missing, it becomes null, which fails every "0" and "1" test
		// below, so the mail row shows as checked.
		member.mailcheck = getIntent().getStringExtra("mailcheck");
		// With flags "0"/"0" only tv_nocheck stays visible, and with "1"/"1" only tv_check stays.
		// A mixed pair such as "1"/"0" leaves both texts shown.
		if("0".equals(member.mailcheck) &&"0".equals( member.telephonecheck)){
			tv_check.setVisibility(View.GONE);
		}else if("1".equals(member.mailcheck)&& "1".equals(member.telephonecheck)){
			tv_nocheck.setVisibility(View.GONE);
		}
		// Only the exact string "0" counts as unchecked. Any other value, null included, shows the
		// checked row for that item.
		if ("0".equals(member.mailcheck)) {
			lin_check_checked_mail.setVisibility(View.GONE);
			lin_check_nocheck_mail.setVisibility(View.VISIBLE);
		} else {
			lin_check_checked_mail.setVisibility(View.VISIBLE);
			lin_check_nocheck_mail.setVisibility(View.GONE);
		}
		if ("0".equals(member.telephonecheck)) {
			lin_check_checked_phone.setVisibility(View.GONE);
			lin_check_nocheck_phone.setVisibility(View.VISIBLE);
		} else {
			lin_check_checked_phone.setVisibility(View.VISIBLE);
			lin_check_nocheck_phone.setVisibility(View.GONE);
		}
		lin_check_nocheck_mail.setOnClickListener(onClicker);
		lin_check_nocheck_phone.setOnClickListener(onClicker);
	}
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The phone row disables itself so a second tap cannot start another
			// PhoneCheckActivity before this screen resumes. The mail row stays clickable, since
			// it only shows a toast.
			v.setClickable(v.getId() != R.id.lin_check_nocheck_phone);
			switch (v.getId()) {
			case R.id.lin_check_nocheck_mail:
				Common.createCustomToast(AccountCheckActivity.this, "\u8bf7\u767b\u5f55\u7f51\u7ad9www.lodging.example\u8fdb\u884c\u9a8c\u8bc1");
				break;
			case R.id.lin_check_nocheck_phone:
				startActivityForResult(new Intent(AccountCheckActivity.this,PhoneCheckActivity.class),11);
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		// Re-enables the row disabled in the click handler once control returns here, for example
		// after PhoneCheckActivity closes.
		lin_check_nocheck_mail.setClickable(true);
		lin_check_nocheck_phone.setClickable(true);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the tv_back view gives mode 1 and finishes the screen. Every other view id is
		// ignored.
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		if (mode == 1) {
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 matches the phone-row launch. A cancelled or failed check leaves the unchecked
		// row in place.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			lin_check_nocheck_phone.setVisibility(View.GONE);
			lin_check_checked_phone.setVisibility(View.VISIBLE);
		}
	}
}
