/*
 * Shows one policy or help text in a single TextView, chosen by the integer "type" extra. Type 0
 * always fetches the cancellation policy from the server, sending the pid and day counts from the
 * intent. Type 1 shows a cached refund policy and only fetches it when the cache is empty, saving
 * the fetched text back to the cache. Type 2 shows the title and content of a HelpList passed in
 * the intent, with no network call. PolicyTask does the fetch and a retry from the load-error view
 * starts a new one.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HelpList;
import com.solvivo.travel.entity.Punishment;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;

import java.util.HashMap;

public class PolicyActivity extends BaseActivity {
	private int type;
	private HelpList helpList;
	private String content;
	private TextView tv_content;
	private String paymentdaynum,punishmentdaynum,pid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.policy, LAYOUT_TYPE_HEADER_PROGRESS);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		pid = intent.getStringExtra("pid");
		paymentdaynum = intent.getStringExtra("paymentdaynum");
		punishmentdaynum = intent.getStringExtra("punishmentdaynum");
		tv_content = (TextView) findViewById(R.id.tv_content);
		onLoadSuccess();
		// Any type other than 0, 1 or 2 sets no header and no text.
		if (type == 0) {
			setHeaderBar(getString(R.string.cancel_policy));
			new PolicyTask().execute();
		} else if (type == 1) {
			setHeaderBar(getString(R.string.refund_policy));
			// The refund policy is cached under the "content" key of the "refund_policy" store
			// that onPostExecute writes.
			content = new ShareUtils(mContext).getStringForShare("refund_policy", "content");
			if (Common.isNullOrEmpty(content)) {
				new PolicyTask().execute();
			} else {
				tv_content.setText(content);
			}
		}else if(type ==2){
			helpList=(HelpList) intent.getSerializableExtra("helplist");
			setHeaderBar(helpList.title);
			tv_content.setText(helpList.content);
		}
		tv_content.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onClickLoadError() {
		// Retries with the same type, pid and day counts kept in fields.
		new PolicyTask().execute();
		super.onClickLoadError();
	}

	private final class PolicyTask extends AsyncTask<Void, Void, Punishment> {

		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected Punishment doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				if (type == 0) {
					map.put("pid", pid+"");
					map.put("paymentdaynum",paymentdaynum);
					map.put("punishmentdaynum",punishmentdaynum);
					map.put("messagename", "cp");
					return HttpApi.getBeanByPullXml(map, Punishment.class);
				}else if(type==1){
					map.put("v", "1");
					map.put("messagename", "rp");
					map.put("punishmentdaynum",punishmentdaynum);
					return HttpApi.getBeanByPullXml(map, Punishment.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Punishment result) {
			if (result!=null) {
				onLoadSuccess();
				if (type == 0) {
					// For type 0 only a result of "1" carries usable content; otherwise the
					// server's message is shown as a toast.
					if ("1".equals(result.result)) {
						content = result.content;
						tv_content.setText(content);
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else if (type == 1) {
					// Type 1 reads the policy field and does not check the result code.
					content = result.policy;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("content", content);
					new ShareUtils(mContext).setShareForMap("refund_policy", map);
				    tv_content.setText(content);
				}
			}else{
				onLoadError();
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

	}
}
