/*
 * Runs one payment. The constructor starts PayTask, which asks the server for payment data with
 * messagename apay. onPostExecute then routes by payType to Alipay, WeChat or the Lianlian plugin,
 * or treats the order as already paid. Alipay reports back through alipayHandler, which opens the
 * success page, while WeChat and Lianlian results arrive outside this class. The object keeps the
 * activity, the order and the returned Pay as shared state for these steps.
 */
package com.solvivo.travel.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solvivo.pay.AlixId;
import com.solvivo.pay.BaseHelper;
import com.solvivo.pay.MobileSecurePayer;
import com.solvivo.pay.PayState;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.PaySucsessActivity;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.Pay;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbevio.secure.activity.Plugin;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付：先向服务器取支付信息(apay)，再按付款方式调起支付宝、微信、连连支付插件，
 * 或者由服务器直接从账户资产扣款(14)
 */
public class PayActivity {
	/** 连连支付插件的请求码，结果在发起支付的Activity的onActivityResult中读取 */
	public static final int RQF_LIANLIAN = 1020;
	Activity activity;
	OrderDetail orderDetail;
	String Cash;// 1 资产足够立即支付 2 资产支付一部分 0 未用资产
	String payType;
	String accountType;// 1 资金和返现账户 2 资金账户 3 返现账户
	final String aliPayType = "5";
	final String wxPayType = "19";
	final String lianlianPayType = "20";
	Pay pay;
	String orderInfo;

