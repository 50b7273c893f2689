/*
 * Lets the user edit a house listing's title and description and post them to the server. onCreate
 * fills the two fields from a HouseDetailInfo passed in the intent. The header back button and the
 * hardware back key both compare the fields with that object, then either finish or ask for
 * confirmation. The save button runs Check, which validates both fields before starting SaveTask;
 * a server result of "1" finishes the activity with result code 100.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.Common;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 房源标题和描述
 */
public class TwoHouseTitleActivity extends BaseActivity {
	
	/**
	 * Starts as an empty object so the back checks and SaveTask have something to read when the
	 * intent carries no house; it is replaced by the intent's copy when one is present.
	 */
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
	private EditText et_title;
	private EditText et_content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_two_house_title, LAYOUT_TYPE_HEADER);
		setHeaderBar("房源标题和描述", "保存");
		initView();
		// The fields are only pre-filled when a house was passed; otherwise they keep whatever the
		// layout gives them.
		if(getIntent()!=null&&getIntent().getSerializableExtra("houseDetailInfo")!=null){
			houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
			data();
		}
	}
	private void data() {
		if(!TextUtils.isEmpty(houseDetailInfo.txtHouseTitle)){
			et_title.setText(houseDetailInfo.txtHouseTitle);
		}
		if(!TextUtils.isEmpty(houseDetailInfo.txtRoomdescription)){
			et_content.setText(houseDetailInfo.txtRoomdescription);
		}
	}

	private void initView() {
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			
			// Leaves without asking only when the stored title is non-empty, both fields are
			// non-empty and both equal the stored values. For example, an unchanged title with an
			// edited description, or a house that had no title, shows the confirmation dialog.
			if(!TextUtils.isEmpty(houseDetailInfo.txtHouseTitle)){
				if(!TextUtils.isEmpty(et_title.getText())&&!TextUtils.isEmpty(et_content.getText())){
				if(houseDetailInfo.txtHouseTitle.equals(et_title.getText().toString())&&
						et_content.getText().toString().equals(houseDetailInfo.txtRoomdescription)){
					finish();
				}else {
					Dialog();
				}
			}else {
				Dialog();
			}
		}else {
			Dialog();
		}
			
			
			break;
		case R.id.btn_right1:
			Check();
			break;

		default:
			break;
		}

	}
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the first event of a held key is handled, so auto-repeats of back do not open
	        // more dialogs.
	        if (event.getRepeatCount() == 0) {
	            switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
	            	if(!TextUtils.isEmpty(houseDetailInfo.txtHouseTitle)){
	    				if(!TextUtils.isEmpty(et_title.getText())&&!TextUtils.isEmpty(et_content.getText())){
	    				if(houseDetailInfo.txtHouseTitle.equals(et_title.getText().toString())&&
	    						et_content.getText().toString().equals(houseDetailInfo.txtRoomdescription)){
	    					finish();
	    				}else {
	    					Dialog();
	    				}
	    			}else {
	    				Dialog();
	    			}
	    		}else {
	    			Dialog();
	    		}	               
	                break;
	            default:

	            }
	        }

	        // Back is always reported as consumed, so the system never closes the activity on its
	        // own; leaving goes through finish() above or the dialog.
	        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	    }
	
	private void Dialog() {
		final float scale = getResources().getDisplayMetrics().density;
		int width = this.getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
		final Dialog dialog = new Dialog(mContext,
				R.style.Theme_Light_Dialog);
		LayoutInflater inflater = LayoutInflater.from(mApp);
		View dialog_view = inflater.inflate(
				R.layout.delete_house_dialog, null);
		
		TextView tv_delete_text = (TextView) dialog_view
				.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) dialog_view
				.findViewById(R.id.tv_delete_yes);
		TextView tv_delete_no = (TextView) dialog_view
				.findViewById(R.id.tv_delete_no);
		// 设置dialog宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The dialog is the screen width minus 30dp, for example 1080px at density 3 gives 1080 -
		// 90 = 990px.
		params.width = (int) (width - 30.0F * scale);
		
		dialog.setContentView(dialog_view, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		
		// The wording distinguishes an incomplete form from a complete but unsaved one.
		if(TextUtils.isEmpty(et_title.getText())||TextUtils.isEmpty(et_content.getText())){
			tv_delete_text.setText("您填写的信息不完整，确定要返回吗？");
		}else {
			tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
		}
		
		
		
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TwoHouseTitleActivity.this.finish();
				// The slide-out animation is applied right after finish() so it replaces the
				// default exit transition.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				dialog.dismiss();
			}
		});
		
		tv_delete_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		
	}
	private void Check() {
		if(TextUtils.isEmpty(et_title.getText().toString())){
			Toast.makeText(getApplicationContext(), "请输入6-17个字", Toast.LENGTH_SHORT).show();
		}else if(et_title.getText().toString().replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length()!=0){
			Toast.makeText(getApplicationContext(), "不可以包含特殊字符", Toast.LENGTH_SHORT).show();
		}else if((et_title.getText().toString().length()<6||et_title.getText().toString().length()>17)){
			Toast.makeText(getApplicationContext(), "请输入6-17个字", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(et_content.getText().toString())){
			Toast.makeText(getApplicationContext(), "请输入房源描述", Toast.LENGTH_SHORT).show();
		}else {
			// The task is only started once all four checks pass, so the server never gets an
			// empty title or description.
			new SaveTask().execute();
		}
	}
	
	
	/**
	 * 保存修改和更新
	 */
	
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Set when the loading dialog is cancelled; doInBackground reads it only before building
		 * the request, and onPostExecute drops any later result.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the loading dialog closes it and marks the task cancelled
							// through onCancelled below.
							Common.cancelLoading();
							onCancelled();
						}
					});

		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			if (isCancel) {
				return null;
			} else {
				String iPhonePostUrl;
				HashMap<String, String> map;
				try {
					HashMap<String, String> publicValues = new HashMap<String, String>();
					publicValues.put("messagename", "housenew");
					publicValues.put("iphone", "phone");
					iPhonePostUrl = NetConstant.URL_HEAD + new NetManager().buildUrl(publicValues);

					map = new HashMap<String, String>();
					map.put("houseid", houseDetailInfo.houseid);
					// Any exception while building the URL or parameters, such as missing user
					// info, ends the task with a null result.
					map.put("userid", mApp.getUserInfo().result);
					map.put("txtHouseTitle", et_title.getText().toString());
					map.put("txtRoomdescription", et_content.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				try {
					InputStream inputStream = new NetManager().createPostRequest(iPhonePostUrl, map);
					// A failed request or parse also yields null, which onPostExecute shows as a
					// network failure.
					return XmlParserManager.getBean(inputStream, ResultMessage.class);
				} catch (Exception e) {
					// request failures are reported as a null result
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A cancelled task or a closing activity gets no toast and no result.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// The server signals success with result "1"; any other value shows the server's
				// own message and keeps the form open.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "保存成功");
					// Result code 100 tells the caller the title and description were saved.
					setResult(100);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Calls cancel(true) so a running doInBackground may be interrupted, besides raising
			// the flag.
			cancel(true);
			isCancel = true;
		}

	}

}
