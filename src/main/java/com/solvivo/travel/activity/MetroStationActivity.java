/*
 * Lists the stations of one metro line and returns the one the user picks. onCreate reads a Sift
 * from the "SIFT" extra, titles the header with its tag and starts StationListTask. That task
 * requests getsubwaybyid with the sift's path as the line id and parses the XML "list" into
 * KeyWord items. On success the items fill words and the adapter is attached; tapping a row writes
 * the station's path and name back into the same Sift and returns it with RESULT_OK.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.KeyWord;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.net.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地铁线路站点列表页
 */
public class MetroStationActivity extends BaseActivity {

	private Sift sift;
	private ListView lv_stations;
	/**
	 * Filled only once, on a successful load; the adapter and the click listener both read it by
	 * position.
	 */
	private List<KeyWord> words;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_metro_station, LAYOUT_TYPE_HEADER_PROGRESS);
		sift = (Sift) getIntent().getSerializableExtra("SIFT");
		setHeaderBar(sift.tag);
		
		lv_stations = (ListView) findViewById(R.id.lv_stations);
		lv_stations.setOnItemClickListener(listener);
		
		words = new ArrayList<KeyWord>();
		new StationListTask().execute();
	}

	private class StationListTask extends AsyncTask<Void, Void, List<KeyWord>> {
		@Override
		protected List<KeyWord> doInBackground(Void... params) {
			// This local shadows the field; it stays null when the request throws, which
			// onPostExecute treats as a load error.
			List<KeyWord> words = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "getsubwaybyid");
			map.put("subwaylineid", sift.path);
			try {
				words = HttpApi.getListByPullXml(map, "list", KeyWord.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return words;
		}

		@Override
		protected void onPostExecute(List<KeyWord> result) {
			super.onPostExecute(result);
			// An empty list still counts as success and shows an empty list.
			if (result != null) {
				onLoadSuccess();
				words.addAll(result);
				lv_stations.setAdapter(new StationsAdapter());
			} else {
				onLoadError();
			}
		}
	}

	private class StationsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return words.size();
		}

		/**
		 * Rows are looked up in words directly, so getItem and getItemId are not used for
		 * selection.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews built in code; a recycled view only has its text replaced.
			if (convertView == null) {
				TextView tv = new TextView(mContext);
				tv.setTextSize(16);
				tv.setTextColor(Color.parseColor("#999999"));
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				int dp_10 = getResources().getDimensionPixelSize(R.dimen.dp_10);
				tv.setPadding(dp_10, dp_10, dp_10, dp_10);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(params);
				convertView = tv;
			}
			((TextView) convertView).setText(words.get(position).name);
			return convertView;
		}

	}

	@Override
	protected void onClickLoadError() {
		super.onClickLoadError();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reusing the incoming Sift carries its other fields back to the caller unchanged.
			sift.path = words.get(position).path;
			sift.tag = words.get(position).name;
			setResult(RESULT_OK, new Intent().putExtra("SIFT", sift));
			finish();
		}
	};
}