	/**
	 * isCancel is set from the loading dialog's cancel listener; it makes doInBackground skip the
	 * request if the request has not started yet, and it makes onPostExecute ignore the result.
	 */
	private final class PayTask extends AsyncTask<Void, Void, Pay> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected Pay doInBackground(Void... params) {
			Pay p = null;
			if (!isCancel && !activity.isFinishing()) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("orderid", orderDetail.orderid);
					map.put("uid", TravelApplication.getSelf().getUserInfo().result);
					map.put("payType", payType);
					// Optional fields are sent only when non-blank, so blank values are not posted
					// as empty parameters.
					putIfSet(map, "Cash", Cash);
					putIfSet(map, "accountType", accountType);
					putIfSet(map, "ticketId", orderDetail.ticketID);
					putIfSet(map, "RedPaperID", orderDetail.RedPaperID);
					putIfSet(map, "isUseAccount", orderDetail.isUseAccount);
					putIfSet(map, "isUseCashback", orderDetail.isUseCashback);
					map.put("messagename", "apay");
					p = HttpApi.getBeanByPullXml(map, Pay.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					mException = ex;
				}
			}
			return p;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(activity, "正在获取订单信息,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Cancelling the dialog calls onCancelled directly, which flags the task and
					// calls cancel(true), so any late result is dropped.
					onCancelled();
				}
			});
		}

		@Override
		protected void onPostExecute(Pay p) {
			if (isCancel || activity.isFinishing()) {
				return;
			}
			Common.cancelLoading();
			// A null result means the request failed or was skipped; mException holds the failure,
			// if there is one, for the toast.
			if (p == null) {
				NotificationUtils.ToastReasonForFailure(activity, mException);
				return;
			}
			pay = p;
			// Only a result of "100" goes on to payment, and any other result shows the server's
			// detail text. For Alipay the detail is the order string handed to MobileSecurePayer.
			if (!"100".equals(pay.result)) {
				Common.createCustomToast(activity, pay.detail);
			} else if (aliPayType.equals(payType)) {
				orderInfo = pay.detail;
				secureAliPay();
			} else if (wxPayType.equals(payType)) {
				wxPay();
			} else if (lianlianPayType.equals(payType)) {
				lianlianPay();
			} else {
				// 账户资产已由服务器扣款
				Common.createCustomToast(activity, pay.detail);
				paySuccess();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	public PayActivity(Activity activity, OrderDetail orderDetail, String cash, String payType, String accountType) {
		this.activity = activity;
		this.orderDetail = orderDetail;
		Cash = cash;
		this.payType = payType;
		this.accountType = accountType;
		// AsyncTask.execute must be called on the UI thread, so this object has to be created
		// there.
		new PayTask().execute();
	}

	private static void putIfSet(HashMap<String, String> map, String key, String value) {
		if (!Common.isNullOrEmpty(value)) {
			map.put(key, value);
		}
	}

	/**
	 * 支付宝安全支付
	 */
	private void secureAliPay() {
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			if (!msp.pay(orderInfo, alipayHandler, AlixId.RQF_PAY, activity)) {
				Common.createCustomToast(activity, "支付宝订单信息出错");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Common.createCustomToast(activity, "Failure calling remote service");
		}
	}

	/**
	 * 微信支付，结果由wxapi.WXPayEntryActivity以本地广播com.solvivo.travel.WXPaySuccess通知
	 */
	private void wxPay() {
		try {
			// pay.detail is split on & by BaseHelper.string2JSON, and each PayReq field is read
			// with optString, which yields an empty string for a missing key.
			JSONObject o = BaseHelper.string2JSON(pay.detail, "&");
			PayReq req = new PayReq();
			req.appId = o.optString("appid");
			req.partnerId = o.optString("partnerid");
			req.prepayId = o.optString("prepayid");
			req.packageValue = o.optString("package");
			req.nonceStr = o.optString("noncestr");
			req.timeStamp = o.optString("timestamp");
			req.sign = o.optString("sign");
			IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId, false);
			api.registerApp(req.appId);
			// A false sendReq, like any exception, only shows a toast.
			if (!api.sendReq(req)) {
				Common.createCustomToast(activity, "微信支付调起失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Common.createCustomToast(activity, "微信支付调起失败");
		}
	}

	/**
	 * 连连支付：调起支付插件，插件以PAY_RESULT返回给发起支付的Activity
	 */
	private void lianlianPay() {
		Intent intent = new Intent(activity, Plugin.class);
		intent.putExtra("CallingPid", android.os.Process.myPid());
		intent.putExtra(Plugin.KEY_PAY_REQUEST, pay.detail);
		activity.startActivityForResult(intent, RQF_LIANLIAN);
	}

	/**
	 * 支付成功：打开支付成功页面，并关闭当前页面
	 */
	private void paySuccess() {
		Intent intent = new Intent(activity, PaySucsessActivity.class);
		intent.putExtra(OrderDetail.class.getSimpleName(), orderDetail);
		// NO_HISTORY keeps the success page off the back stack; RESULT_OK and finish return to the
		// screen that started this activity for a result.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * Created together with the object, so it handles messages on the thread that constructed
	 * PayActivity, which is the UI thread per the constructor's requirement.
	 */
	private Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case AlixId.RQF_PAY:
					// The returned string is split on ; and the result value is then split again
					// on &.
					JSONObject obj = BaseHelper.string2JSON(strRet, ";");
					String resultStatus = obj.getString("resultStatus");
					// Both values drop their first and last character, e.g. a value {9000} becomes
					// 9000.
					resultStatus = resultStatus.substring(1, resultStatus.length() - 1);
					String result = obj.getString("result");
					result = result.substring(1, result.length() - 1);
					JSONObject o = BaseHelper.string2JSON(result, "&");
					String success = o.optString("success").replace("\"", "");
					// Success needs both resultStatus 9000 and success equal to true ignoring
					// case. Otherwise the toast shows the text for resultStatus from
					// PayState.ali_map, or a generic failure message.
					if ("9000".equals(resultStatus) && success.equalsIgnoreCase("true")) {
						paySuccess();
					} else {
						String state = PayState.ali_map.get(resultStatus);
						Common.createCustomToast(activity, Common.isNullOrEmpty(state) ? "支付失败" : state);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
