/*
 * Lets the user pick a business area inside a district and returns it to the caller. It reads the
 * city and district from the launching intent and fetches the area list in GetAreaTask. The result
 * is shown through CommunityListAdapter, and tapping a row finishes with RESULT_OK. The list field
 * is only filled in onPostExecute, and the adapter is attached only after that, so the adapter and
 * the row-click handler both read it once it is set.
 */
package com.solvivo.travel.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.LocationInfo;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.net.HttpApi;

import java.util.HashMap;
import java.util.List;

public class PublishHouseAreaActivity extends BaseActivity {

	ListView lv;
	/**
	 * Stays null until the task succeeds; the adapter, which is attached only afterwards, is the
	 * only thing that makes rows clickable, so the click handler never sees it null.
	 */
	List<LocationInfo> list;
	String city;
	String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_district, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择商圈", "取消");
		Button btn1 = (Button) findViewById(R.id.btn_right1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -2 tells the caller the user cancelled, as distinct from RESULT_OK and from the
				// -3 sent when no areas come back.
				setResult(-2);
				finish();
			}
		});
		city = getIntent().getStringExtra("city");
		district = getIntent().getStringExtra("district");
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds a fresh result rather than passing the row on: districtname comes from
				// the intent extra, while area and province come from the tapped row.
				LocationInfo location = new LocationInfo();
				location.districtname = district;
				location.area = list.get(position).area;
				location.province = list.get(position).province;
				// Reuses the launching intent as result data, so the caller also gets back the
				// city and district extras it sent.
				setResult(RESULT_OK, getIntent().putExtra("LocationInfo", location));
				finish();
			}
		});
		new GetAreaTask().execute();
	}
	class GetAreaTask extends AsyncTask<Object, Integer, Query<Prompt, LocationInfo>> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PublishHouseAreaActivity.this, "", "正在加载", true, false);
		}
		@Override
		protected Query<Prompt, LocationInfo> doInBackground(Object... params) {
			// The request filters by city and district and names the columns to return; it is sent
			// as is to HttpApi.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "location");
			map.put("city", city);
			map.put("whereValue", district);
			map.put("caozuotype", "seldisarealist");
			map.put("CityDistrict", "District");
			map.put("column", "ComArea ,Province");
			map.put("havaDistinct", "1");
			Query<Prompt, LocationInfo> areaList = null;
			// Any exception is swallowed and leaves areaList null, which onPostExecute reports as
			// a load failure.
			try {
				areaList = HttpApi.getQueryBeanAndList(map,LocationInfo.class, "locationinfo", Prompt.class, "locationlist");
			} catch (Exception e) {
			}
			return areaList;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Query<Prompt, LocationInfo> result) {
			// Three outcomes: null means the request failed (toast, screen stays open); an empty
			// list closes the screen with -3; otherwise the rows are shown.
			if (result!=null) {
				list = result.getList();
				if (list==null||list.size()==0) {
					setResult(-3);
					finish();
				}else {
					lv.setAdapter(new CommunityListAdapter());
				}
			}else {
				Toast.makeText(PublishHouseAreaActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			// Runs on every path, including after finish() on the empty-list path, so the dialog
			// never outlives the task.
			progressDialog.dismiss();
		}
	}
	class CommunityListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publish_house_community_item,null);
				holder = new ViewHolder();
				holder.tv=(TextView) convertView.findViewById(R.id.tv_community_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(list.get(position).area);
			return convertView;
		}
	}
	class ViewHolder {
		TextView tv;
	}
}
