/*
 * Collects a house search filter from a city, a keyword tag and a check-in/check-out date range,
 * then starts HouseSearchActivity with that filter. Each field is picked on its own screen,
 * launched with request codes 100 (city), 101 (calendar) and 102 (keyword), and the result comes
 * back through onActivityResult. On create, a background request for the default city and the
 * location listener can both write mSift.city, so whichever finishes last sets the city shown.
 * Dates are copied into the filter only when search is pressed.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.calendar.extend.ExtendedCalendarActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.KeyWord;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.location.LocationInfo;
import com.solvivo.travel.location.MapbarLocationManager;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SearchActivity extends BaseActivity {
	private Button btn_right1;
	private TextView tv_back;
	private TextView search_city;
	private TextView check_in_time;
	private TextView check_out_time;
	private TextView tv_daynum;
	private TextView tv_site;
	private TextView tv_position;
	private RelativeLayout rl_calendar;
	private Button bt_search;
	private TextView tv_intime;
	private TextView tv_outtime;
	private Date intime;
	private Date outtime;
	private String dateNum;
	/**
	 * The filter passed to and from the picker screens; the keyword and city results replace this
	 * object rather than editing it.
	 */
	private Sift mSift=new Sift();
	private String hotCity;//默认城市
	private MapbarLocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initData();
		registListener();
		new DefaultCityTask().execute();
		locationManager = mApp.getLocationManager();
		locationManager.setSolvivoLocationListener(new MapbarLocationManager.SolvivoLocationListener() {

			@Override
			public void locationSuccess(LocationInfo locationInfo) {
				String city = locationInfo.getCity();
				// A tag belongs to one city, so moving to a different city drops it and restores
				// the hint text.
				if(!city.equals(mSift.city)){
					mSift.tag=null;
					tv_site.setText("城市/景点/商圈等");
				}
				mSift.city=city;
				search_city.setText(mSift.city);
				Common.createCustomToast(mContext, "定位成功");
			}

			@Override
			public void locationError() {
				Common.createCustomToast(mContext, "定位失败");
			}
		});
	}

	private void initData() {
		intime = new Date();
		// The Date constructor rolls over out-of-range days, so the last day of a month plus one
		// becomes the first of the next month; this gives midnight tomorrow, one night after
		// today.
		outtime = new Date(intime.getYear(), intime.getMonth(),
				intime.getDate() + 1);
		dateNum = "1";
		tv_intime.setText(formatTime(intime) + "  入住");
		tv_outtime.setText(formatTime(outtime) + "  退房");
		// Must run after intime, outtime and dateNum are set, since it formats all three.
		setTimes();
	}

	private void initView() {
		tintManager = new SystemBarTintManager(this);
		// Grows the header by the status bar inset so its content clears the tinted status bar,
		// e.g. a 48px header with a 24px inset becomes 72px.
		int top = tintManager.getConfig().getPixelInsetTop(false);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) findViewById(R.id.header_bar).getLayoutParams();
		lp.height=lp.height+top;
		findViewById(R.id.header_bar).setLayoutParams(lp);

		tv_back = (TextView) findViewById(R.id.tv_back);
		// Hidden because this screen lives in a tab; the back key switches tabs instead (see
		// onBackPressed).
		tv_back.setVisibility(View.INVISIBLE);
		btn_right1 = (Button) findViewById(R.id.btn_right1);
		search_city = (TextView) findViewById(R.id.search_city);
		check_in_time = (TextView) findViewById(R.id.check_in_time);
		check_out_time = (TextView) findViewById(R.id.check_out_time);
		tv_daynum = (TextView) findViewById(R.id.tv_daynum);
		tv_site = (TextView) findViewById(R.id.tv_site);
		tv_position=(TextView) findViewById(R.id.tv_position);
		rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
		bt_search = (Button) findViewById(R.id.bt_search);
		tv_intime = (TextView) findViewById(R.id.tv_intime);
		tv_outtime = (TextView) findViewById(R.id.tv_outtime);
	}

	private void registListener() {
		tv_back.setOnClickListener(this);
		btn_right1.setOnClickListener(this);
		search_city.setOnClickListener(this);
		check_in_time.setOnClickListener(this);
		check_out_time.setOnClickListener(this);
		tv_site.setOnClickListener(this);
		tv_position.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		rl_calendar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right1:
			Sift sift = new Sift();
			// The nearby search builds a fresh Sift and leaves mSift untouched; it uses the
			// located city when one is known, otherwise UtilsVar.CITY.
			sift.type = "2";
			sift.sort = "7";
			sift.distance = "3.0";
			sift.city = Common.isNullOrEmpty(UtilsVar.LOCATION_CITY)?UtilsVar.CITY:UtilsVar.LOCATION_CITY;
			startActivityForAnima(new Intent(this, HouseSearchActivity.class)
					.putExtra("SIFT", sift).putExtra("from", "near"));// 将sift对象传递过去
			break;
		case R.id.tv_position:
			locationManager.startLocation();
			break;
		case R.id.search_city:
			startActivityForResultAndAnima(new Intent(mContext,
					SearchCityActivity.class).putExtra("from", "search"), 100);
			break;
		case R.id.rl_calendar:
			startActivityForResultAndAnima(new Intent(mContext,
					ExtendedCalendarActivity.class)
					.putExtra("checkin", intime).putExtra("checkout", outtime),
					101);
			break;
		case R.id.tv_site:
			startActivityForResultAndAnima(new Intent(mContext,
					SearchKeywordActivity.class).putExtra("from", "search").putExtra("SIFT", mSift), 102);
			break;
		case R.id.bt_search:
			mSift.type = "1";
			// Dates enter the filter only here, as zero-padded yyyy-MM-dd strings.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			mSift.inTime = sdf.format(intime);
			mSift.outTime = sdf.format(outtime);
			startActivityForAnima(new Intent(mContext, HouseSearchActivity.class)
					.putExtra("SIFT", mSift));
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void onBackPressed() {
	    // 点击返回键，切换至首页标签
	    ((TravelMainTabActivity) getParent()).switchHomeTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 102 && resultCode == RESULT_OK) {
			// The keyword screen received mSift and returns the whole filter, so it replaces
			// mSift, not just the tag.
			mSift = (Sift) data.getSerializableExtra("SIFT");
			tv_site.setText(mSift.tag);
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			intime = (Date) data.getSerializableExtra("checkin");
			outtime = (Date) data.getSerializableExtra("checkout");
			// dayCount arrives as a string and is shown as is in the "共N天" label.
			dateNum = data.getStringExtra("dayCount");
			tv_intime.setText(formatTime(intime) + "  入住");
			tv_outtime.setText(formatTime(outtime) + "  退房");
			setTimes();
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			Sift sift = (Sift) data.getSerializableExtra("SIFT");
			// A different city keeps the returned filter as is and resets the hint; the same city
			// carries over the current tag, path and displaypath so the chosen keyword survives.
			if(!sift.city.equals(mSift.city)){
				tv_site.setText("城市/景点/商圈等");
			}else{
				sift.tag=mSift.tag;
				sift.path=mSift.path;
				sift.displaypath=mSift.displaypath;
			}
			mSift=sift;
			search_city.setText(mSift.city);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTimes() {
		// No zero padding, so March 7 shows as "3月7日".
		SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
		check_in_time.setText(sdf.format(intime));
		check_out_time.setText(sdf.format(outtime));
		tv_daynum.setText("共" + dateNum + "天");
	}

	/**
	 * Returns "今天", "明天" or "后天" when time falls on today, today + 1 or today + 2, compared by
	 * year, month and day only; any other day gets its Chinese weekday name from the "E" pattern.
	 * setDate rolls over month ends, so the checks hold across month boundaries.
	 */
	private String formatTime(Date time) {
		Date today = new Date();
		Date tomorrow = (Date) today.clone();
		tomorrow.setDate(tomorrow.getDate() + 1);
		Date dftomorrow = (Date) tomorrow.clone();
		dftomorrow.setDate(dftomorrow.getDate() + 1);
		SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.CHINA);
		String timeStr = sdf.format(time);
		if (today.getYear() == time.getYear()
				&& today.getMonth() == time.getMonth()
				&& today.getDate() == time.getDate()) {
			timeStr = "今天";
		} else if (tomorrow.getYear() == time.getYear()
				&& tomorrow.getMonth() == time.getMonth()
				&& tomorrow.getDate() == time.getDate()) {
			timeStr = "明天";
		} else if (dftomorrow.getYear() == time.getYear()
				&& dftomorrow.getMonth() == time.getMonth()
				&& dftomorrow.getDate() == time.getDate()) {
			timeStr = "后天";
		}
		return timeStr;
	}
	
	private class DefaultCityTask extends AsyncTask<Void, Void, KeyWord>{
		@Override
		protected KeyWord doInBackground(Void... params) {
			// The server picks the operation from the messagename parameter.
			HashMap<String, String> param=new HashMap<String,String>();
			param.put("messagename", "hotcitybydefault");
			KeyWord result=null;
			try {
				result=HttpApi.getBeanByPullXml(param,KeyWord.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(KeyWord result) {
			ShareUtils shareUtils=new ShareUtils(mContext);
			// A fetched city is cached in shared preferences; on failure the cached value is used,
			// and if that is also empty, "北京" is used.
			if(result!=null){
				hotCity = result.name;
				shareUtils.setStringForShare("hotCity", "hotCity", hotCity);
			}else {
				hotCity = shareUtils.getStringForShare("hotCity", "hotCity");
			}
			if (Common.isNullOrEmpty(hotCity)) {//兼容接口异常情况，赋值给一个默认城市，防止访问的接口异常。
				hotCity = "北京";
			}
			mSift.city = hotCity;
			search_city.setText(mSift.city);
			super.onPostExecute(result);
		}
		
	}

}
