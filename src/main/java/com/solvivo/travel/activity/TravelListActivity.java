/*
 * Shows a paged list of orders for one trip category, chosen by the "type" intent extra, and opens
 * a detail screen when a row is tapped. onCreate builds the list and starts the first
 * GetOrderListTask. Pull-to-refresh and load-more start further tasks that share the page counter
 * and mlist with the adapter. Each task fetches one page of 20 on a background thread, then on the
 * UI thread either replaces (page 0) or extends mlist and toggles load-more against the server's
 * total count. Returning from the detail screen with RESULT_OK clears the list and reloads from
 * page 0.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.OrderListItem;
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

public class TravelListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView lv_travel_list;
	private OrderListAdapter adapter;
	/**
	 * Rows from every loaded page in server order; read by the adapter and click handler, written
	 * only in onPostExecute and onActivityResult.
	 */
	private List<OrderListItem> mlist;
	/**
	 * Zero-based page index sent with each request; reset by refresh, raised by load-more, and
	 * stepped back when a later page fails, so the next load-more asks for the same page again.
	 */
	private int page = 0;
	/**
	 * Also sent as the request's type parameter, picks the header title, and when 4 makes states 1
	 * and 2 render as expired; defaults to 2 when the extra is absent.
	 */
	private int current = 2;// 2-当前行程，3-计划行程，4-历史行程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.travel_list, LAYOUT_TYPE_HEADER_PROGRESS);
		current = getIntent().getIntExtra("type", 2);

		setTitle();

		initView();

		mlist = new ArrayList<OrderListItem>();
		adapter = new OrderListAdapter();
		lv_travel_list.setAdapter(adapter);

		// Runs with page 0 and an empty list, so onPreExecute shows the full loading view.
		new GetOrderListTask().execute(current);

		lv_travel_list.setXListViewListener(this);
		
		lv_travel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView counts its header views in the position, so they are subtracted to
				// index mlist; with one header, position 1 opens mlist.get(0).
				int i = position - lv_travel_list.getHeaderViewsCount();
				Analytics.showPageView("行程详情");
				if (mlist.get(i) != null) {
					Intent intent = new Intent(mContext, TravelDetailActivity.class);
					intent.putExtra("orderid", mlist.get(i).oid);
					// Request code 100 is matched in onActivityResult to reload the list when the
					// detail screen returns RESULT_OK.
					startActivityForResultAndAnima(intent, 100);
				}
			}
		});

	}

	private void initView() {
		lv_travel_list = (XListView) findViewById(R.id.lv_travel_list);
	}

	private void setTitle() {
		String title = "";
		// Any other type leaves the title empty.
		switch (current) {
		case 2: {
			title = "当前行程";
			break;
		}
		case 3: {
			title = "计划行程";
			break;
		}
		case 4: {
			title = "历史行程";
			break;
		}
		}

		setHeaderBar(title);
	}

	@Override
	public void onRefresh() {
		page = 0;
		new GetOrderListTask().execute(current);
	}

	@Override
	public void onLoadMore() {
		page++;
		new GetOrderListTask().execute(current);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Clearing first empties the visible rows and lets the refresh's onPreExecute see page
			// 0 with an empty list, so the full loading view is shown.
			mlist.clear();
			adapter.notifyDataSetChanged();
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetOrderListTask extends AsyncTask<Integer, Void, QueryResult<OrderListItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first load into an empty list uses the full-screen loader; other loads rely
			// on the list's own refresh and load-more indicators.
			if (page == 0 && mlist.size() == 0) {
				onPreLoading();
			}
		}

		@Override
		protected QueryResult<OrderListItem> doInBackground(Integer... params) {
			QueryResult<OrderListItem> queryResult = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", mApp.getUserInfo().result);
				map.put("page", "" + page);
				map.put("pagesize", "20");
				map.put("type", params[0].toString());
				map.put("messagename", "ol");

				queryResult = HttpApi.getQueryResultByPullXml(map, "order", OrderListItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<OrderListItem> result) {
			// Both indicators are stopped whatever the outcome.
			lv_travel_list.stopRefresh();
			lv_travel_list.stopLoadMore();
			if (result != null) {
				if ("1".equals(result.result)) {
					if (result.getList() != null && result.getList().size() > 0) {
						onLoadSuccess();
						if (result.getList() != null) {
							// A page-0 result replaces the list so a refresh does not duplicate
							// rows.
							if (page == 0) {
								mlist.clear();
							}
							mlist.addAll(result.getList());
						}
						// Load-more stays enabled while fewer rows are held than the server's
						// total; with count 45 the list grows 20, 40 (enabled), then 45
						// (disabled).
						if (mlist.size() < Integer.parseInt(result.count)) {
							lv_travel_list.setPullLoadEnable(true);
						} else {
							lv_travel_list.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					} else if (page == 0 && result.getList() != null && result.getList().size() == 0) {
						onLoadEmpty("", R.drawable.iv_empty_travel);
					}
				} else {
					Common.createCustomToast(mContext, result.message);
					// Undoes onLoadMore's increment; a page-0 failure shows the error view
					// instead.
					if (page > 0) {
						page--;
					} else {
						onLoadError();
					}
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				if (page > 0) {
					page--;
				} else {
					onLoadError();
				}
			}
		}
	}

	private class OrderListAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_manage_item, null);
				holder = new ViewHolder();
				holder.tv_order_item_title = (TextView) convertView.findViewById(R.id.tv_order_item_title);
				holder.tv_order_item_price = (TextView) convertView.findViewById(R.id.tv_order_item_price);
				holder.tv_order_item_state = (TextView) convertView.findViewById(R.id.tv_order_item_state);
				holder.tv_order_item_in = (TextView) convertView.findViewById(R.id.tv_order_item_in);
				holder.tv_order_item_out = (TextView) convertView.findViewById(R.id.tv_order_item_out);
				holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
				holder.iv_shangding = (ImageView) convertView.findViewById(R.id.iv_shangding);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mlist.get(position) != null && mlist.size() > 0) {
				if (!Common.isNullOrEmpty(mlist.get(position).housetitle)) {
					// A shanding value of "1" shows the badge image; the title is set either way.
					if (mlist.get(position).shanding.equals("1")) {
						holder.iv_shangding.setVisibility(View.VISIBLE);
						holder.tv_order_item_title.setText(mlist.get(position).housetitle);
					} else {
						holder.iv_shangding.setVisibility(View.GONE);
						holder.tv_order_item_title.setText(mlist.get(position).housetitle);
					}
					holder.tv_order_item_in.setText(mlist.get(position).begintime + "入住");
					holder.tv_order_item_out.setText(mlist.get(position).endtime + "退房");
				} else {
					// Every field is reset because the row view may be recycled from another
					// order.
					holder.iv_shangding.setVisibility(View.GONE);
					holder.tv_order_item_title.setText("");
					holder.tv_order_item_in.setText("");
					holder.tv_order_item_out.setText("");
				}

				if (!Common.isNullOrEmpty(mlist.get(position).sumprice)) {
					holder.tv_order_item_price.setText("￥" + mlist.get(position).sumprice);
				} else {
					holder.tv_order_item_price.setText("");
				}

				if (!Common.isNullOrEmpty(mlist.get(position).ostate)) {
					// ostate is parsed as an int to choose the label and its colour.
					switch (Integer.parseInt(mlist.get(position).ostate)) {
					case 1:
						// In the history list (type 4), waiting and unpaid orders render as
						// expired.
						if (current == 4) {
							holder.tv_order_item_state.setText("过期");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						} else {
							holder.tv_order_item_state.setText("等待确认");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_topay));
						}
						break;
					case 2:
						if (current == 4) {
							holder.tv_order_item_state.setText("过期");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						} else {
							holder.tv_order_item_state.setText("接受(未付款)");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_topay));
						}
						break;
					// 房东拒绝
					case 3:
						holder.tv_order_item_state.setText("房东拒绝");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					// 已付款，退房时间已过则显示已退房
					case 4:
						holder.tv_order_item_state.setText("接受(已付款)");
						long curtime = System.currentTimeMillis();
						try {
							// checkouttime must match this pattern; if it fails to parse, the paid
							// label stays.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = df.parse(mlist.get(position).checkouttime);
							long time = date.getTime();
							// Once the current time reaches checkout, the label switches to
							// checked out; a checkout at 12:00:00 viewed at 12:00:01 shows it.
							if (curtime >= time) {
								holder.tv_order_item_state.setText("接受(已退房)");
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					// 租客取消
					case 5:
						holder.tv_order_item_state.setText("租客取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					// 房东取消
					case 6:
						holder.tv_order_item_state.setText("房东取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					// 租客已评
					case 7:
						holder.tv_order_item_state.setText("接受(租客已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					// 房东已评
					case 8:
						holder.tv_order_item_state.setText("接受(房东已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					// 双方已评
					case 9:
						holder.tv_order_item_state.setText("接受(双方已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					// 过期
					case 10:
						holder.tv_order_item_state.setText("过期");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					// Unknown state codes clear the label so a recycled row keeps no stale state.
					default:
						holder.tv_order_item_state.setText("");
						break;
					}
				} else {
					holder.tv_order_item_state.setText("");
				}

				holder.tv_order_time.setText("订单日期：" + mlist.get(position).ordertime);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views in the view tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		public class ViewHolder {
			TextView tv_order_item_title;
			TextView tv_order_item_price;
			TextView tv_order_item_state;
			TextView tv_order_item_in;
			TextView tv_order_item_out;
			TextView tv_order_time;
			ImageView iv_shangding;
		}
	}

}
