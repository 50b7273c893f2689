/*
 * Collects the optional details of a listing: the house record arrives in the launching intent,
 * and four rows each open an editor screen that receives that record. On creation it looks up the
 * views and wires the rows to one shared click listener, then starts a background reload of the
 * record from the server. A successful reload replaces the held record, so later editors get the
 * fresh copy. When any editor returns result code 100, the record is reloaded again.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.NotificationUtils;

import java.util.HashMap;

public class ChooseInfoActivity extends BaseActivity{

	
	private LinearLayout ll_live_require;
	
	private LinearLayout ll_other_fee;
	private LinearLayout ll_house_describe;
	private LinearLayout ll_features_lable;
	/**
	 * Replaced in onCreate by the record from the launching intent, so the empty instance created
	 * here does not survive creation.
	 */
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_choose_info, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("选填信息");
		houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
		initView();
		initListener();
		// Runs after initView, because the load's completion path and the click handlers depend on
		// the views and the record set up above.
		refresh();
	}

	private void initListener() {
		ll_live_require.setOnClickListener(listener);
		ll_other_fee.setOnClickListener(listener);
		ll_house_describe.setOnClickListener(listener);
		ll_features_lable.setOnClickListener(listener);
	}

	private void initView() {
		ll_live_require = (LinearLayout) findViewById(R.id.ll_live_require);
		ll_other_fee = (LinearLayout) findViewById(R.id.ll_other_fee);
		ll_house_describe = (LinearLayout) findViewById(R.id.ll_house_describe);
		ll_features_lable = (LinearLayout) findViewById(R.id.ll_features_lable);
	}
	
	public void refresh() {
		new HouseDetailTask().execute();
	}

	/**
	 * Every row launches its editor with the same request code, 301, and passes the currently held
	 * record under the "houseDetailInfo" key.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.ll_live_require:
				intent.setClass(mContext, LiveRequireActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 301);
				break;

			case R.id.ll_other_fee:
				intent.setClass(mContext, TwoHouseOtherActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 301);
				break;

			case R.id.ll_house_describe:
				intent.setClass(mContext, TwoHouseDescribeActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 301);
				break;

			case R.id.ll_features_lable:  //标签
				intent.setClass(mContext, PublishHouseTagActivity.class);
				intent.putExtra("houseDetailInfo", houseDetailInfo);
				startActivityForResult(intent, 301);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any launched editor that returns
		// 100 causes a reload; other results leave the record as it is.
		switch (resultCode) {
		case 100:
			refresh();
			break;

		default:
			break;
		}
	}
	
	private final class HouseDetailTask extends AsyncTask<Void, Void, HouseDetailInfo> {
		private Exception exception;

		@Override
		protected void onPreExecute() {
			onPreLoading();

		}

		@Override
		protected HouseDetailInfo doInBackground(Void... params) {
			// Stays null if the request throws, which tells onPostExecute to report the stored
			// exception instead.
			HouseDetailInfo result = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("messagename", "hdnew");
				// The same user value is sent as both "uid" and "userid".
				param.put("uid", TravelApplication.getSelf().getUserInfo().result);
				param.put("userid", TravelApplication.getSelf().getUserInfo().result);
				// If no record came in the intent, this dereference throws inside the try, so the
				// failure is reported rather than crashing the task.
				param.put("houseid", houseDetailInfo.houseid);
				result = HttpApi.getBeanByPullXml(param, HouseDetailInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return result;

		}

		@Override
		protected void onPostExecute(HouseDetailInfo result) {
			if (isCancelled()) {
				return;
			}
			onLoadSuccess();
			if (result != null) {
				// The server marks success with result "1"; on any other value the server's
				// message is shown and the held record is kept.
				if ("1".equals(result.result)) {
					houseDetailInfo = result;
				} else {
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}
	}
}
