/*
 * Shows the records of one dream for the source type given in the launching intent. Source type
 * "0" only shows the dream's plan text. Any other type sets a source label and starts a background
 * request that fills myDreamList. The adapter reads that list to draw the rows. When the request
 * returns nothing, a "no records" text is shown instead of the list.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Dream;
import com.solvivo.travel.entity.DreamRecord;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DreamRecordActivity extends BaseActivity {
	Dream dreamDetail;
	String sourceType;
	ListView list;
	TextView source, tv;
	List<DreamRecord> myDreamList = new ArrayList<DreamRecord>();
	MyAdapter adapter = new MyAdapter();
	ImageView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.dream_record, LAYOUT_TYPE_NORMAL);

		Intent i = getIntent();
		// Both extras are used below without null checks, so the launching intent has to carry
		// them.
		dreamDetail = (Dream) i.getSerializableExtra("dreamDetail");
		sourceType = i.getStringExtra("sourceType");

		source = (TextView) findViewById(R.id.source);
		close = (ImageView) findViewById(R.id.close);
		tv = (TextView) findViewById(R.id.tv);
		list = (ListView) findViewById(R.id.list);

		list.setAdapter(adapter);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Type "0" is handled locally: the plan text is shown, no request is made and the list
		// stays empty. Other values are parsed as integers. Values outside 1 to 3 leave the label
		// unchanged but still start the fetch.
		if (sourceType.equals("0")) {
			source.setText("出行计划");
			tv.setText(dreamDetail.plans);
			tv.setVisibility(View.VISIBLE);
		} else {
			switch (Integer.parseInt(sourceType)) {
			case 1:
				source.setText("注册");
				break;
			case 2:
				source.setText("安装并注册");
				break;
			case 3:
				source.setText("充值");
				break;
			}
			new DreamListAsyncTask().execute();
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads the field myDreamList on every call. Swapping the reference in
			// onPostExecute and then calling notifyDataSetChanged is enough to refresh the rows.
			return myDreamList.size();
		}

		@Override
		public Object getItem(int position) {
			return myDreamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tag tag;
			// A new row inflates the item layout and caches its three TextViews in a Tag. Recycled
			// rows reuse the cached views instead of looking them up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(DreamRecordActivity.this)
						.inflate(R.layout.dream_record_item, null);
				tag = new Tag();
				tag.name = (TextView) convertView.findViewById(R.id.name);
				tag.cost = (TextView) convertView.findViewById(R.id.cost);
				tag.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(tag);
			} else {
				tag = (Tag) convertView.getTag();
			}

			// An empty name is cleared explicitly so that a recycled row does not keep the
			// previous record's name. Cost and time are overwritten every time, and cost gets the
			// "元" suffix.
			if (!Common.isNullOrEmpty(myDreamList.get(position).name)) {
				tag.name.setText(myDreamList.get(position).name);
			} else {
				tag.name.setText("");
			}
				tag.cost.setText(myDreamList.get(position).cost + "元");
				tag.time.setText(myDreamList.get(position).time);
			return convertView;
		}

	}

	/**
	 * Per-row view holder stored as the row view's tag.
	 */
	class Tag {
		TextView name, cost, time;
	}

	private final class DreamListAsyncTask extends
			AsyncTask<Void, Void, List<DreamRecord>> {

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog also cancels the task and closes the screen, so
			// onPostExecute does not run.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							DreamListAsyncTask.this.cancel(true);
							finish();
						}
					});
		}

		@Override
		protected List<DreamRecord> doInBackground(Void... params) {
			// The list stays null if the request throws, and onPostExecute treats that the same as
			// an empty result.
			List<DreamRecord> list = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ytxmydreamid", dreamDetail.mydreamid);
				map.put("sourcetype", sourceType);
				map.put("messagename", "mydreamdetail");
				list = HttpApi.getListByPullXml(map,
						"list", DreamRecord.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<DreamRecord> result) {
			Common.cancelLoading();
			// A null or empty result leaves the list hidden and reuses tv to show the "no records"
			// message.
			if (result != null && result.size() > 0) {
				myDreamList = result;
				adapter.notifyDataSetChanged();
				list.setVisibility(View.VISIBLE);
			} else {
				tv.setText("无记录");
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

}
