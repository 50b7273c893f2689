/*
 * Shows the cancellation policy for the order passed in the "orderDetail" extra. onCreate binds
 * the views, then starts PolicyTask, which requests the policy by the order's punishment id, day
 * counts and check-in date. On a "1" result the task fills the description and content views. Any
 * other result, or a failed request, shows the error state, and onClickLoadError reruns the task.
 */
package com.solvivo.travel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.Punishment;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

public class CancelPolicyActivity extends BaseActivity
{
	private OrderDetail orderDetail;
	private TextView tv_desc;
	private String desc;
	private TextView tv_content;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.cancel_policy, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("取消政策");
		initData();
		// Views must be bound before the task starts, because onPostExecute writes to them.
		initView();
		new PolicyTask().execute();
	}

	private void initData()
	{
		orderDetail = (OrderDetail)getIntent().getSerializableExtra("orderDetail");
	}

	private void initView()
	{
		tv_desc = (TextView)findViewById(R.id.tv_cancel_policy_desc);
		tv_content = (TextView)findViewById(R.id.tv_cancel_policy_content);
	}
	
	@Override
	protected void onClickLoadError()
	{
		new PolicyTask().execute();
		super.onClickLoadError();
	}
	
	//得到取消政策
	private final class PolicyTask extends AsyncTask<Void, Void, Punishment>{
		@Override
		protected void onPreExecute()
		{
			onPreLoading();
		}
		@Override
		protected Punishment doInBackground(Void... params){
			// Stays null if the request throws, which onPostExecute reports as a network failure.
			Punishment punishment = null;
			try{
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("messagename", "cp");
				map.put("pid", orderDetail.punishment);
				map.put("paymentdaynum", orderDetail.paymentdaynum);
				map.put("punishmentdaynum",orderDetail.punishmentdaynum);
				// Sends only the text before the first space of checkin, so a date-time value is
				// cut down to its date part.
				map.put("checkin",orderDetail.checkin.split(" ")[0]);
				punishment = HttpApi.getBeanByPullXml(map, Punishment.class);
			}catch (Exception e){
				e.printStackTrace();
			}
			return punishment;
		}
		@Override
		protected void onPostExecute(Punishment punishment)
		{
			Common.cancelLoading();
			if(punishment != null){
				// Only result "1" fills the views; other codes show the error state with the
				// server message.
				if ("1".equals(punishment.result)) {
					onLoadSuccess();
					desc = punishment.desc;
					content = punishment.content;
					//将换行符换成两个换行符
					content = content.replaceAll("\n", "\n\n");
					tv_desc.setText(desc);
					tv_content.setText(content);
				}else {
					onLoadError();
					Common.createCustomToast(mContext, punishment.message);
				}
			}else{
				onLoadError();
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	}
	
}
