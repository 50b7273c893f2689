/*
 * Collects a name and ID number, checks that both are non-blank, and then fetches signed request
 * parameters from the server on a background task. Control runs from the button click to
 * InfoListTask, then through HttpApi.getBeanByPullXml to onPostExecute, which passes para, sign
 * and the user id to the presenter. When a result returns through onActivityResult, it is
 * forwarded to CreditApp, the button is disabled and the screen closes after two seconds. initView
 * must run before any click, because onPostExecute relies on the presenter it creates.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.DemoPresenter;
import com.solvivo.travel.DemoPresenterImpl;
import com.solvivo.travel.DemoView;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.ZhimaCredit;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.SystemBarTintManager;

import java.util.HashMap;

public class ZhimaCreditActivity extends BaseActivity implements DemoView{
	private DemoPresenter presenter;//芝麻信用的类
	private String Userid;//用户ID
	private TextView et_credit_name,et_credit_id;//获取用户输入的姓名跟身份证号
	private Button btn_credit_next;//下一步按钮
	private RelativeLayout header_barrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zhimacredit, LAYOUT_TYPE_HEADER);
		initView();
		registListener();
	}
	private void initView() {
		setHeaderBar("芝麻信用");
		// Read from the launching intent and passed unchanged to doCreditRequest, so it is null
		// when the extra is absent.
		Userid=getIntent().getStringExtra("Userid");
		et_credit_name=(TextView) findViewById(R.id.et_credit_name);
		et_credit_id=(TextView) findViewById(R.id.et_credit_id);
		header_barrl=(RelativeLayout) findViewById(R.id.header_bar);
		// The header bar and the status bar tint use the same zhimacredit color so that they
		// match.
		header_barrl.setBackgroundColor(getResources().getColor(R.color.zhimacredit));
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.zhimacredit);
		btn_credit_next=(Button) findViewById(R.id.btn_credit_next);
		// This activity is passed for both arguments; it implements DemoView.
		presenter = new DemoPresenterImpl( this,this);
	}
	private void registListener() {
		btn_credit_next.setOnClickListener(mOnclick);
	}
	View.OnClickListener mOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_credit_next:
				// Both fields are trimmed first, so input made only of spaces counts as empty, and
				// the task starts only when both fields have text.
				if (!(Common.isNullOrEmpty(et_credit_name.getText().toString().trim()))
						&&!Common.isNullOrEmpty(et_credit_id.getText().toString().trim())) {
					new InfoListTask().execute();
				}else{
					// When both fields are empty, only the name message appears, because the name
					// is checked first.
					if(Common.isNullOrEmpty(et_credit_name.getText().toString().trim())){
						Toast.makeText(mContext, "姓名不能为空!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	@Override
	public void toastMessage(final String msg) {
		// Posts to the UI thread so that callers on any thread can use it; empty messages are
		// skipped, and nothing is shown while the activity is finishing.
		if (!isFinishing() && !TextUtils.isEmpty(msg)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {          
		super.onActivityResult(requestCode, resultCode, data);
	    // The result goes to the credit SDK first; the button is then disabled so it cannot be
	    // tapped again during the 2000 ms before finish.
	    CreditApp.onActivityResult(requestCode, resultCode, data);
	    btn_credit_next.setEnabled(false);
	    new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ZhimaCreditActivity.this.finish();
			}
		}, 2000);
	    
	}

	/*************************************
	 * 芝麻信用所需的密级参数方法开始
	 ************************************/
	private final class InfoListTask extends
			AsyncTask<Void, Void, ZhimaCredit> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ZhimaCredit doInBackground(Void... params) {
			// Stays null if the request throws, and onPostExecute reports a null result as a
			// network failure.
			ZhimaCredit credit = null;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The request sends a fixed messagename of "zhimami" along with the trimmed ID number
			// as certno and the trimmed name as name.
			hashMap.put("messagename", "zhimami");
			hashMap.put("certno", ""+et_credit_id.getText().toString().trim());
			hashMap.put("name", ""+et_credit_name.getText().toString().trim());
			try {
				credit = HttpApi.getBeanByPullXml(hashMap, ZhimaCredit.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return credit;
		}

		@Override
		protected void onPostExecute(ZhimaCredit result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			if (result != null) {
				// Returns silently if para or sign is empty, so the presenter is only called when
				// both are present.
				if(!Common.isNullOrEmpty(result.para)&&!Common.isNullOrEmpty(result.sign)){
				}else{
					return;
				}
				presenter.doCreditRequest(result.para,result.sign,Userid);
			}else{
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	}
	/*************************************
	 * 芝麻信用所需的密级参数方法结束
	 ************************************/

}
