package com.zenbevio.secure.bankcard;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Per-row view references, stored as the row's tag for reuse when views are recycled.
 */
class BankCardHolder {
	RelativeLayout cardBgLayout;//银行卡背景
	TextView bankIconView;//银行图标
	TextView bankNameView;//银行名称
	TextView cardTypeView;//银行卡类型
	TextView cardNoView;//银行卡号
	TextView cardNoMaskedView;//银行NO
	TextView bindPhoneView;//绑定手机号
	TextView agreementNoView;//协议NO
	ImageView flagIcon;//过期图标
}
