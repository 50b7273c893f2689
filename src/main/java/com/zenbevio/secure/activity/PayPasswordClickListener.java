/*
 * Decides what a click on the pay-password action in PayBankList does, based on flags in the
 * activity's pay data. If need_signcode is "true", it replaces any showing SMS-code dialog with a
 * new one and stops there. Otherwise it may replace the pay-password dialog, and then by
 * mod_passwd it opens ID-card checking (request 3) or pay-password recovery (request 20). The
 * results of those screens come back to PayBankList under those request codes.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.JsonUtil;

class PayPasswordClickListener implements View.OnClickListener {

	PayPasswordClickListener(PayBankList act){
		this.bankList = act;
	}
	
	private final PayBankList bankList;
	
	@Override
	public void onClick(View v) {
		if ("true".equals(JsonUtil.getString(bankList.getPayData(), "need_signcode"))) {
        	// A showing dialog is closed before the field is overwritten, so it is not left on
        	// screen with no reference to it.
        	if (null != bankList.smsCodeDialog && bankList.smsCodeDialog.isShowing()) {
				bankList.smsCodeDialog.dismiss();
			}
			bankList.smsCodeDialog = bankList.getSMSCodeDialog(bankList.getCurrentCard(), "2");
			bankList.smsCodeDialog.show();
        }else {
        	if ("true".equals(JsonUtil.getString(bankList.getPayData(), "need_paypasswd"))) {
        		if (null != bankList.payPasswordDialog && bankList.payPasswordDialog.isShowing()) {
					bankList.payPasswordDialog.dismiss();
				}
        		bankList.payPasswordDialog = bankList.createPayPasswordDialog(bankList.getCurrentCard(), "");
        		bankList.payPasswordDialog.show();
			}
        	
            // This runs whether or not the pay-password dialog was just shown. For example,
            // mod_passwd 5 starts PayAuthIdCard just as 2 does, while 4 matches no case and does
            // nothing more.
            int modPasswd = Integer.parseInt(JsonUtil.getString(bankList.getPayData(), "mod_passwd"));
            switch (modPasswd) {
				case 2: // 验证身份证
				case 5:
					Intent intent = new Intent(bankList, PayAuthIdCard.class);
					intent.putExtra("auth_idcard_title", "找回手势密码");
					intent.putExtra("PAY_CARD_REQ", bankList.getCurrentCard());
		            intent.putExtra("source_act", "PayBankList");
		            bankList.startActivityForResult(intent, 3);
		            bankList.overridePendingTransition(R.anim.qz_comm_slide_in_from_left, R.anim.qz_comm_stack_push);
					break;
				case 3: // 找回支付密码
				case 6:
					Intent i = new Intent(bankList, PayFindPayPasswd.class);
					bankList.startActivityForResult(i, 20);
		            bankList.overridePendingTransition(R.anim.qz_comm_slide_in_from_left, R.anim.qz_comm_stack_push);
					break;
					
				default:
					break;
			}
        }
	}
}
