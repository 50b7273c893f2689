/*
 * Loads an order's details off the UI thread and then opens the order screen that fits the order's
 * state and the user's role. DealState starts GetOrderDetailTask, which shows a progress dialog
 * that cannot be cancelled and fetches the order with oid, type and message name "od".
 * onPostExecute then calls GoActivity on success or shows a toast. GoActivity reads the shared
 * orderDetail field, so it needs the fetch to finish first.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

public class OrderTransfer {
	private ProgressDialog dialog;
	private Activity mActivity;
	private String mOid;
	private String mType;
	/**
	 * Set only by the four-argument constructor; the value "histroy" changes how states are
	 * mapped.
	 */
	private String mfrom;
	GetOrderDetailTask detailTask;
	OrderDetail orderDetail;

	public OrderTransfer(Activity mActivity, String mOid, String mType) {
		super();
		this.mActivity = mActivity;
		this.mOid = mOid;
		this.mType = mType;
		dialog = new ProgressDialog(mActivity);
	}
	
	public OrderTransfer(Activity mActivity,String mOid,String mType,String from) {
		super();
		this.mActivity = mActivity;
		this.mOid = mOid;
		this.mType = mType;
		mfrom = from;
		dialog = new ProgressDialog(mActivity);
	}

	public void DealState() {
		detailTask = new GetOrderDetailTask();
		detailTask.execute();
	}

	public void GoActivity() {
		try {
			Intent intent = new Intent();
			// 我是租客("1".equals(mType)) 我是房东(mType = "2")
			if("histroy".equals(mfrom)) {
				if("1".equals(orderDetail.state) || "2".equals(orderDetail.state)){
					orderDetail.state = "10";
				}
			}
			if ("1".equals(mType)) {
				switch (Integer.parseInt(orderDetail.state)) {
				// 待确认
				case 1:
					intent.setClass(mActivity, OrderDetailWaitNewActivity.class);
					break;
				// 待付款、已付款待确认、已付款待出游、待付尾款、付尾款待确认
				case 2:
				case 3:
				case 5:
				case 6:
					// 已拒绝
				case 10:
					// 已取消
				case 11:
					intent.setClass(mActivity,OrderDetailUnpayNewActivity.class);
					break;
				// 待出游
				case 4:
					// 待评价
				case 7:
					// 交易成功、退款
				case 8:
				case 9:
					intent.setClass(mActivity,TravelDetailAcceptNewActivity.class);
					break;
				// Any other state leaves the intent without a target class, and whatever the
				// launch then throws, like a non-numeric state, is caught and printed.
				default:
					break;
				}
				// 切换到我是房东
			} else {
				// Landlords differ from tenants only for state 1, which opens the unpaid screen
				// here.
				switch (Integer.parseInt(orderDetail.state)) {
				// 待确认
				case 1:
					// 待付款、已付款待确认、已付款待出游、待付尾款、付尾款待确认
				case 2:
				case 3:
				case 5:
				case 6:
					// 已拒绝
				case 10:
					// 已取消
				case 11:
					intent.setClass(mActivity,OrderDetailUnpayNewActivity.class);
					break;
				// 待出游
				case 4:
					// 待评价
				case 7:
					// 交易成功、退款
				case 8:
				case 9:
					intent.setClass(mActivity,TravelDetailAcceptNewActivity.class);
					break;
				default:
					break;
				}
			}
			intent.putExtra("type", mType);
			intent.putExtra(OrderDetail.class.getName(),orderDetail);
			// Request code 110 lets the calling activity match the result.
			mActivity.startActivityForResult(intent, 110);
			// A calling HouseGenerateActivity is finished, so it leaves the back stack.
			if(mActivity instanceof HouseGenerateActivity)
				mActivity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetOrderDetailTask extends AsyncTask<Void, Void, OrderDetail> {
		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			dialog.setMessage("数据加载中...");
			dialog.show();
		}

		@Override
		protected OrderDetail doInBackground(Void... params) {
			try{
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("oid", mOid);
				hashMap.put("type", mType);
				hashMap.put("messagename", "od");
				// This also fills the outer orderDetail that GoActivity reads; any exception
				// yields null and the network error toast.
				orderDetail = HttpApi.getBeanByPullXml(hashMap,OrderDetail.class);
				return orderDetail;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}

		@Override
		protected void onPostExecute(OrderDetail result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				if ("1".equals(result.result)) {
					GoActivity();
				} else {
					Common.createCustomToast(mActivity, result.message);
				}
			} else {
				Common.createCustomToast(mActivity, "网络请求失败，请稍后再试！");
			}
			super.onPostExecute(result);
		}
	}
}
