/*
 * Lets the user pick a place by keyword and returns the choice to the calling activity. Each edit
 * of two or more characters, or the keyboard's search action, starts an asynchronous AMap POI
 * search for the current text in the city passed in. onPoiSearched keeps only the response to the
 * latest query and shows it through RouteSearchAdapter, below a header row. A tap on the header
 * returns the start point passed in, labelled as the user's own location. A tap on a result
 * returns that POI's coordinates and title, echoing back the "type" extra.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ToastUtil;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.Utils;

import java.util.List;

public class PoiSearchActivity extends BaseActivity implements
		PoiSearch.OnPoiSearchListener, TextView.OnEditorActionListener{


	private PoiSearch.Query startSearchQuery;
	private String city;
	private LatLonPoint point;
	private List<PoiItem> poiItems;
	private RouteSearchAdapter adapter;
	private TextView tv_count;
	private ListView lv_history;
	private EditText et_search;
	private View headerView;
	private String type;

	private String strStart;
	private LayoutInflater inflater;
	private String cityCode;
	/**
	 * Row swatch colors, applied in turn by position modulo the 12 entries.
	 */
	private String[] colors = { "#7777ff", "#b284fd", "#ea84fd", "#ff72ae",
			"#ff6266", "#ff8d65", "#ffb865", "#c0fe4a", "#5ef45e", "#33df8c",
			"#2fdcc6", "#47a9e7" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.poi_search, LAYOUT_TYPE_HEADER);
		setHeaderBar("地址查找");
		mContext = this;
		// The city limits the keyword search, the start point is what the header row returns, and
		// type is only echoed back in the result intent.
		city = getIntent().getStringExtra("city");
		point = getIntent().getParcelableExtra("startpoint");
		type = getIntent().getStringExtra("type");
		inflater = LayoutInflater.from(mContext);
		UtilLog.i("PoiSearchActivity", city);
		initView();
	}
	/**
	 * Replaces startSearchQuery on every call, so the identity check in onPoiSearched drops any
	 * slower response from an earlier keystroke; each search asks for the first page of at most 20
	 * items.
	 */
	private void searchKeyword() {// 关键字搜索
		startSearchQuery = new PoiSearch.Query(strStart, "", city);
		startSearchQuery.setPageNum(0);// 设置查后第一页
		startSearchQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
		PoiSearch poiSearch = new PoiSearch(mContext, startSearchQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	private void initView(){
		tv_count = (TextView) findViewById(R.id.tv_count);
		lv_history = (ListView) findViewById(R.id.lv_history);
		headerView = inflater.inflate(R.layout.poi_item_header, null);
		// The header takes list position 0, so result rows start at 1 and the click handler reads
		// poiItems at position - 1.
		lv_history.addHeaderView(headerView);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("type", type);
				if (view.equals(headerView)) {
					intent.putExtra("point", point);
					intent.putExtra("strstart", "我的位置");
					UtilLog.i("route", String.valueOf(point));
				} else {
					// The chosen POI also overwrites point and strStart before they go into the
					// result intent.
					point = poiItems.get(position - 1).getLatLonPoint();
					strStart = poiItems.get(position - 1).getTitle();
					intent.putExtra("point", point);
					intent.putExtra("strstart", strStart);
					UtilLog.i("route", strStart);
				}
				// RESULT_OK with the intent extras "type", "point" and "strstart" is the contract
				// the caller reads.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(this);
		Utils.showKeyBoardLater(mContext, et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				strStart = s.toString();
				// A search needs at least two characters; typing "a" searches nothing, "ab" starts
				// a query.
				if (!Common.isNullOrEmpty(strStart) && strStart.length()>1) {
					searchKeyword();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchKeyword();
			return true;
		}
		return false;
	}
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
		
	}
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only code 1000 is treated as success; any other code goes to ToastUtil.showerror.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null
					&& result.getPois() != null && result.getPois().size() > 0) {// 搜索poi的结果
				// A response for an outdated query is ignored even when it has results.
				if (result.getQuery().equals(startSearchQuery)) {
					poiItems = result.getPois();
					tv_count.setText("共找到" + poiItems.size() + "相关结果");
					// The adapter is created once on the first result, later results swap its list
					// in through update.
					if (adapter == null) {
						adapter = new RouteSearchAdapter(mContext,
								poiItems);
						lv_history.setAdapter(adapter);
					} else {
						adapter.update(poiItems);
					}
				}
			}else{
				Common.createCustomToast(mContext, R.string.not_data);
			}
		}else{
			ToastUtil.showerror(getApplicationContext(), rCode);
		}
		
	}
	/**
	 * Binds the POIs to rows with a cached Holder per recycled view, showing the title, the
	 * address and a color swatch.
	 */
	public class RouteSearchAdapter extends BaseAdapter {
		private List<PoiItem> poiItems = null;
		private LayoutInflater mInflater;

		public RouteSearchAdapter(Context context, List<PoiItem> poiItems) {
			this.poiItems = poiItems;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return poiItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.poi_result_list, null);
				holder.poiName = (TextView) convertView
						.findViewById(R.id.poiName);
				holder.poiAddress = (TextView) convertView
						.findViewById(R.id.poiAddress);
				holder.iv_item_color = (ImageView) convertView
						.findViewById(R.id.iv_item_color);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Position 13 gives 13 % 12 = 1, so it reuses the second color.
			holder.iv_item_color.setBackgroundColor(Color.parseColor(colors[position % 12]));
			holder.poiName.setText(poiItems.get(position).getTitle());
			String address = null;
			// A POI with no snippet shows "中国" as its address.
			if (poiItems.get(position).getSnippet() != null) {
				address = poiItems.get(position).getSnippet();
			} else {
				address = "中国";
			}
			holder.poiAddress.setText("地址:" + address);
			return convertView;
		}

		/**
		 * Swaps in the new list and tells the ListView to rebuild its rows from it.
		 */
		public void update(List<PoiItem> values) {
			poiItems = values;
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}

		private class Holder {
			TextView poiName, poiAddress;
			ImageView iv_item_color;
		}

	}

}
