package com.solvivo.travel.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

public class CancelOrderActivity extends BaseActivity {
	
	private Dialog cancelDialog;
	private Dialog dialog;
	private TextView tv_cancel_order;
	private OrderDetail orderDetail;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	private RadioButton rb_5;
	private ImageView iv_split_line4;
	private Button btn_cancel_back;
	private Button btn_cancel_submit;
	private RadioGroup rg;
	/**
	 * Label of the radio button currently checked in the reason dialog. It is cleared on back and
	 * on every submit, so it never carries over to the next dialog.
	 */
	private String reason;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cancel_order,LAYOUT_TYPE_HEADER);
		setHeaderBar("取消订单");
		orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
		tv_cancel_order = (TextView) findViewById(R.id.tv_cancel_order);
		// The activity is the listener, so taps arrive in onClick below.
		tv_cancel_order.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消订单
		case R.id.tv_cancel_order:
			showCancelReasonDialog();
			break;

		default:
			break;
		}
		// The base handler runs after the local switch, for every view id.
		super.onClick(v);
	}
	
	/**
	 * 是否确认取消订单对话框
	 */
	private void confirmDialog(final String reason){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_cancel_order, null);
		// A new dialog is built on every call, replacing the previous one in the field.
		dialog = new Dialog(mContext,R.style.add_dialog);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView tv_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		tv_message.setText("您确定取消此订单吗？");
		Button btn_positive = (Button) view.findViewById(R.id.positiveButton);
		Button btn_negative = (Button) view.findViewById(R.id.negativeButton);
		btn_positive.setOnClickListener(new OnClickListener() {//取消
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_negative.setOnClickListener(new OnClickListener() {//确定
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The reason goes first and the operation code second, matching the params[0] and
				// params[1] reads in doInBackground.
				new DealOrderTask().execute(reason,OperationOrder.CANCEL_ORDER.GetCode());
			}
		});
		dialog.show();
	}
	
	/**
	 * 取消订单理由对话框
	 */
	private void showCancelReasonDialog(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_cancel_reason_view, null);
		cancelDialog = new Dialog(mContext,R.style.add_dialog);
		cancelDialog.addContentView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rb_1 = (RadioButton) view.findViewById(R.id.rb_cancel_reason_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_cancel_reason_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_cancel_reason_3);
		rb_4 = (RadioButton) view.findViewById(R.id.rb_cancel_reason_4);
		rb_5 = (RadioButton) view.findViewById(R.id.rb_cancel_reason_5);
		rg = (RadioGroup) view.findViewById(R.id.rg_cancel_reason);
		iv_split_line4 = (ImageView) view.findViewById(R.id.iv_split_line4);
		// Hides the fifth reason and its divider, leaving four selectable reasons.
		iv_split_line4.setVisibility(View.GONE);
		rb_5.setVisibility(View.GONE);
		btn_cancel_back = (Button) view.findViewById(R.id.positiveButton);
		btn_cancel_submit = (Button) view.findViewById(R.id.negativeButton);
		btn_cancel_back.setOnClickListener(new OnClickListener() {
			//返回
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
				reason = null;
			}
		});
		btn_cancel_submit.setOnClickListener(new OnClickListener() {
			//提交
			@Override
			public void onClick(View v) {
				// The reason is taken and the field cleared at once, before validation.
				String mReason = reason;
				reason = null;
				// With nothing selected, a toast appears and the reason dialog stays open.
				if(Common.isNullOrEmpty(mReason)){
					Common.createCustomToast(mContext, "请选择原因！");
					return;
				}
				cancelDialog.dismiss();
				confirmDialog(mReason);
			}
		});
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radiogroup, int id) {
				// Each case stores the button's visible text, so the reason sent to the server is
				// exactly the label shown.
				switch (id) {
				case R.id.rb_cancel_reason_1://房间已出租给他人
					reason = rb_1.getText().toString();
					break;
				case R.id.rb_cancel_reason_2://我有其他事情，无法接待租客
					reason = rb_2.getText().toString();
					break;
				case R.id.rb_cancel_reason_3://租客令人不愉快
					reason = rb_3.getText().toString();
					break;
				case R.id.rb_cancel_reason_4://其他原因
					reason = rb_4.getText().toString();
					break;
				case R.id.rb_cancel_reason_5:
					reason = rb_5.getText().toString();
					break;
				default:
					break;
				}
				
			}
		});
		// These labels are the strings later sent as the reason; rb_5 keeps its layout text.
		rb_1.setText("房间已出租给他人");
		rb_2.setText("我有其他事情，无法接待租客");
		rb_3.setText("租客令人不愉快");
		rb_4.setText("其他原因");
		cancelDialog.show();
	}
	
	/**
	 * The constructor runs where the task is created, on the UI thread here, so the non-cancelable
	 * progress dialog is shown before execution starts.
	 */
	private class DealOrderTask extends AsyncTask<String, Void, String>{
		
		 public  DealOrderTask(){
			 mProgress = new ProgressDialog(mContext);
			 mProgress.setCancelable(false);
			 mProgress.setMessage("订单处理中，请稍候");
			 mProgress.show();
		 }

		@Override
		protected String doInBackground(String... params) {
			String resultJson = null;
			
			try {
				HashMap<String,String> entityMap = new HashMap<String, String>();
				// If this or the user lookup throws, the exception is caught and a null result
				// leads to the timeout toast.
				entityMap.put("oid",orderDetail.orderid);
				entityMap.put("type",params[1]);
				entityMap.put("reason",params[0]);
				entityMap.put("uid",mApp.getUserInfo().result);
				entityMap.put("messagename","op");
				// Raw response text; onPostExecute pulls the result and message fields from it
				// with Common.getRegText.
				resultJson = HttpApi.getString(entityMap);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultJson;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed before any outcome is handled.
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			if(!Common.isNullOrEmpty(result)){
				if("1".equals(Common.getRegText(result, "result"))){
					Toast.makeText(mContext, "取消订单成功！", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the calling screen the cancel succeeded, before this screen
					// closes.
					setResult(RESULT_OK);
					finish();
				}else{
					Toast.makeText(mContext, Common.getRegText(result, "message"), Toast.LENGTH_SHORT).show();
				}
			}else{
				// A null or empty response, including one caused by a caught exception, is
				// reported as a timeout.
				Toast.makeText(mContext, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Maps order operations to the server's "type" codes; this activity sends only CANCEL_ORDER.
	 */
	enum OperationOrder{
		REJECT("1"),CANCEL_ORDER("2"),CANCEL_TRAVEL("3"),ACCEPT("4");
		final String code;
		OperationOrder(String code){
			this.code = code;
		}
		
		String GetCode(){
			return code;
		}
	}
	
}
