/*
 * Shows a paged list of promotions, appending 20 items per server page as the user pulls to load
 * more. Only one GetPromotionListTask is kept in currentTask; a new load cancels the running one
 * before it starts. Each finished load adds its items to mlist, hides the spinner and turns off
 * load-more once mlist reaches the server's total. Tapping a row opens a house detail page or a
 * web page depending on the item's type, and each row shows how long until the promotion expires.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.PromotionInfo;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class PriceDiscountActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView lv_promotion_list;
	private PromotionListAdapter adapter;
	private int page = 0;
	private List<PromotionInfo> mlist;
	/**
	 * Static guard against handling a second tap while the first is opening a page; it is reset
	 * after an item is handled and after every load.
	 */
	public static boolean onClickState = false;
	private LayoutInflater mInflater;
	private QueryResult<PromotionInfo> queryResult;
	private LinearLayout ll_loading;
	private GetPromotionListTask currentTask;
	private TextView tv_nodata;
	private ProgressBar pb_refresh;
	private TextView tv_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.promotion_rec_list, LAYOUT_TYPE_HEADER);
		mInflater = LayoutInflater.from(mContext);
		setHeaderBar("优惠推荐");
		initView();
		tv_refresh.setOnClickListener(this);
		lv_promotion_list.setOnItemClickListener(this);
		lv_promotion_list.setXListViewListener(this);
		lv_promotion_list.setPullLoadEnable(true);
		// Only pulling up to load more is used; pull-to-refresh stays off and onRefresh does
		// nothing.
		lv_promotion_list.setPullRefreshEnable(false);
		queryResult = new QueryResult<PromotionInfo>();
		mlist = new ArrayList<PromotionInfo>();
		adapter = new PromotionListAdapter();
		lv_promotion_list.setAdapter(adapter);
		currentTask = new GetPromotionListTask();
		currentTask.execute();
		Analytics.showPageView("游天下-1.5.2-优惠推荐页");
	}

	private void initView() {
		ll_loading = (LinearLayout) findViewById(R.id.progress);
		lv_promotion_list = (XListView) findViewById(R.id.lv_promotion_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_progress);
		tv_refresh = (TextView) findViewById(R.id.tv_progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_progress:
			// Tapping the retry text in the loading area restarts the current page after
			// cancelling any load still running.
			if (currentTask != null && !currentTask.isCancelled()) {
				currentTask.cancel(true);
			}
			currentTask = new GetPromotionListTask();
			currentTask.execute();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!onClickState) {
			onClickState = true;
			Analytics.trackEvent("游天下-2.0-推荐下载页", "点击", "列表项，1");
			// Subtracts the XListView header rows so the index matches mlist.
			int postion = position - lv_promotion_list.getHeaderViewsCount();
			if (mlist != null
					&& (mlist.size() > 0 && mlist.get(postion) != null)) {
				// Type "0" sends redirecturl as a house id to HouseDetailActivity, type "1" opens
				// it as a URL in WapActivity; other types open nothing.
				if ("0".equals(mlist.get(postion).type)) {
					Intent intent = new Intent();
					intent.setClass(mContext, HouseDetailActivity.class);
					intent.putExtra("houseid", mlist.get(postion).redirecturl);
					startActivityForAnima(intent);
				} else if ("1".equals(mlist.get(postion).type)) {
					Intent intent = new Intent();
					intent.setClass(mContext, WapActivity.class);
					intent.putExtra("url", mlist.get(postion).redirecturl);
					intent.putExtra("title", "浏览专题");
					intent.putExtra("fromPro", "1");
					startActivityForAnima(intent);
				}
				onClickState = false;
			}
		}
	}

	/**
	 * Returns how long remains from endDate until startDate, in the largest unit under its limit,
	 * rounded down. For example 90,000 ms is at least one minute and under one hour, so it gives
	 * 90000 / 1000 / 60 = 1 minute; 3 days and 5 hours gives 3 days. Zero or negative means the
	 * promotion has ended, and four weeks or more gives the end date itself.
	 */
	public String twoDateDistance(Date startDate, Date endDate) {

		if (startDate == null || endDate == null) {
			return null;
		}
		long timeLong = startDate.getTime() - endDate.getTime();

		if (timeLong <= 0)
			return "活动已结束";
		else if (timeLong < 60 * 1000)
			return timeLong / 1000 + "秒后结束";
		else if (timeLong < 60 * 60 * 1000)
			return timeLong / 1000 / 60 + "分钟后结束";
		else if (timeLong < 60 * 60 * 24 * 1000)
			return timeLong / 60 / 60 / 1000 + "小时后结束";
		else if (timeLong < 60 * 60 * 24 * 7 * 1000)
			return timeLong / 1000 / 60 / 60 / 24 + "天后结束";
		else if (timeLong < 60L * 60 * 24 * 7 * 1000 * 4)
			return timeLong / 1000 / 60 / 60 / 24 / 7 + "周后结束";
		else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The fallback date is formatted in UTC+8.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			return sdf.format(startDate) + "结束";
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, so the first load-more asks for page 1
		// after the initial page 0.
		page = page + 1;
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetPromotionListTask();
		currentTask.execute();
	}

	private class PromotionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.promotion_list_item,
						null);
				holder = new ViewHolder();
				holder.tv_plist_item_name = (TextView) convertView
						.findViewById(R.id.tv_plist_item_name);
				holder.tv_plist_item_description = (TextView) convertView
						.findViewById(R.id.tv_plist_item_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist.get(position) != null) {
				if (!Common.isNullOrEmpty(mlist.get(position).name)) {
					holder.tv_plist_item_name
							.setText(mlist.get(position).name.trim());
				}
				if (!Common.isNullOrEmpty(mlist.get(position).expiretime)) {
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					// If expiretime fails to parse, startDate keeps this earlier timestamp, which
					// is not after nowDate, so the row reads as ended.
					Date startDate = new Date();
					Date nowDate = new Date(System.currentTimeMillis());
					try {
						startDate = sdf1.parse(mlist.get(position).expiretime);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					holder.tv_plist_item_description
							.setText(twoDateDistance(startDate, nowDate));
				}
			}
			return convertView;
		}

		public class ViewHolder {
			TextView tv_plist_item_name;
			TextView tv_plist_item_description;
		}
	}

	private class GetPromotionListTask extends
			AsyncTask<Void, Void, QueryResult<PromotionInfo>> {
		@Override
		protected QueryResult<PromotionInfo> doInBackground(Void... params) {
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				// Page numbers start at 0, matching the initial value of page.
				maps.put("page", "" + page);
				maps.put("pagesize", "20");
				maps.put("messagename", "hdts");
				queryResult = HttpApi.getQueryResultByPullXml(maps, "list",
						PromotionInfo.class);
				return queryResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(QueryResult<PromotionInfo> result) {
			// The load-more footer is only active after the first page, so it is only stopped for
			// later pages.
			if (page > 0) {
				lv_promotion_list.stopLoadMore();
			}
			// Takes the result argument, which is null when the request failed.
			queryResult = result;
			if (queryResult != null) {
				if ("1".equals(queryResult.result)) {
					if ((queryResult.getList() != null && queryResult.getList()
							.size() > 0)) {
						ll_loading.setVisibility(View.GONE);
						lv_promotion_list.setVisibility(View.VISIBLE);
						if (queryResult.getList() != null) {
							mlist.addAll(queryResult.getList());
						}
						// With totalcount "45", loads of 20, 20 and 5 items bring mlist to 45 and
						// turn load-more off; a non-numeric totalcount throws here.
						if (mlist.size() >= Integer
								.parseInt(queryResult.totalcount)) {
							lv_promotion_list.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					} else if ((queryResult.getList() != null && queryResult
							.getList().size() == 0)) {
						ll_loading.setVisibility(View.GONE);
						lv_promotion_list.setVisibility(View.GONE);
						tv_nodata.setText("目前没有优惠推荐。");
						tv_nodata.setVisibility(View.VISIBLE);
					}
				} else if ("0".equals(queryResult.result)) {
					ll_loading.setVisibility(View.GONE);
					lv_promotion_list.setVisibility(View.GONE);
					tv_nodata.setText("目前没有推荐下载内容。");
					tv_nodata.setVisibility(View.VISIBLE);
				}
			} else {
				// A failed request leaves the list as it is and shows the retry text handled in
				// onClick.
				pb_refresh.setVisibility(View.GONE);
				tv_refresh.setVisibility(View.VISIBLE);
			}
			onClickState = false;
		}
	}
}
