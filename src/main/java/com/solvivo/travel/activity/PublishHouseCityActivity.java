/*
 * Lets the user pick a city and returns it as the "city" extra with RESULT_OK. Four sources feed
 * the choice: the located city, up to three recent cities from ShareUtils, a hot-city grid, and an
 * A–Z grid that loads the cities for one letter. onCreate starts two tasks. GetHotCityListTask
 * fills the hot grid, and GetLetterCityListTask preloads letter A. Both tasks attach letter
 * adapters that read the shared letterlist. The city field holds the caller's current city and is
 * used to highlight matching entries, until a tap overwrites it and the screen finishes.
 */
package com.solvivo.travel.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.HotCity;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishHouseCityActivity extends BaseActivity {
	GridView gv_letter, gv_hotcity, gv_lettercity;
	TextView tv_letter;
	float density;

	/**
	 * One entry per letter A to Z; isSelected marks the letter whose cities are currently listed.
	 */
	List<SelectLetter> letterlist = new ArrayList<SelectLetter>();
	List<HotCity> hotcitylist = new ArrayList<HotCity>();
	/**
	 * Replaced wholesale by GetLetterCityListTask on success; LetterCityAdpter reads this field on
	 * every call, so notifyDataSetChanged is enough to show the new list.
	 */
	List<HotCity> lettercitylist = new ArrayList<HotCity>();
	List<String> recentcitylist = new ArrayList<String>();

	LetterAdpter letterAdpter;
	LetterCityAdpter lettercityAdpter;

	/**
	 * pin is the located city name or the fallback; city starts as the caller's current city.
	 */
	String pin = "", city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_city, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择城市");

		// Falls back to a fixed default city when no located city name is available.
		pin = TextUtils.isEmpty(UtilsVar.AMapLocationCity) ? "北京市" : UtilsVar.AMapLocationCity;
		density = getResources().getDisplayMetrics().density;
		city = getIntent().getStringExtra("city");
		TextView tv_pin = (TextView) findViewById(R.id.tv_pin);
		GridView gv_recentcity = (GridView) findViewById(R.id.gv_recentcity);
		gv_letter = (GridView) findViewById(R.id.gv_letter);
		gv_hotcity = (GridView) findViewById(R.id.gv_hotcity);
		gv_lettercity = (GridView) findViewById(R.id.gv_lettercity);
		tv_letter = (TextView) findViewById(R.id.tv_letter);

		// Only the label drops 市; a tap returns the full name held in pin.
		tv_pin.setText(pin.replace("市", ""));
		tv_pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				city = pin;
				setResult(RESULT_OK, getIntent().putExtra("city", city));
				finish();
			}
		});

		// Most recent cities first, at most three
		List<String> recentList = new ShareUtils(this).GetPublishHouseCity();
		if (recentList != null && recentList.size() > 0) {
			// Walks from the end of the stored list, taking at most three entries; for five stored
			// cities i runs 4, 3, 2, and for two it runs 1, 0, so later entries come first.
			for (int i = recentList.size() - 1; i >= Math.max(0, recentList.size() - 3); i--) {
				recentcitylist.add(recentList.get(i));
			}
		}
		// With no saved history the located city fills the row, so the grid is never empty.
		if (recentcitylist.size() == 0) {
			recentcitylist.add(pin);
		}
		gv_recentcity.setAdapter(new RecentCityAdpter());

		// 65 is the character code of 'A', so this builds the letters A to Z in order.
		for (int i = 0; i < 26; i++) {
			SelectLetter letter = new SelectLetter();
			letter.letter = String.valueOf((char) (65 + i));
			letterlist.add(letter);
		}
		// This instance is attached to gv_letter only when a letter load succeeds; the hot-city
		// task attaches its own LetterAdpter, and both read the same letterlist.
		letterAdpter = new LetterAdpter();
		new GetHotCityListTask().execute();
		lettercityAdpter = new LetterCityAdpter();
		gv_lettercity.setAdapter(lettercityAdpter);
		// Preloads the cities for position 0, the letter A.
		new GetLetterCityListTask(0).execute();

		gv_recentcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city = recentcitylist.get(position);
				setResult(RESULT_OK, getIntent().putExtra("city", city));
				finish();
			}
		});

		gv_hotcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city = hotcitylist.get(position).hotcityname;
				setResult(RESULT_OK, getIntent().putExtra("city", city));
				finish();
			}
		});

		gv_lettercity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city = lettercitylist.get(position).lettercity;
				setResult(RESULT_OK, getIntent().putExtra("city", city));
				finish();
			}
		});
	}

	class RecentCityAdpter extends BaseAdapter {
		public int getCount() {
			return recentcitylist.size();
		}

		public Object getItem(int position) {
			return recentcitylist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publish_city_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(recentcitylist.get(position).replace("市", ""));
			return convertView;
		}
	}

	class HotCityAdpter extends BaseAdapter {
		public int getCount() {
			return hotcitylist.size();
		}

		public Object getItem(int position) {
			return hotcitylist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int positionHot, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publish_city_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.tv.setText(hotcitylist.get(positionHot).hotcityname.replace("市", ""));
			// Compares the full name, including 市, against city even though the shown text has it
			// removed; a null city matches nothing.
			if (hotcitylist.get(positionHot).hotcityname.equals(city)) {
				holder.tv.setBackgroundResource(R.drawable.publish_city_bg_blue);
				holder.tv.setTextColor(0xff40b7e7);

			} else {
				holder.tv.setBackgroundResource(R.drawable.publish_city_bg_gray);
				holder.tv.setTextColor(0xff747474);

			}

			return convertView;
		}

	}

	class LetterAdpter extends BaseAdapter {

		public int getCount() {
			return letterlist.size();
		}

		public Object getItem(int position) {
			return letterlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of recycling, and each row's click starts
			// a load for its own fixed position.
			View v = getLayoutInflater().inflate(R.layout.publish_city_letter_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			tv.setText(letterlist.get(position).letter);
			if (letterlist.get(position).isSelected) {
				tv.setBackgroundResource(R.drawable.publish_city_letter_bg_blue);
			} else {
				tv.setBackgroundResource(R.drawable.publish_city_letter_bg_gray);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new GetLetterCityListTask(position).execute();
				}
			});
			return v;
		}

	}

	class LetterCityAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return lettercitylist.size();
		}

		@Override
		public Object getItem(int position) {
			return lettercitylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publish_city_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.tv.setText(lettercitylist.get(position).lettercity.replace("市", ""));
			if (lettercitylist.get(position).lettercity.equals(city)) {
				holder.tv.setBackgroundResource(R.drawable.publish_city_bg_blue);
				holder.tv.setTextColor(0xff40b7e7);

			} else {
				holder.tv.setBackgroundResource(R.drawable.publish_city_bg_gray);
				holder.tv.setTextColor(0xff747474);
			}
			return convertView;
		}
	}

	class SelectLetter {
		String letter;
		Boolean isSelected = false;
	}

	class ViewHolder {
		TextView tv;
	}

	/**
	 * Loads the cities for the letter at position. The header letter, the selection and the list
	 * change only if rows come back, so a failed tap leaves the previous letter shown.
	 */
	class GetLetterCityListTask extends AsyncTask<String, Integer, List<HotCity>> {
		int position;

		GetLetterCityListTask(int position) {
			this.position = position;
		}

		@Override
		protected List<HotCity> doInBackground(String... params) {
			HashMap<String, String> hashMap = new HashMap<String, String>();

			hashMap.put("messagename", "appcity");
			hashMap.put("caozuotype", "thelettercity");
			hashMap.put("theletter", letterlist.get(position).letter);
			// This local hides the field of the same name; only onPostExecute writes the field.
			List<HotCity> lettercitylist = null;
			try {
				lettercitylist = HttpApi.getListByPullXml(hashMap, "thelettercityinfo", HotCity.class);
			} catch (Exception e) {

			}
			return lettercitylist;
		}

		@Override
		protected void onPostExecute(List<HotCity> result) {
			if (result != null && result.size() > 0) {
				lettercitylist = result;
				lettercityAdpter.notifyDataSetChanged();
				tv_letter.setText(letterlist.get(position).letter);
				// Clears every flag and then marks one, so exactly one letter is highlighted;
				// setting the adapter again makes the grid redraw with the new backgrounds.
				for (SelectLetter letter : letterlist) {
					letter.isSelected = false;
				}
				letterlist.get(position).isSelected = true;
				gv_letter.setAdapter(letterAdpter);
			} else {
				Toast.makeText(PublishHouseCityActivity.this, "获取字母城市失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class GetHotCityListTask extends AsyncTask<Object, Integer, List<HotCity>> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PublishHouseCityActivity.this, "", "正在加载", true, false);
		}

		@Override
		protected List<HotCity> doInBackground(Object... params) {
			HashMap<String, String> hashMap = new HashMap<String, String>();

			hashMap.put("messagename", "appcity");
			hashMap.put("caozuotype", "hotcity");
			List<HotCity> hotcitylist = null;
			try {
				hotcitylist = HttpApi.getListByPullXml(hashMap, "hotcityinfo", HotCity.class);
			} catch (Exception e) {

			}
			return hotcitylist;
		}

		@Override
		protected void onPostExecute(List<HotCity> result) {
			// Dismissed before the result is checked, so the dialog also closes on failure.
			progressDialog.dismiss();
			if (result != null && result.size() > 0) {
				hotcitylist = result;
				gv_hotcity.setAdapter(new HotCityAdpter());
				// The letter grid first appears here, so it stays empty if the hot-city load fails
				// and no letter load has succeeded.
				gv_letter.setAdapter(new LetterAdpter());
			} else {
				Toast.makeText(PublishHouseCityActivity.this, "获取热门城市失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
