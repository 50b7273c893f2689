/*
 * Shows the user's current location and a list of nearby attractions, and opens HouseTabActivity
 * with a search filter built from either the location or a chosen attraction. onCreate builds a
 * header view, attaches it and the adapter to the ListView, and starts a location request whose
 * callbacks arrive in mapbarListener. A successful fix stores locationInfo, shows it, and runs
 * AttractionsAsyncTask for that city; the task's result replaces list and refreshes the adapter.
 * The header clicks read locationInfo and the tonight, checkIn and checkOut fields through
 * goTonight, while item clicks read list, so these fields are the state shared between the
 * callbacks and the click handlers.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.HouseTabActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.util.entity.Attractions;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.location.LocationInfo;
import com.solvivo.travel.location.MapbarLocationManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NearbyActivity extends Activity implements View.OnClickListener {
	private View add_header;
	private LayoutInflater mInflater;
	private TextView tv_attractions;
	private ListView lv_attractions;
	private List<Attractions> list;
	private AttractionsAdapter adapter;
	/**
	 * Read only in goTonight, where it decides whether the Sift carries check-in and check-out
	 * dates.
	 */
	private boolean tonight = false;
	/**
	 * Both dates are "yyyy-MM-dd" strings written only by the quick-search click, just before
	 * goTonight reads them.
	 */
	private String checkIn;
	private String checkOut;

	private TextView tv_near_currentloc;
	private Button btn_near_refresh;
	private View rl_attractions;
	private View rl_quik_search;
	private View ll_red_header;
	// 定位相关变量
	private MapbarLocationManager locationManager;
	private LocationInfo locationInfo;

	/**
	 * True while a location request started by the refresh button is pending; both location
	 * callbacks reset it, and the first request in onCreate never sets it.
	 */
	private boolean state = false;
	private View rl_na;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby);
		Analytics.showPageView("游天下-1.4.0-附近");
		mInflater = LayoutInflater.from(this);
		btn_near_refresh = (Button) findViewById(R.id.btn_near_refresh);
		// Inflated without a parent and added as a ListView header, so it occupies ListView
		// position 0 and every attraction row sits one position later.
		add_header = mInflater.inflate(R.layout.add_header, null);
		add_header.setSelected(false);
		add_header.setClickable(false);
		add_header.setFocusable(false);
		rl_attractions = add_header.findViewById(R.id.rl_attractions);
		rl_quik_search = add_header.findViewById(R.id.rl_quik_search);
		tv_attractions = (TextView) add_header.findViewById(R.id.tv_attractions);
		tv_near_currentloc = (TextView) add_header.findViewById(R.id.tv_near_currentloc);

		rl_quik_search.setOnClickListener(this);
		
		rl_na = add_header.findViewById(R.id.rl_na);
		rl_na.setOnClickListener(this);

		lv_attractions = (ListView) findViewById(R.id.lv_attractions);
		// The header is added before setAdapter, which older ListView versions require.
		lv_attractions.addHeaderView(add_header);
		adapter = new AttractionsAdapter();
		lv_attractions.setAdapter(adapter);
		lv_attractions.setVisibility(View.VISIBLE);
		lv_attractions.setOnItemClickListener(new ListItemListener());

		btn_near_refresh.setOnClickListener(this);
		tv_near_currentloc.setText("正在定位中...");

		// 开启Mapbar定位
		TravelApplication mApp = TravelApplication.getSelf();
		locationManager = mApp.getLocationManager();
		locationManager.startLocation();
		locationManager.setSolvivoLocationListener(mapbarListener);
		ll_red_header = add_header.findViewById(R.id.ll_red_header);
		ll_red_header.setOnClickListener(returnClick);
		rl_attractions.setOnClickListener(returnClick);
	}

	@Override
	public void onBackPressed() {
		// getParent() is the activity hosting this one, so the exit dialog is shown on the host.
		Common.showExitDialog(getParent());
	}

	View.OnClickListener returnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.showPageView("游天下-1.4.0-附近");
		// 友盟
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_quik_search:
			Analytics.trackEvent("游天下-1.4.0-附近", "点击", "紧急入住，1");
			tonight = true;
			// The format uses the device's default time zone, so both dates are local calendar
			// days.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			checkIn = sdf.format(new Date());
			// Check-out is exactly 24 hours (86400000 ms) ahead, which always falls on the next
			// local date, for example a click late at night still gives tomorrow.
			checkOut = sdf.format(new Date(System.currentTimeMillis() + 86400000));
			goTonight();
			break;
		case R.id.rl_na:
			tonight = false;
			goTonight();
			break;
		case R.id.btn_near_refresh:
			Analytics.trackEvent("游天下-1.4.0-附近", "点击", "附近房源，1");
			// 定位进行中时不重复发起定位
			if (!state) {
				state = true;
				// Clearing the old fix makes goTonight show its toast until a new locationSuccess
				// arrives.
				locationInfo = null;
				tv_near_currentloc.setText("正在定位中...");
				locationManager.startLocation();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Falls back to a plain HouseTabActivity intent when none is given, stores the Sift under
	 * "SIFT", and launches through the hosting activity.
	 */
	private void startActivity(Sift sift, Intent intent) {
		if (null == intent) {
			intent = new Intent(this, HouseTabActivity.class);
		}
		intent.putExtra("SIFT", sift);
		ActivityAnimaUtils.startActivity(intent, getParent());
	}

	// 紧急入住
	private void goTonight() {
		// locationInfo is null before the first successful fix and after a refresh until the next
		// success, because locationError does not set it.
		if (null == locationInfo) {
			Toast.makeText(NearbyActivity.this, "需要当前位置才能进行该操作", Toast.LENGTH_SHORT).show();
		} else {
			Sift sift = new Sift();
			sift.type = "2";
			// The point is "latitude,longitude", latitude first.
			sift.point = locationInfo.getLatitude() + "," + locationInfo.getLongitude();
			if (locationInfo.getCity() != null) {
				// Cuts the city name at the first "市"; if it is the third character, substring(0,
				// 2) keeps only the first two, and a name without it is used whole.
				int end = locationInfo.getCity().indexOf("市");
				String cityname;
				if (end == -1)
					cityname = locationInfo.getCity();
				else
					cityname = locationInfo.getCity().substring(0, end);
				sift.tag = cityname;
			}

			// tonight is set only by the quick-search click and cleared by the rl_na click and
			// every location callback, so rl_na sends no check-in dates.
			if (tonight) {
				sift.inTime = checkIn;
				sift.outTime = checkOut;
			}
			Intent intent = new Intent(this, HouseTabActivity.class);
			intent.putExtra("isnear", "near");
			startActivity(sift, intent);
		}
	}

	private final class AttractionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The header is not counted here; ListView accounts for it separately.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Clamps the position into the list's index range; with three items, position 5
			// returns index 2 and position -1 returns index 0.
			if (position <= 0) {
				return list.get(0);
			} else if (position >= list.size() - 1) {
				return list.get(list.size() - 1);
			} else {
				return list.get(position);
			}
		}
		

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// getView returns null when list is null, but getCount is 0 then, so ListView does not
			// ask for rows.
			if (list != null) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.a_dynamic_menu_item, null);
					holder = new ViewHolder();
					holder.view = convertView.findViewById(R.id.rl_dynamic);
					holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// A single row gets the bottom background; with several rows, every row before the
				// last gets the middle one. With three rows, positions 0 and 1 are middle and 2 is
				// bottom.
				if (position == 0 && getCount() == 1) {
					holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_bottom));
				} else if (position == 0 && getCount() > 1) {
					holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_middle));
				} else if (position >= getCount() - 1) {
					holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_bottom));
				} else {
					holder.view.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.a_menu_item_middle));
				}

				final Attractions attractions = list.get(position);
				holder.tv_text.setText(attractions.addressname);
				view = convertView;
			}
			return view;
		}

		class ViewHolder {
			View view;
			TextView tv_text;
		}
	}

	/**
	 * Fetches attractions for the request map passed to execute and hands the parsed result back
	 * on the UI thread.
	 */
	private final class AttractionsAsyncTask extends AsyncTask<HashMap<String, String>, Void, QueryResult<Attractions>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected QueryResult<Attractions> doInBackground(HashMap<String, String>... params) {
			QueryResult<Attractions> mQueryResult = null;
			try {
				if (params[0] != null) {
					// Adds the message name to the caller's map before the request, so the same
					// map object is changed.
					params[0].put("messagename", "jingdian");
					mQueryResult = HttpApi.getQueryResultByPullXml(params[0], "address", Attractions.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mQueryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Attractions> result) {
			super.onPostExecute(result);
			// The list is replaced only when result is "1" and the list is non-empty; otherwise
			// the previous rows stay.
			if (null != result && "1".equals(result.result) && result.getList().size() > 0) {
				list = result.getList();
				// A missing or "0" count changes only the header text and background; the new list
				// is still shown.
				if (Common.isNullOrEmpty(result.count) || "0".equals(result.count)) {
					tv_attractions.setText("暂无热门景点房源");
					rl_attractions.setBackgroundResource(R.drawable.a_menu_item_round_normal);

				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	private final class ListItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Analytics.trackEvent("游天下-1.4.0-附近", "点击", "热门景点，1");
			// Header clicks return early; for a row click the ListView position is lowered by one
			// to skip the header, so ListView position 3 reads list index 2.
			if (!view.equals(add_header)) {
				if (position > 0) {
					position--;
				}
			} else if (view.equals(add_header)) {
				return;
			}

			Attractions attractions = list.get(position);
			if (null != attractions) {
				Intent intent = new Intent(NearbyActivity.this, HouseTabActivity.class);
				Sift sift = new Sift();
				sift.type = "2";
				// Unlike goTonight, this filter uses the attraction's coordinates and path and
				// passes its name as the "keyword" extra.
				sift.point = attractions.lat + "," + attractions.lng;
				sift.path = attractions.addresspath;
				intent.putExtra("SIFT", sift);
				intent.putExtra("isnear", "near");
				intent.putExtra("keyword", attractions.addressname);
				ActivityAnimaUtils.startActivity(intent, getParent());
			}
		}
	}

	/**
	 * 定位成功后显示当前位置，并按所在城市查询热门景点；定位失败时提示刷新。
	 */

	MapbarLocationManager.SolvivoLocationListener mapbarListener = new MapbarLocationManager.SolvivoLocationListener() {
		@Override
		public void locationSuccess(LocationInfo mLocationInfo) {
			// The fix is kept for later header clicks, and its city becomes the "city" parameter
			// of the attractions query.
			locationInfo = mLocationInfo;
			tv_near_currentloc.setText("当前位置:" + locationInfo.getCity() + locationInfo.getLocationDesc());
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("city", locationInfo.getCity());
			new AttractionsAsyncTask().execute(params);
			state = false;
			// 是否是紧急入住据此作出判断
			tonight = false;
		}

		@Override
		public void locationError() {
			// The previous locationInfo is kept here, so it is null only if a refresh cleared it
			// or no fix has succeeded yet.
			tv_near_currentloc.setText("定位失败，点击\"刷新\"试试");
			state = false;
			// 是否是紧急入住据此作出判断
			tonight = false;
		}
	};
}
