/*
 * Shows a cancelable progress dialog around a background task started by DealState and hides it
 * when the task finishes. Cancelling the dialog while the task is still running sets
 * DateListActivity.state to false.
 */
package com.solvivo.util.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.solvivo.travel.DateListActivity;
import com.solvivo.util.entity.OrderDetail;

import java.util.HashMap;

/**
 * @功能	详情数据处理
 *
 */
public class DateTransfer {
	/**
	 * The cancel listener reads this field to check whether the task is still running.
	 */
	GetOrderDetailTask detailTask;
	private Activity mActivity;
	private ProgressDialog dialog;
	private String mhouseid;
	public DateTransfer(Activity activity,String houseid){
		mActivity = activity;
		mhouseid = houseid;
		dialog= new ProgressDialog(activity);
	}

	public void DealState() {
		detailTask = new GetOrderDetailTask();
		detailTask.execute();
	
}
	
	private class GetOrderDetailTask extends AsyncTask<Void, Void, OrderDetail> {

		/**
		 * The constructor runs on the thread that calls DealState, before execute. It replaces any
		 * earlier dialog with a new one.
		 */
		public GetOrderDetailTask() {
			if(dialog!=null){
				dialog.cancel();
				dialog=null;
			}
			dialog = new ProgressDialog(mActivity);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (detailTask != null && !detailTask.isCancelled()) {
						DateListActivity.state = false;
					}
				}
			});
			dialog.setCancelable(true);
			dialog.setMessage("数据加载中...");
			// A dialog that was just built is not showing yet, so this branch shows it.
			if(dialog.isShowing()){
				dialog.dismiss();
			}else{
				dialog.show();
			}
		}
		
		@Override
		protected OrderDetail doInBackground(Void... params) {
			try{
				HashMap<String, String> map = new HashMap<String, String>();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(OrderDetail result) {
			// The dialog is hidden on the UI thread once the task ends.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	}//类结束
