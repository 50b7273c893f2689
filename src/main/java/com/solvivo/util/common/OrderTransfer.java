/*
 * Fetches one order's detail in the background and then opens the detail screen that fits the
 * order's state and type. DealState creates and runs GetOrderDetailTask. Its constructor shows a
 * cancelable progress dialog. Its background step requests od.ashx with the order id and type and
 * parses the "orderinfo" XML into the shared orderDetail field. Its final step dismisses the
 * dialog and, on a success code, calls GoActivity, which reads that same field. The static state
 * flags of both list activities are cleared when the task finishes or the dialog is cancelled.
 */
package com.solvivo.util.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.solvivo.travel.OrderDetailAcceptActivity;
import com.solvivo.travel.OrderDetailUnpayActivity;
import com.solvivo.travel.OrderDetailWaitActivity;
import com.solvivo.travel.OrderListActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelDetailAcceptActivity;
import com.solvivo.travel.TravelListActivity;
import com.solvivo.util.entity.OrderDetail;

import java.io.InputStream;
import java.util.HashMap;

public class OrderTransfer {
	private Activity mActivity;
	private String mOid;
	private String mType;
	/**
	 * Null until a fetch completes; written on the worker thread and later read by GoActivity,
	 * which must not run before the fetch.
	 */
	OrderDetail orderDetail;
	/**
	 * Kept so the dialog's cancel listener can reach and cancel the running task.
	 */
	GetOrderDetailTask detailTask;
	private ProgressDialog dialog;
	/**
	 * Set only by the four-argument constructor; when it equals "histroy", GoActivity remaps
	 * states 1 and 2 before routing.
	 */
	private String mfrom;
	
	public OrderTransfer(Activity mActivity,String oid,String type){
		this.mActivity=mActivity;
		this.mOid=oid;
		this.mType=type;
		// Placeholder dialog; the task constructor cancels it and builds a fresh one each time
		// DealState runs.
		dialog = new ProgressDialog(mActivity);
	}
	
	public OrderTransfer(Activity mActivity,String oid,String type,String from){
		this.mActivity=mActivity;
		this.mOid=oid;
		this.mType=type;
		this.mfrom=from;
		dialog = new ProgressDialog(mActivity);
	}
	
	public void DealState(){
		detailTask = new GetOrderDetailTask();
		detailTask.execute();
	}

	public void GoActivity(){
		try {
			
			Intent intent = new Intent();
			// Changes the shared bean itself, so the extra sent below also carries state 10. For
			// example, type "1" with state "1" would open the wait screen but opens the unpay
			// screen instead.
			if("histroy".equals(mfrom)&&("1".equals(orderDetail.state)||"2".equals(orderDetail.state))){
				orderDetail.state="10";
			}
			// Type "1" routes among three order screens. Any other type sends state 1 to the unpay
			// screen and uses the travel accept screen for states 4, 7, 8 and 9.
			if ("1".equals(mType)) {
				// A non-numeric state throws and lands in the catch below. An unlisted number
				// leaves the intent with no target class.
				switch (Integer.parseInt(orderDetail.state)) {
				case 1:
					intent.setClass(mActivity, OrderDetailWaitActivity.class);
					break;
				case 2:
				case 3:
				case 5:
				case 6:
				case 10:
				case 11:
					intent.setClass(mActivity, OrderDetailUnpayActivity.class);
					break;
				case 4:
				case 7:
				case 8:
				case 9:
					intent.setClass(mActivity, OrderDetailAcceptActivity.class);
					break;
				default:
					break;
				}
			}else{
				switch (Integer.parseInt(orderDetail.state)) {
					case 1:
					case 2:
					case 3:
					case 5:
					case 6:
					case 10:
					case 11:
						intent.setClass(mActivity, OrderDetailUnpayActivity.class);
						break;
					case 4:
					case 7:
					case 8:
					case 9:
						intent.setClass(mActivity, TravelDetailAcceptActivity.class);
						break;
					default:
						break;
					}
			}
			intent.putExtra("type", mType);
			intent.putExtra("orderid", mOid);
			intent.putExtra(OrderDetail.class.getName(), orderDetail);
			// Request code 110 lets the calling activity recognise this result in
			// onActivityResult.
			mActivity.startActivityForResult(intent, 110);
			mActivity.overridePendingTransition(R.anim.recommend_tab_in, R.anim.recommend_tab_out);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private class GetOrderDetailTask extends AsyncTask<Void, Void, OrderDetail> {
		/**
		 * Runs on the thread that calls DealState. A freshly built dialog is never showing, so the
		 * else branch shows it.
		 */
		public GetOrderDetailTask() {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			dialog = new ProgressDialog(mActivity);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// Pressing back on the dialog clears both list flags and interrupts the
					// request, so onPostExecute does not run.
					if (detailTask != null && !detailTask.isCancelled()) {
						OrderListActivity.state = false;
						TravelListActivity.state = false;
						detailTask.cancel(true);
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setMessage("数据加载中...");
			if (dialog.isShowing()) {
				dialog.dismiss();
			} else {
				dialog.show();
			}
		}
		@Override
		protected OrderDetail doInBackground(Void... params) {
			try {
				HashMap<String, String> pairs=new HashMap<String,String>();
				pairs.put("oid", mOid);
				pairs.put("type", mType);
				
				String url=NetManager.buildUrl("od.ashx", pairs);
				InputStream in=NetManager.handleGetRequest(url);
				// Stored in the field as well as returned, because GoActivity reads the field
				// rather than the task result.
				orderDetail=DataUtils.getBeanByPullXml(in, "orderinfo", new OrderDetail().getClass());
				return orderDetail;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null means the request or parse failed; onPostExecute turns it into the
			// network-failure toast.
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
		}
		@Override
		protected void onPostExecute(OrderDetail result) {
			dialog.dismiss();
			if (result != null) {
				// "1" opens the detail screen, "0" shows the server's message and "-1" sends the
				// user to log in. Any other code only clears the flags.
				if ("1".equals(result.result)) {
					GoActivity();
				}else if("0".equals(result.result)){
					Common.createCustomToast(mActivity,result.message);
				}else if ("-1".equals(result.result)) {
					Common.login(mActivity);
				}
			}else{
				Common.createCustomToast(mActivity,"网络请求失败，请稍后再试！");
			}
			OrderListActivity.state = false;
			TravelListActivity.state = false;
			super.onPostExecute(result);
		}
	}
}
