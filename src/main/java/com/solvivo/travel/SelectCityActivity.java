/*
 * Lets the user pick a city in one of three ways: by tapping a row in a fixed list of popular
 * cities, by typing a name that must exactly match the built-in city list, or by accepting the
 * city found by a background location task. The location row's text works as shared state: it
 * holds the "locating" string while the task runs, the error string when it fails, and otherwise
 * the detected city name. Every successful choice goes through saveCityName and is then returned
 * to the calling activity under the extra "reuslt" with RESULT_OK.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.util.common.Common;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.location.LocationAsyncTask;
import com.solvivo.util.location.LocationInfo;
import com.umeng.analytics.MobclickAgent;

public class SelectCityActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView lv_hotcities;// 热门城市列表
	private LayoutInflater mInflater;
	private Button btn_input_city;// 手动输入
	private Button btn_back;// 返回
	private AutoCompleteTextView autocomplete_city;// 手动输入

	private TextView tv_location;// 定位的城市
	private View rl_lc;// 定位布局

	private View blue_layout;
	
	private String cityname;
	
	/**
	 * Typed input is accepted only if it equals one of these names exactly after trimming, and
	 * these names also feed the autocomplete suggestions.
	 */
	private String[] cities = { "阿拉善盟", "包头", "保定", "北京", "滨州", "沧州", "长春",
			"长沙", "常州", "巢湖", "成都", "重庆", "池州", "达州", "大理", "大连", "大兴安岭",
			"东莞", "佛山", "福州", "抚顺", "广州", "贵阳", "桂林", "哈尔滨", "海口", "邯郸", "杭州",
			"合肥", "菏泽", "衡水", "呼和浩特", "淮安", "惠州", "济南", "佳木斯", "金华", "喀什", "昆明",
			"兰州", "拉萨", "丽江", "临汾", "六安", "柳州", "南昌", "南京", "南宁", "宁波", "秦皇岛",
			"青岛", "泉州", "日照", "三亚", "上海", "沈阳", "深圳", "石河子", "石家庄", "苏州", "太原",
			"台州", "唐山", "天津", "潍坊", "威海", "无锡", "武汉", "乌鲁木齐", "厦门", "西安", "香港",
			"西宁", "西双版纳", "徐州", "扬州", "烟台", "玉林", "肇庆", "郑州", "镇江", "中山", "舟山",
			"珠海", "株洲", };
	
	/**
	 * The rows of the popular-city list, in display order; onItemClick indexes this array directly
	 * by row position.
	 */
	private String[] hotcities = {"北京","天津","秦皇岛","大连","上海","南京","苏州","杭州","厦门","青岛","武汉","长沙",
			"广州","深圳","三亚","重庆","成都","丽江","西安"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		
		blue_layout=findViewById(R.id.blue_layout);
		lv_hotcities = (ListView) findViewById(R.id.lv_hotcities);
		mInflater = LayoutInflater.from(this);
		btn_input_city = (Button) findViewById(R.id.btn_input_city);
		btn_input_city.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		autocomplete_city = (AutoCompleteTextView) findViewById(R.id.autocomplete_city);

		rl_lc = findViewById(R.id.rl_lc);
		rl_lc.setOnClickListener(this);
		tv_location = (TextView) findViewById(R.id.tv_location);

		lv_hotcities.setAdapter(new HotCitiesAdpater());

		// 开始定位
		if (tv_location.getText().equals(getResources().getText(R.string.location))) {
			new LocationAsyncTask(iLocationListener, this).execute(null);
		}

		ArrayAdapter<String> sd = new ArrayAdapter<String>(this,
				R.layout.city_edittext_item, cities);
		// A threshold of 1 shows suggestions after the first typed character.
		autocomplete_city.setThreshold(1);
		autocomplete_city.setAdapter(sd);
		
		lv_hotcities.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回按钮
			finish();
			break;
		case R.id.btn_input_city:// 搜索匹配城市
			// Empty or whitespace-only input shows an error toast and shakes the input area
			// without leaving the screen.
			if (autocomplete_city.getText().toString() == null
					|| "".equals(autocomplete_city.getText().toString().trim())) {
				Toast.makeText(this, R.string.city_error, Toast.LENGTH_SHORT).show();
				Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
				blue_layout.startAnimation(shakeAnim);
				return;
			}
			Common.hideSoftKeyBoard(this);
			cityname = autocomplete_city.getText().toString().trim();
			boolean flag = true;
			// The comparison is exact, so "北京 " is trimmed to "北京" and matches, but a partial name
			// such as "北" does not. The loop stops at the first match after returning the result.
			for (String city : cities) {
				if (city.equals(cityname)) {
					flag = false;
					saveCityName(cityname);
					Intent i = new Intent();
					i.putExtra("reuslt", cityname);
					setResult(RESULT_OK, i);
					finish();
					break;
				}
			}
			// flag stays true only when no city matched, and then the user gets a different error
			// message plus the same shake.
			if (flag) {
				Toast.makeText(this, R.string.city_error1, Toast.LENGTH_SHORT).show();
				Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
				blue_layout.startAnimation(shakeAnim);
			}
			break;
		case R.id.rl_lc:// 定位
			// Tapping the row after a failed lookup retries. Tapping it while the label still
			// reads "locating" does nothing. Any other label text is taken as the detected city
			// and returned.
			if (tv_location.getText().equals(getResources().getText(R.string.location_error))) { // 如果定位失败
				new LocationAsyncTask(iLocationListener, this).execute(null);
			} else if (!tv_location.getText().equals(getResources().getText(R.string.location))) {
				cityname = tv_location.getText().toString();
				saveCityName(cityname);
				Intent i = new Intent();
				i.putExtra("reuslt", cityname);
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	private LocationAsyncTask.ILocationListener iLocationListener = new LocationAsyncTask.ILocationListener() {

		@Override
		public void onLocationEnd(LocationInfo mLocationInfo) {
			// A null result or an empty city name both show the error text, and that text lets a
			// tap on the row retry.
			if (mLocationInfo == null) {
				tv_location.setText(getResources().getText(R.string.location_error));
				return;
			}
			if (mLocationInfo.getCity() == null || "".equals(mLocationInfo.getCity())) {
				tv_location.setText(getResources().getText(R.string.location_error));
				return;
			}
			// 去掉城市名末尾的“市”
			int end = mLocationInfo.getCity().indexOf("市");
			if (end == -1) {
				tv_location.setText(mLocationInfo.getCity());
			}
			else {
				tv_location.setText(mLocationInfo.getCity().substring(0, end));
			}
		}

		@Override
		public void onLocationBegin() {
			// Resets the label to the "locating" text, which marks the lookup as still running for
			// onClick.
			if (tv_location != null) {
				tv_location.setText(getResources().getText(R.string.location));
			}
		}

	};

	private final class HotCitiesAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return hotcities.length;
		}

		@Override
		public Object getItem(int position) {
			// Positions below 0 return the first city and positions past the end return the last
			// city, so this never indexes outside the array.
			if (position <= 0) {
				return hotcities[0];
			} else if (position >= hotcities.length - 1) {
				return hotcities[hotcities.length - 1];
			} else {
				return hotcities[position];
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view's tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hot_cityies_item, null);
				holder = new ViewHolder();
				holder.view = convertView.findViewById(R.id.rl_dynamic);
				holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 gets the top background, the last row gets the bottom one, and all others get
			// the middle one. In a one-row list, that row would take the top style.
			if (position == 0) {
				holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_top));
			} else if (position >= getCount() - 1) {
				holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_bottom));
			} else {
				holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_middle));
			}
			holder.tv_text.setText(hotcities[position]);
			return convertView;
		}

		class ViewHolder {
			View view;
			TextView tv_text;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		cityname = hotcities[position];
		saveCityName(cityname);
		Intent i = new Intent();
		i.putExtra("reuslt", cityname);
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * Stores the choice in two places: the static NetManager.city field, and the "city" key of the
	 * private "cityname" preferences file. commit writes synchronously, before the activity
	 * finishes.
	 */
	private void saveCityName(String cityname) {
		NetManager.city = cityname;
		SharedPreferences.Editor editor = this.getSharedPreferences("cityname", Context.MODE_PRIVATE).edit();
		editor.putString("city", cityname);
		editor.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent. It is paired with the onResume call below so
		// each screen visit is counted.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
