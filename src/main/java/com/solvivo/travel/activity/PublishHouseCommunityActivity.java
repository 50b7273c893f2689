/*
 * Lets the user pick a residential community for a house listing. The launching intent supplies a
 * city and a starting name. Typing in the name field fires a background lookup whose matches fill
 * the list. Tapping a match, or submitting the typed text, returns a CommunityInfo carrying the
 * current city under "communityInfo" and closes the screen. Changing city goes through a
 * sub-screen with request code 1001, and the returned city is used by later lookups. The result
 * list and the city live in fields shared by the text watcher, the task, the adapter and the click
 * handlers.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.CommunityInfo;
import com.solvivo.travel.net.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名：PublishHouseCommunityActivity
 * 用途：房源发布-小区选择
 */
public class PublishHouseCommunityActivity extends BaseActivity {

	TextView tv_city, tv_change_city, tv_btn_cancel, tv_btn_submit;
	/**
	 * city is sent with each lookup and attached to each returned CommunityInfo; it is replaced
	 * when the city picker returns OK.
	 */
	String city = "", community = "";
	ListView lv;
	/**
	 * Each non-empty lookup result replaces this list whole; the adapter reads the field on every
	 * call, so reassigning it and notifying is enough to refresh the rows.
	 */
	List<CommunityInfo> commnity_list = new ArrayList<CommunityInfo>();
	CommunityListAdapter communityListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_publish_house_community, LAYOUT_TYPE_HEADER);
		setHeaderBar("选择小区");

		city = getIntent().getStringExtra("city");
		community = getIntent().getStringExtra("community");

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_change_city = (TextView) findViewById(R.id.tv_change_city);
		tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_submit = (TextView) findViewById(R.id.tv_btn_submit);
		final EditText et_community_name = (EditText) findViewById(R.id.et_community_name);
		lv = (ListView) findViewById(R.id.lv);

		// "市" is stripped only for display; the stored city keeps it, and that stored value is
		// what the lookup and the result carry.
		tv_city.setText("当前城市：" + city.replace("市", ""));
		tv_change_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PublishHouseCommunityActivity.this, PublishHouseCityActivity.class).putExtra("city", city), 1001);
			}
		});

		tv_btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_community_name.setText("");
			}
		});

		tv_btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommunityInfo communityInfo = new CommunityInfo();
				communityInfo.xiaoqu = et_community_name.getText().toString();
				communityInfo.city = city;
				// The launching intent is reused as the result, so its original extras go back
				// along with "communityInfo".
				setResult(RESULT_OK, getIntent().putExtra("communityInfo", communityInfo));
				finish();
			}
		});

		// The text is set before the watcher is added, so prefilling the name does not start a
		// lookup.
		et_community_name.setText(community);
		et_community_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the list and the submit button and shows cancel; any other text
				// starts a new lookup task on each change.
				if (TextUtils.isEmpty(s.toString())) {
					lv.setVisibility(View.GONE);
					tv_btn_submit.setVisibility(View.GONE);
					tv_btn_cancel.setVisibility(View.VISIBLE);
				} else {
					new GetCommunityListTask().execute(city, s.toString());
				}
			}
		});
		communityListAdapter = new CommunityListAdapter();
		lv.setAdapter(communityListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes commnity_list as the adapter last showed it; the chosen entry
				// itself is given the current city before being returned.
				CommunityInfo communityInfo = commnity_list.get(position);
				communityInfo.city = city;
				setResult(RESULT_OK, getIntent().putExtra("communityInfo", communityInfo));
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 & resultCode == RESULT_OK) {
			city = data.getStringExtra("city");
			tv_city.setText("当前城市：" + city.replace("市", ""));
		}
	}

	class GetCommunityListTask extends AsyncTask<String, Integer, List<CommunityInfo>> {

		@Override
		protected List<CommunityInfo> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Asks for at most 10 entries ("topnum") in the city from params[0], with the typed
			// text from params[1] sent as MoreValue; the response's "locationinfo" elements are
			// parsed into CommunityInfo objects.
			map.put("messagename", "location");
			map.put("caozuotype", "seldisarealist");
			map.put("CityDistrict", "District");
			map.put("havaDistinct", "2");
			map.put("column", "ProjName,Address,newcode,ProjName,pinyin_name,District,ComArea,Province");
			map.put("topnum", "10");
			map.put("city", params[0]);
			map.put("MoreValue", params[1]);
			List<CommunityInfo> list = null;
			// Any exception leaves list null, which onPostExecute treats the same as an empty
			// result.
			try {
				list = HttpApi.getListByPullXml(map, "locationinfo", CommunityInfo.class);
			} catch (Exception e) {
			}
			return list;
		}

		protected void onPostExecute(List<CommunityInfo> result) {
			// With matches, the list and cancel are shown. With none, or on failure, the list is
			// hidden and submit is offered so the typed name itself can be returned.
			if (result != null && result.size() != 0) {
				commnity_list = result;
				communityListAdapter.notifyDataSetChanged();

				lv.setVisibility(View.VISIBLE);
				tv_btn_cancel.setVisibility(View.VISIBLE);
				tv_btn_submit.setVisibility(View.GONE);
			} else {
				lv.setVisibility(View.GONE);
				tv_btn_cancel.setVisibility(View.GONE);
				tv_btn_submit.setVisibility(View.VISIBLE);
			}
		};
	}

	class CommunityListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commnity_list.size();
		}

		@Override
		public Object getItem(int position) {
			return commnity_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// A row is inflated only when there is no recycled view, and its TextView is
				// cached in the tag so reused rows skip findViewById.
				convertView = getLayoutInflater().inflate(R.layout.publish_house_community_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_community_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(commnity_list.get(position).xiaoqu);
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

}
