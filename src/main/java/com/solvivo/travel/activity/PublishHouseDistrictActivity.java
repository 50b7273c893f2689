/*
 * Shows the districts of the city passed in the intent, loaded once in the background under a
 * progress dialog, and sends the tapped district with the city to PublishHouseAreaActivity using
 * request code 1001. That sub-screen's answer decides what this screen returns. An OK result is
 * passed straight back, result code -2 closes without a result, and -3 returns a LocationInfo
 * built from the chosen district, an empty area and the province from the load. The right header
 * button closes the screen.
 */
package com.solvivo.travel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.net.HttpApi;

import java.util.HashMap;
import java.util.List;

/**
 * 发布房源
 * 
 */
public class PublishHouseDistrictActivity extends BaseActivity {
	ListView lv;
	/**
	 * Stays null until the load succeeds; the adapter is attached only then, so getCount never
	 * runs on a null list.
	 */
	List<LocationInfo> list;
	/**
	 * district is remembered on each tap and province on load, because the -3 branch builds its
	 * result from them after the sub-screen returns.
	 */
	String city,district,province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_district, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择区县", "取消");
		
		Button btn1 = (Button) findViewById(R.id.btn_right1);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		city = getIntent().getStringExtra("city");
		
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				district = list.get(position).districtname;
				startActivityForResult(new Intent(PublishHouseDistrictActivity.this,PublishHouseAreaActivity.class).putExtra("city", city).putExtra("district", list.get(position).districtname), 1001);
			}
		});
		
		new GetDistrictTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1001&&resultCode==RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}else if(requestCode==1001&&resultCode==-2){
			finish();
		}else if(requestCode==1001&&resultCode==-3){
			LocationInfo location = new LocationInfo();
			location.districtname = district;
			location.area = "";
			location.province = province;
			setResult(RESULT_OK,new Intent().putExtra("LocationInfo", location));
			finish();
		}
	}

	class GetDistrictTask extends AsyncTask<Object, Integer, Query<LocationInfo, LocationInfo>> {
		ProgressDialog progressDialog;

		protected void onPreExecute() {
			// The dialog is not cancelable, so the screen stays blocked until onPostExecute
			// dismisses it, which happens on both success and failure.
			progressDialog = ProgressDialog.show(PublishHouseDistrictActivity.this, "", "正在加载", true, false);
		}

		@Override
		protected Query<LocationInfo, LocationInfo> doInBackground(Object... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "districtbycityid");
			map.put("cityname", city);
			Query<LocationInfo, LocationInfo> query = null;
			// One request yields both the city-level bean ("cityinfo"), which holds the province,
			// and the district list ("list"); any exception leaves query null, and the failure
			// toast is shown.
			try {
				query = HttpApi.getQueryBeanAndList(map, LocationInfo.class, "list", LocationInfo.class, "cityinfo");
			} catch (Exception e) {
			}
			return query;
		}

		protected void onPostExecute(Query<LocationInfo, LocationInfo> result) {
			if (result != null) {
				province = result.getBean().province;
				list = result.getList();
				lv.setAdapter(new CommunityListAdapter());
			} else {
				Toast.makeText(PublishHouseDistrictActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		};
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.publish_house_community_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_community_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Districts reuse the community row layout and its text view, showing districtname.
			viewHolder.tv.setText(list.get(position).districtname);
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}
}
