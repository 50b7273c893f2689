/*
 * Starts payment for one order with the chosen pay type and mode. The constructor stores the order
 * fields, checks that the needed payment component is present, and runs PayTask. PayTask asks the
 * server for a Pay record, and its onPostExecute picks one of four payment paths from payType and
 * type, or shows the server result directly for other pay types. The pay and orderInfo fields
 * carry the server response from the task to the payment methods. Secure-mode results arrive later
 * through tenpayHandler or alipayHandler, which open the travel list screen on success.
 */
package com.solvivo.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solvivo.travel.TravelDetailPayActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.tenpay.android.service.TenpayServiceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity {
	Activity activity;
	String orderid;
	int type;
	String ticketId;//代金券ID
	String payType;
	/**
	 * Pay-type codes compared against payType. Any other value takes the final else branch in
	 * onPostExecute, where the server response is treated as the final outcome.
	 */
	final String tenPayType="4";
	final String aliPayType="5";
	String Cash;//返现金额
	String balance;//可用余额
	Pay pay;
	/**
	 * Sends the order to the server off the main thread and hands the parsed Pay to onPostExecute.
	 * isCancel keeps a cancelled task from sending a request or acting on its result.
	 */
	private final class PayTask extends AsyncTask<Void,Void,Pay>{
		private Exception mException;
		private boolean isCancel ;
		@Override
		protected Pay doInBackground(Void... params) {
			Pay p=null;
			if (!isCancel ) {
				if(!activity.isFinishing()){
					try{
						HashMap<String,String> map=new HashMap<String, String>();
						map.put("orderid", orderid);
						map.put("payType", payType);
						// Optional fields are only sent when non-empty, so the server sees no key
						// rather than an empty value.
						if(!Common.isNullOrEmpty(ticketId)){
							map.put("ticketId", ticketId);
						}
						if(!Common.isNullOrEmpty(Cash)){
							map.put("Cash", Cash);
						}
						if(!Common.isNullOrEmpty(balance)){
							map.put("balance", balance);
						}
						// type 2 leads to the secure* methods and type 0 to the ordinary* methods;
						// any other type sends no payment field.
						if(type==2){
							map.put("payment", "2");
						}else if(type==0){
							map.put("payment", "0");
						}
						// If this throws, p stays null and the exception is kept so onPostExecute
						// can show a failure reason.
						p=HttpResult.getBeanByPullXml("apay.ashx", map,"root",Pay.class);
					}catch(Exception ex){
						ex.printStackTrace();
						mException = ex;
					}
				}
			}
			return p;	
		}
		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog calls onCancelled directly, which sets isCancel so a
			// late result is ignored.
			Common.showLoading(activity, "正在获取订单信息,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}
		protected void onPostExecute(Pay p) {
			// Results are dropped if the task was cancelled or the activity is closing, so no
			// dialog or activity is started on a dead screen.
			if (!isCancel && !activity.isFinishing()) {
				Common.cancelLoading();
				if(p!=null){
					pay=p;
					// A Tenpay order proceeds only when result is "100" and reason holds at least
					// 32 characters. For example, a 31-character reason falls through to the error
					// toast.
					if(tenPayType.equals(payType)){
						if(!"100".equals(pay.result)){
							Common.createCustomToast(activity, "财付通订单token_id出错");
						}else if(pay==null){
							Common.createCustomToast(activity, "财付通订单token_id出错");
						}else if(pay.reason!=null&& pay.reason.length()>=32){
							if(type==2){
								secureTenpay();
							}else if(type == 0){
								ordinaryTenpay();
							}
						}else{
							Common.createCustomToast(activity, "财付通订单token_id出错");	
						}
					}else if(aliPayType.equals(payType)){
						if("100".equals(pay.result)){
							// orderInfo is read by both Alipay methods: as a URI for ordinary pay
							// and as the payload for secure pay.
							orderInfo=pay.detail;
							if(type==2){
								secureAliPay();
							}else if(type==0){
								ordinaryAliPay();
							}
						}else{
							Common.createCustomToast(activity, pay.detail);
						}
					}else{
						Common.createCustomToast(activity, pay.detail);
						if("100".equals(pay.result)){
							// For other pay types a "100" result means payment is already done, so
							// the travel list opens with type 3.
							Intent it=new Intent(
									"com.travel.app.intent.travelist");
							it.putExtra("type", 3);
							activity.startActivity(it);
						}
					}
				}else{
					NotificationUtils.ToastReasonForFailure(activity, mException);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancel(true) may interrupt doInBackground; isCancel is set too, so a request already
			// running still has its result ignored.
			this.cancel(true);
			isCancel=true;
		}
	}
	
	/**
	 * Stores the order details, then returns without starting PayTask when the required payment
	 * component is not available. Otherwise it runs the task at once.
	 */
	public PayActivity(Activity activity, String orderid, int type,String ticketId,String payType, String cash, String balance) {
		this.activity = activity;
		this.orderid = orderid;
		this.type = type;
		this.ticketId=ticketId;
		this.payType=payType;
		Cash=cash;
		this.balance=balance;
		if(aliPayType.equals(payType)){
			if(type==2){
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				// When detectMobile_sp reports false, secure Alipay cannot run, so no order
				// request is made.
				if(!isMobile_spExist){
					return;
				}
			}
		}else if(tenPayType.equals(payType)){
			// tenpayHelper is only created for Tenpay; secureTenpay depends on it and is only
			// reached when payType is Tenpay.
			tenpayHelper = new TenpayServiceHelper(activity);
			tenpayHelper.setLogEnabled(false);
			if(!tenpayHelper.isTenpayServiceInstalled()){
				// Starts installing the service and returns; the user must begin payment again
				// afterwards.
				tenpayHelper.installTenpayService();
				return;
			}
		        
		}
		
		 new  PayTask().execute();
     
	}
	
	
	/**
	 * 支付宝普通支付
	 */
	private void ordinaryAliPay(){
		String strURI = orderInfo;
		Uri uri = Uri.parse(strURI);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);
		// Sets a static flag on TravelDetailPayActivity, shared across instances, once the
		// external payment page has been launched.
		TravelDetailPayActivity.isPay = true;
	}
	
	/**
	 * 支付宝安全支付
	 */
	private void secureAliPay(){
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			// The result comes back later to alipayHandler tagged RQF_PAY; the progress dialog is
			// closed here only when the call was accepted.
			boolean bRet = msp.pay(orderInfo, alipayHandler,AlixId.RQF_PAY, activity);
			if (bRet) {
				closeProgress();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(activity, "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 财付通普通支付
	 */
	private void ordinaryTenpay(){
		// The server-issued token in pay.reason goes into the payment page address as its token_id
		// parameter.
		Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="+pay.reason));
		activity.startActivity(it);
		TravelDetailPayActivity.isPay = true;
	}
	/**
	 * 财付通安全支付
	 */
	private void secureTenpay(){
		HashMap<String,String> payInfo = new HashMap<String,String>();
		payInfo.put("token_id", pay.reason);
		payInfo.put("bargainor_id", pay.partenid);
		payInfo.put("caller", "com.solvivo.travel");
		// The SDK reports back through tenpayHandler with what set to MSG_PAY_RESULT.
		tenpayHelper.pay(payInfo, tenpayHandler, MSG_PAY_RESULT);
	}
	
		/**
		 * 财付通支付结果消息的标识。
		 */
		static final int	MSG_PAY_RESULT				= 100;

		/**
		 * TenpayServiceHelper，用于调用财付通。
		 */
		private TenpayServiceHelper	tenpayHelper;

		/**
		 * 用于异步获取财付通返回数据。
		 */
		protected Handler			tenpayHandler				= new Handler() {
																@Override
																public void handleMessage(
																		final Message msg) {
																	// Parses the returned JSON, maps statusCode to a
																	// message through PayState.ten_map, and falls back
																	// to a fixed busy message when no mapping is found
																	// or parsing fails.
																	switch (msg.what) {
																		case MSG_PAY_RESULT:
																			// 获取返回的数据
																			String retData = (String) msg.obj;
																			String pay_result = null;
																			String result = null;

																			JSONObject jo;

																			try {
																				jo = new JSONObject(retData);
																				if (jo != null) {
																					pay_result = jo.getString("statusCode");
																					jo.getString("info");
																					result = jo.getString("result");
																				}
																			} catch (JSONException e1) {
																				e1.printStackTrace();
																			}
																			
																			String ta = PayState.ten_map.get(pay_result);
																			
																			if(Common.isNullOrEmpty(ta)){
																				ta = "服务端系统繁忙！";
																			}
																			
																			
																			boolean falg = false;
									     									
									     									try {
									     										if (result != null) {
									     											result = URLDecoder.decode(result,"UTF-8");
									     										}
									     									} catch (UnsupportedEncodingException e) {
									     									}
									     									
									     									// Success needs both statusCode "0" and a decoded
									     									// result that contains pay_result=0. For example, a
									     									// result of "pay_result%3D0" decodes to
									     									// "pay_result=0" and counts as success.
									     									if(!Common.isNullOrEmpty(result)&&result.indexOf("pay_result=0")>-1&& "0".equals(pay_result)){
									     										falg = true;
									     								}
									     									
									     								// Copied into a final local so the anonymous click
									     								// listener can read it.
									     								final boolean state = falg;
									     									
																			// The dialog cannot be dismissed without pressing
																			// the button, so the success navigation always runs
																			// when state is true.
																			new AlertDialog.Builder(activity).setMessage(ta).setPositiveButton("确定",
																					new DialogInterface.OnClickListener() {
																						@Override
																						public void onClick(final DialogInterface dialog,final int which) {
																							if (state) {
																						    	Intent it=new Intent(
																										"com.travel.app.intent.travelist");
																								it.putExtra("type", 3);
																								activity.startActivity(it);
																							}
																						}
																					})
																					.setCancelable(false)
																					.create()
																					.show();
																			break;
																	}
																}

															};
	
	String orderInfo;
	
	private ProgressDialog mProgress = null;

	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private Handler alipayHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
           try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case AlixId.RQF_PAY:
					closeProgress();
					
					try {
						// The SDK reply is split on semicolons into fields whose values are
						// wrapped in one character on each side. substring drops the first and
						// last characters, so for example "{9000}" becomes "9000".
						JSONObject obj = BaseHelper.string2JSON(strRet, ";");
						String resultStatus = obj.getString("resultStatus");
						resultStatus = resultStatus.substring(1, resultStatus.length()-1);
						// Any status other than 9000 shows the matching PayState.ali_map message.
						if(!Common.isNullOrEmpty(resultStatus)&&!"9000".equals(resultStatus)){
							Common.createCustomToast(activity, PayState.ali_map.get(resultStatus));	
						}
						String result = obj.getString("result");
						result = result.substring(1, result.length()-1);
						// The inner result string is split on ampersands; the success value has
						// its quotes removed before it is compared.
						JSONObject o = BaseHelper.string2JSON(result, "&");
						
						String success = o.getString("success").replace("\"", "");
						// Navigation needs both status 9000 and success equal to true, compared
						// without regard to case.
						if("9000".equals(resultStatus) && success.equalsIgnoreCase("true")){
					    	Intent it=new Intent(
									"com.travel.app.intent.travelist");
							it.putExtra("type", 3);
							activity.startActivity(it);
						}
					} catch (Exception e) {
						// A reply that cannot be parsed is only logged; no message is shown and no
						// screen opens.
						e.printStackTrace();
					}
					
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    };
}
