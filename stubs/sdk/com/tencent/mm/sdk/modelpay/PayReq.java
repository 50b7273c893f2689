// Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq). There is no WeChat app here to
// pay in: the answer is "not paid" (errCode -2) unless test code has called setPaid(true); a request without a
// prepay id or sign is refused (errCode -1). WeChat hands the answer to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayReq extends BaseReq {
	private static boolean paid = false;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	/** Test code only: later payments come back paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	public BaseResp answer() {
		PayResp resp = new PayResp();
		resp.prepayId = prepayId;
		if (prepayId == null || prepayId.length() == 0 || sign == null || sign.length() == 0) {
			resp.errCode = -1;
			resp.errStr = "支付参数错误";
		} else if (paid) {
			resp.errCode = BaseResp.ErrCode.ERR_OK;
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
