/*
 * Shows a screen for setting a listing's schedule over a date range passed in by the caller, along
 * with counts of booked and remaining units. The user marks the units rentable or not, picks how
 * many from a spinner, and enters a price when rentable. confirm() checks these inputs, fills the
 * shared fields and runs CalendarTask, which sends them as a "setPQ" message. When the server
 * returns result "1" with a list, the task hands that list back to the caller as RESULT_OK and
 * closes the screen.
 */
package com.solvivo.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvivo.calendar.CalendarActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.DateListItem;
import com.solvivo.travel.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CalendarSet extends BaseActivity {

	TextView tv_title,tv_date,tv_content,tv_sales;
	RadioButton rb1,rb2;
	EditText et_price;
	Button btn_confirm;
	Spinner spinner;
	/**
	 * All of these are filled before CalendarTask runs and read by its background request. count
	 * is set by the spinner, or by confirm when only one unit remains.
	 */
	String beginDate,endDate,isSales,houseprice,count;
	LinearLayout ll_number,ll_price;
	TextView tv_num;
	/**
	 * orderNum and surplus come from intent extras defaulting to 0. surplus sets the spinner
	 * range.
	 */
	int orderNum,surplus;
	DateListItem dateItem;
	//1表示可用该房源可用于出租   2表示不可房源不可用于出租
	String unlock;
	RadioGroup rg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.calendar_set, LAYOUT_TYPE_HEADER);
		setHeaderBar("设定排期", "确定");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initDatas();
		initViews();
		tv_title.setText("选定房源："+dateItem.housetitle);
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("选定日期："+beginDate);
		// The range form is shown only when an end date exists and differs from the start, so a
		// one-day selection shows just the start date.
		if(!Common.isNullOrEmpty(endDate)&&!beginDate.equals(endDate)){
			sBuilder.append("至"+endDate);
		}
		tv_date.setText(sBuilder.toString());
		if("1".equals(isSales)){
			tv_sales.setVisibility(View.VISIBLE);
		}else{
			tv_sales.setVisibility(View.GONE);
		}
		// The two counts are wrapped in red font tags and rendered as HTML.
		tv_content.setText(Html.fromHtml("已在游天下订出<font color='red'>"+orderNum +"</font>套,剩余<font color='red'>" +surplus+"</font>套可自行设置可租用性"));

		// With exactly one unit left there is nothing to choose, so the count row is hidden and
		// confirm sends "1".
		if(surplus!=1) {
			String[] num = new String[surplus+1];
			for(int i=surplus;i>=0;i--) {
				// Options run in descending order. For example, surplus 3 gives "3","2","1","0",
				// and the selection listener turns position p back into surplus - p, so the sent
				// count matches the label.
				num[surplus-i] = i+"";
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,num);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner .setAdapter(adapter);
		}else{
			ll_number.setVisibility(View.GONE);
		}
		if(dateItem!=null&&!Common.isNullOrEmpty(dateItem.houseprice)) {
			et_price.setText(dateItem.houseprice);
		}
		Analytics.showPageView("游天下-1.5.2-设定排期页");
	}

	private void initDatas() {
		beginDate = getIntent().getStringExtra("beginDate");
		endDate = getIntent().getStringExtra("endDate");
		orderNum = getIntent().getIntExtra("orderNum", 0);
		surplus = getIntent().getIntExtra("surplus", 0);
		dateItem = (DateListItem) getIntent().getSerializableExtra("datelistitem");
		isSales=getIntent().getStringExtra("isSales");
	}
	
	private void confirm()
	{
		// The price row is visible only while the rentable option is checked, so only then is a
		// price required and checked.
		if(ll_price.getVisibility()==View.VISIBLE)
		{
			houseprice = et_price.getText().toString();
			if(Common.isNullOrEmpty(houseprice))
			{
				Common.createCustomToast(mContext, "请输入价格");
				return;
			}
			double price;
			try {
				// Unparseable text becomes 0 and is rejected below. Valid prices are above 0 and
				// at most 100000.
				price = Double.parseDouble(houseprice);
			} catch (NumberFormatException e) {
				price = 0;
			}
			if((houseprice!=null&&price<=0)||price>100000)
			{
				Common.createCustomToast(mContext, "价格要大于0小于10万");
				return;
			}
		}
		else
		{
			// For units marked not rentable, a price of "0" is sent instead of user input.
			houseprice = "0";
		}
		// "1" means rentable and "2" means not rentable, matching the field comment on unlock.
		unlock = rb1.isChecked()?"1":"2";
		// With no end date the request covers a single day, sending the start date as both ends.
		if(Common.isNullOrEmpty(endDate)){
			endDate=beginDate;
		}
		if(surplus==1) {
			count = "1";
		}
		new CalendarTask().execute();
		Analytics.trackEvent("游天下-1.5.2-设定排期页", "点击",
				"确定,1");
		Common.hideSoftKeyBoard(this);
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_sales = (TextView) findViewById(R.id.tv_sales);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		ll_number = (LinearLayout) findViewById(R.id.ll_number);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		tv_num = (TextView) findViewById(R.id.tv_num);
		spinner = (Spinner) findViewById(R.id.spinner);
		et_price = (EditText) findViewById(R.id.et_price);
		rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching to rentable shows the price row and relabels the count as rentable
				// units. Switching away hides the price and relabels the count as unavailable
				// units, changing the count row background to fit.
				if(R.id.rb1==checkedId) {
					ll_price.setVisibility(View.VISIBLE);
					ll_number.setBackgroundResource(R.drawable.a_menu_item_middle_normal);
					Analytics.trackEvent("游天下-1.5.2-设定排期页", "点击",
							"可被租用,1");
					tv_num.setText("可租房间数量");
				}else if(R.id.rb2 == checkedId) {
					ll_price.setVisibility(View.GONE);
					ll_number.setBackgroundResource(R.drawable.a_menu_item_bottom_normal);
					Analytics.trackEvent("游天下-1.5.2-设定排期页", "点击",
							"不可租用,1");
					tv_num.setText("不可租房间数量");
				}
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Converts the position back to the value shown, since the list counts down from
				// surplus.
				count = (surplus-position)+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back view closes the screen; any other clicked view routed here runs the same
		// confirm() as the bottom button.
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		if (mode == 1) {
			finish();
		} else if (mode == 0) {
			confirm();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Any exception during the request is swallowed, leaving a null result that onPostExecute
	 * reports as a network failure.
	 */
	private class CalendarTask extends AsyncTask<String, Void, QueryResult<CzDate>> {
		private boolean isCancel;

		@Override
		protected QueryResult<CzDate> doInBackground(String... params) {
			if (isCancel)
				return null;
			QueryResult<CzDate> result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				// The user id is taken from the logged-in user info held by the application
				// object.
				map.put("userid", TravelApplication.getSelf().getUserInfo().result);
				map.put("houseid",dateItem.houseid);
				map.put("begindate",beginDate);
				map.put("enddate",endDate);
				map.put("unlock",unlock);
				map.put("houseprice",houseprice);
				// 房间数量
				map.put("housecount",count);
				// 提交排期设置，返回日期列表
				map.put("messagename", "setPQ");
				// The submitted settings come back as a list of CzDate entries under the
				// "threedays" key.
				result = HttpApi.getQueryResultByPullXml(map, "threedays", CzDate.class);
				
			} catch (Exception e) {
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							CalendarSet.this.finish();
						}
					});
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(QueryResult<CzDate> result) {
			super.onPostExecute(result);
			// Once cancelled or finishing, the response is ignored and no toast or result is
			// delivered.
			if (!isCancel&& !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					Common.createCustomToast(mContext, result.message);
					// The server message is always shown. Only result "1" with a non-null list
					// returns data, and otherwise the screen stays open.
					if (!"1".equals(result.result)|| result.getList() == null) {
						return;
					}
					Intent intent=new Intent(mContext,CalendarActivity.class);
					intent.putParcelableArrayListExtra("czList",result.getList());
					// The caller receives the updated dates under "czList" together with
					// RESULT_OK.
					CalendarSet.this.setResult(RESULT_OK,intent);
					CalendarSet.this.finish();
				} else {
					Common.createCustomToast(mContext, "网络请求失败");
				}
			}
		}
		@Override
		protected void onCancelled() {
			// Flags the task so doInBackground and onPostExecute skip their work. The loading
			// dialog's cancel listener calls this directly before closing the screen.
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

	}
}
