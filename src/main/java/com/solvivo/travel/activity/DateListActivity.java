/*
 * Shows a paged list of houses fetched from the server with the paiqilist message, as the content
 * of one tab of DateListTabActivity. onCreate starts a GetOrderListTask at once. Pull refresh,
 * load more and the retry text each cancel the running task and start a new one, so only the
 * newest request updates the screen. The task's onPostExecute merges the page into mlist, which
 * DateListAdapter reads on every call, and decides whether more pages may be pulled. The type
 * extra picks how rows look and which calendar screen a click opens, while mPage is sent to the
 * server as the list type.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.calendar.CalendarActivity;
import com.solvivo.calendar.CalendarViewActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.DateListItem;
import com.solvivo.travel.entity.DateListResult;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排期列表
 * 
 * 
 */
public class DateListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/* 有数据和加载数据 */
	private LinearLayout ll_loading;

	/* 数据列表 */
	private XListView lv_date_manage;

	// 接口中获取的信息
	private List<DateListItem> mlist;
	// 加载中
	public boolean loading = false;
	// 当前页面
	private int page = 1;
	/**
	 * The one request in flight; it is replaced on every load so the older task can be cancelled
	 * before a new one starts.
	 */
	private GetOrderListTask currentTask;
	private DateListAdapter adapter;
	private int type;
	
	/* 暂无订单无网络连接 */
	private ImageView iv_empty_order;
	/* 加载进度 */
	private ProgressBar pb_progress;
	/* 无网络连接 */
	private TextView tv_progress;
	// tab
	private int mPage;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_manage);
		// type is handled for 1 and 2, choosing row layout, empty image and click target; mPage is
		// the tab index that the request sends.
		type = getIntent().getIntExtra("type", 0);
		mPage = getIntent().getIntExtra("mPage", 0);
		ll_loading = (LinearLayout) findViewById(R.id.progress);
		lv_date_manage = (XListView) findViewById(R.id.lv_date_manage);
		iv_empty_order = (ImageView) findViewById(R.id.iv_empty_order);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		lv_date_manage.setXListViewListener(this);
		lv_date_manage.setPullLoadEnable(true);
		lv_date_manage.setPullRefreshEnable(true);

		mlist = new ArrayList<DateListItem>();
		adapter = new DateListAdapter();
		lv_date_manage.setAdapter(adapter);
		currentTask = new GetOrderListTask();
		currentTask
				.execute();
		lv_date_manage.setOnItemClickListener(new ListClickListener());
		tv_progress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
				// cannot overwrite the list; the retry text is then swapped back for the spinner
				// while the new request runs.
				if (currentTask != null && !currentTask.isCancelled())
					currentTask.cancel(true);
				currentTask = new GetOrderListTask();
				currentTask
						.execute();

				tv_progress.setVisibility(View.GONE);
				pb_progress.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		// Clears the click guard whenever this screen comes back, for example after a calendar
		// screen opened from the list is closed.
		loading = false;
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1, whose result replaces mlist instead of being appended.
		page = 1;
		if (currentTask != null && !currentTask.isCancelled())
			currentTask.cancel(true);
		currentTask = new GetOrderListTask();
		currentTask
				.execute();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and onPostExecute lowers it again if the request
		// fails.
		page = page + 1;
		if (currentTask != null && !currentTask.isCancelled())
			currentTask.cancel(true);
		currentTask = new GetOrderListTask();
		currentTask
				.execute();
	}

	private class GetOrderListTask extends
			AsyncTask<Void, Void, Query<DateListResult, DateListItem>> {
		@Override
		protected Query<DateListResult, DateListItem> doInBackground(
				Void... params) {

			Query<DateListResult, DateListItem> result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", mApp.getUserInfo().result);

				// The server's type field gets the tab index, not the type extra.
				map.put("type", String.valueOf(mPage));

				// 当前页
				map.put("page", String.valueOf(page));

				// 每页最大条数
				map.put("pagesize", "" + 20);

				map.put("messagename", "paiqilist");

				result = HttpApi.getQueryBeanAndList(map, DateListItem.class,
						"house", DateListResult.class, "root");
			} catch (Exception e) {
				// Any exception leaves result null, which onPostExecute handles as a network
				// failure.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Query<DateListResult, DateListItem> result) {
			if (result != null) {
				DateListResult bean = result.getBean();
				lv_date_manage.stopRefresh();
				lv_date_manage.stopLoadMore();
				// A result of 1 is success and 0 is a server failure with a message; a missing
				// bean or any other result only stops the list animations and clears the loading
				// flag.
				if (bean != null && "1".equals(bean.result)) {
					if (result.getList() != null && result.getList().size() > 0) {
						ll_loading.setVisibility(View.GONE);
						lv_date_manage.setVisibility(View.VISIBLE);
						if (result.getList() != null) {
							// Replacing the reference is enough, because the adapter reads the
							// mlist field on every call.
							if (page == 1) {
								mlist = result.getList();
							} else {
								mlist.addAll(result.getList());
							}
						}

						// rowscount is the server total and 20 the page size. With rowscount 45,
						// page 1 brings 20 rows and load more stays on; page 3 brings mlist to 45,
						// which reaches the total and turns it off.
						if (Integer.parseInt(bean.rowscount) > 20) {
							lv_date_manage.setPullLoadEnable(true);
						} else {
							lv_date_manage.setPullLoadEnable(false);
						}
						if (mlist.size() >= Integer.parseInt(bean.rowscount)) {
							lv_date_manage.setPullLoadEnable(false);
						}

						adapter.notifyDataSetChanged();
					} else {
						// An empty later page leaves the list as it was; only an empty first page
						// hides the list and shows the empty image chosen by type 1 or 2.
						if(page == 1 && result.getList() != null && result.getList().size() == 0){
							ll_loading.setVisibility(View.GONE);
							lv_date_manage.setVisibility(View.GONE);
							if(type == 1){
								iv_empty_order.setImageResource(R.drawable.iv_empty_house_schedule);
							} else if(type == 2){
								iv_empty_order.setImageResource(R.drawable.iv_empty_house_price);
							}
							iv_empty_order.setVisibility(View.VISIBLE);
						}
					}
				} else if (bean != null && "0".equals(bean.result)) {
					Common.createCustomToast(mContext, bean.message);
					// Undoes the onLoadMore increment, or after a failed refresh returns to the last
					// page held, without going below 1. On page 1 the retry text replaces the spinner.
					page = page > 1 ? page - 1 : Math.max(1, (mlist.size() + 19) / 20);
					if (page == 1) {
						pb_progress.setVisibility(View.GONE);
						tv_progress.setVisibility(View.VISIBLE);
					}
				}
			} else {
				lv_date_manage.stopRefresh();
				lv_date_manage.stopLoadMore();
				Common.createCustomToast(mContext, "网络连接失败 请稍候重试");
				// After a failed refresh while 45 rows are held, this gives max(1, (45+19)/20) =
				// 3; with no rows held it gives 1.
				page = page > 1 ? page - 1 : Math.max(1, (mlist.size() + 19) / 20);
				if (page == 1) {
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
				}
			}
			// Cleared whatever the outcome, so list clicks work again.
			loading = false;
		}

	}

	private class DateListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DateListAdapter() {
			mInflater = LayoutInflater.from(mContext);
		}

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
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder kept on the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.date_manage_item, null);
				holder = new ViewHolder();
				holder.tv_date_item_title = (TextView) convertView
						.findViewById(R.id.tv_date_item_title);
				holder.tv_date_item_bianhao = (TextView) convertView
						.findViewById(R.id.tv_date_item_bianhao);
				holder.tv_date_item_price = (TextView) convertView
						.findViewById(R.id.tv_date_item_price1);

				holder.iv_date_item_icon = (ImageView) convertView
						.findViewById(R.id.iv_house_icon);
				holder.tv_date_item_lable = (TextView) convertView
						.findViewById(R.id.tv_date_item_lable);
				holder.tv_date_item_num = (TextView) convertView
						.findViewById(R.id.tv_date_item_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String str = "";
			if (mlist.get(position) != null) {
				holder.tv_date_item_title.setText(mlist.get(position).housetitle);
				holder.tv_date_item_bianhao.setText("房源编号:"
						+ mlist.get(position).houseid);
				if(!Common.isNullOrEmpty(mlist.get(position).housepic)){
					LoaderImageExpandUtil.displayImage(Common.getImgPathC(mlist
							.get(position).housepic, 110, 80), holder.iv_date_item_icon);
				} else {
					LoaderImageExpandUtil.displayImage(null, holder.iv_date_item_icon);
				}
				// Type 1 shows only the house count in the label view; type 2 shows the count and
				// the price and puts the unit text in the label view.
				if (type == 1) {
					holder.tv_date_item_num.setVisibility(View.GONE);
					holder.tv_date_item_price.setVisibility(View.GONE);
					str = "共" + mlist.get(position).housecount + "套";
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							str);
					ForegroundColorSpan ff = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
					// The span starts after 共 and covers the count: for housecount 12, str is 共12套
					// and characters 1 to 3 (end exclusive) are colored, which is 12.
					ssb.setSpan(ff, 1, mlist.get(position).housecount.length()+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					
					holder.tv_date_item_lable.setText(ssb);
				} else if (type == 2) {
					holder.tv_date_item_num.setVisibility(View.VISIBLE);
					holder.tv_date_item_price.setVisibility(View.VISIBLE);
					holder.tv_date_item_num.setText("共"
							+ mlist.get(position).housecount + "套");
					holder.tv_date_item_price.setText(mlist.get(position).houseprice);
					holder.tv_date_item_lable
					.setText("元/日");
				}
			}
			return convertView;
		}

		public class ViewHolder {

			TextView tv_date_item_title;
			TextView tv_date_item_bianhao;
			TextView tv_date_item_price;
			TextView tv_date_item_num;
			TextView tv_date_item_lable;
			ImageView iv_date_item_icon;
		}
	}

	private class ListClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks are ignored while loading is set and when the list is empty.
			if (loading)
				return;
			if (mlist == null || mlist.size() <= 0) {
				return;
			}
			// Positions from the list view count header rows, so those are subtracted to index
			// mlist.
			int index = position - lv_date_manage.getHeaderViewsCount();
			if (mlist.get(index) != null) {
				DateListItem dateItem = mlist.get(index);
				if (1 == type) {
					Intent intent = new Intent();
					// A count of 1 opens CalendarActivity with the whole item; larger counts open
					// CalendarViewActivity with only the parsed house id.
					if(Integer.valueOf(dateItem.housecount)==1)
					{							
						intent.putExtra("datelistitem", dateItem);
						intent.setClass(mContext, CalendarActivity.class);
						// These static flags are set on CalendarActivity before it starts; this
						// schedule path sets isPrice false and the price path below sets it true.
						CalendarActivity.isTouch = true;
						CalendarActivity.isPrice = false;
					}
					else
					{
						intent.setClass(mContext, CalendarViewActivity.class);
						intent.putExtra("houseid",Integer.parseInt(dateItem.houseid));
					}
					
					Analytics.trackEvent("游天下-2.5.0-a-排期管理页", "点击",
						"修改排期,1");
					startActivityForAnima(intent);
				} else if (2 == type) {
					Intent intent = new Intent(mContext,
							CalendarActivity.class);
					intent.putExtra("datelistitem", dateItem);
					CalendarActivity.isTouch = true;
					CalendarActivity.isPrice = true;

					Analytics.trackEvent("游天下-2.5.0-a-排期管理页", "点击",
					"修改价格,1");
					startActivityForAnima(intent);
				}
			}
		}

	}

}
