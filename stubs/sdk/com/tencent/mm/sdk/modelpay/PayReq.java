// Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq). There is no WeChat app here to
// pay in: the answer is "not paid" (errCode -2); a request without a
// prepay id or sign is refused (errCode -1). WeChat hands the answer to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public BaseResp answer() {
		PayResp resp = new PayResp();
		resp.prepayId = prepayId;
		if (prepayId == null || prepayId.length() == 0 || sign == null || sign.length() == 0) {
			resp.errCode = -1;
			resp.errStr = "支付参数错误";
		} else {
			resp.errCode = -2;
			resp.errStr = "支付未完成";
		}
		return resp;
	}

	@Override
	public String entryActivity() {
		return "wxapi.WXPayEntryActivity";
	}
}
