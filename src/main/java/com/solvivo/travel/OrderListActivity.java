/*
 * Shows the signed-in user's orders in a list that fills 20 at a time from the server. onCreate
 * wires the views and starts the first GetOrderListTask. Tapping the footer row or the retry tip
 * moves page forward and starts a new task, while the title-bar refresh and a result for request
 * 110 go back to page 0 through DataRefresh. Each task sends the current page, parses the XML
 * reply off the main thread, and in onPostExecute either replaces or extends mlist before
 * OrderListAdapter redraws it. The static state flag stops list taps from acting again until a
 * load finishes or the screen resumes.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.OrderTransfer;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.OrderListItem;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity {
	private LayoutInflater inflater;
	private OrderListAdapter adapter;
	private ListView lv_order_manage;
	private LinearLayout ll_loading;
	private List<OrderListItem> mlist;
	private View footerView;
	private GetOrderListTask currentTask;
	private TextView tv_orderlist_nodata, moreTextView;
	private TextView tv_order_list_tips;
	private ProgressBar moreProgressBar, pb_order_list_tips;
	/**
	 * Static, so one value is shared by every instance; it is set by ListClickListener and cleared
	 * by onPostExecute and onResume.
	 */
	public static boolean state = false;// 记录是否处于加载状态
	private QueryResult<OrderListItem> queryResult;
	/**
	 * Also sent as the page parameter, so after two footer taps page is 2 and the server is asked
	 * for orders 41 to 60.
	 */
	private int page = 0;// 当前已加载的页数,目前是20一页，当刚进入程序时，为第0页，依次类推

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_manage);
		setTitleBar(1, "返回", "订单管理", "刷新");

		queryResult = new QueryResult<OrderListItem>();
		inflater = LayoutInflater.from(this);

		// Inflated once and reused: adding or removing this one view shows or hides the "more"
		// row, and the click listener tells footer taps apart by comparing against it.
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		moreProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		lv_order_manage = (ListView) findViewById(R.id.lv_order_manage);
		tv_orderlist_nodata = (TextView) findViewById(R.id.tv_orderlist_nodata);
		moreTextView = (TextView) footerView.findViewById(R.id.content);
		pb_order_list_tips = (ProgressBar) findViewById(R.id.pb_order_list_tips);
		tv_order_list_tips = (TextView) findViewById(R.id.tv_order_list_tips);
		// Added before setAdapter, since older ListView versions only accept footers attached
		// before the adapter is set.
		lv_order_manage.addFooterView(footerView);

		mlist = new ArrayList<OrderListItem>();
		adapter = new OrderListAdapter();
		lv_order_manage.setAdapter(adapter);
		currentTask = new GetOrderListTask();
		currentTask.execute();
		lv_order_manage.setOnItemClickListener(new ListClickListener());
		tv_order_list_tips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling first means only the new task posts results; page goes up again
				// because the failure path lowered it, so a failed page 1 (set back to 0) is
				// requested again as 1.
				if (currentTask != null && !currentTask.isCancelled()) {
					currentTask.cancel(true);
				}
				page = page + 1;
				currentTask = new GetOrderListTask();
				currentTask.execute();
				tv_order_list_tips.setVisibility(View.GONE);
				pb_order_list_tips.setVisibility(View.VISIBLE);
			}
		});
	}

	private class ListClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// While a load or a detail screen is pending, further taps are ignored.
			if (!state) {
				state = true;
				if (view.equals(footerView)) {
					page = page + 1;
					if (currentTask != null && !currentTask.isCancelled()) {
						currentTask.cancel(true);
					}
					currentTask = new GetOrderListTask();
					currentTask.execute();
				} else {
					// With no header rows, position maps straight to an index in mlist; the footer
					// sits after the items.
					if (mlist != null && mlist.size() > 0) {
						Analytics.showPageView("订单详情");
						if (mlist.get(position) != null) {
							// state stays true after this, so the list ignores taps until onResume
							// clears it on return.
							String oid = mlist.get(position).oid;
							// 订单详情
							new OrderTransfer(OrderListActivity.this, oid, "1").DealState();
						}
					}
				}
			}
		}

	}

	protected void onResume() {
		// Reset here so taps work again after coming back from a detail screen.
		state = false;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void handlerTitleBarEvent(int mode) {
		// Mode 1 closes the screen; mode 0 reloads, but not while the tip spinner is showing,
		// which signals a load in progress.
		if (mode == 1) {
			finish();
		} else if (mode == 0) {
			if (!pb_order_list_tips.isShown()) {
				DataRefresh();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 110 with RESULT_OK reloads; other results leave the list as it was.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			DataRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void DataRefresh() {
		// Removing before adding puts the footer back even if the last page dropped it, without
		// adding it twice.
		lv_order_manage.removeFooterView(footerView);
		mlist.clear();
		lv_order_manage.addFooterView(footerView);
		adapter.notifyDataSetChanged();
		// The loading view covers the empty list until onPostExecute shows it again.
		ll_loading.setVisibility(View.VISIBLE);
		lv_order_manage.setVisibility(View.GONE);

		pb_order_list_tips.setVisibility(View.VISIBLE);
		tv_order_list_tips.setVisibility(View.GONE);
		// With page 0, onPostExecute replaces mlist instead of appending to it.
		page = 0;
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads the activity's mlist field on every call, so swapping that list needs only
	 * notifyDataSetChanged.
	 */
	private class OrderListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public OrderListAdapter() {
			mInflater = (LayoutInflater) OrderListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new row caches its four TextViews in a ViewHolder tag, and
			// reused rows just fetch the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.order_manage_item, null);
				holder = new ViewHolder();
				holder.tv_order_item_title = (TextView) convertView.findViewById(R.id.tv_order_item_title);
				holder.tv_order_item_price = (TextView) convertView.findViewById(R.id.tv_order_item_price);
				holder.tv_order_item_state = (TextView) convertView.findViewById(R.id.tv_order_item_state);
				holder.tv_order_item_time = (TextView) convertView.findViewById(R.id.tv_order_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist.get(position) != null) {
				if (!Common.isNullOrEmpty(mlist.get(position).housetitle)) {
					// When shanding is "1", an image tag is added whose src is the drawable's
					// resource id as decimal text; the ImageGetter turns that text back into the
					// drawable.
					if (mlist.get(position).shanding.equals("1")) {
						ImageGetter imagegetter = new ImageGetter() {

							public Drawable getDrawable(String source) {
								int id = Integer.parseInt(source);
								Drawable d = getResources().getDrawable(id);
								// Html image spans need bounds set, or the image takes no space.
								d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
								return d;
							}
						};
						String title = mlist.get(position).housetitle + "&nbsp;&nbsp;<img src=\""
								+ R.drawable.a_order_list_shanding + "\">";
						holder.tv_order_item_title.setText(Html.fromHtml(title, imagegetter, null));
					} else {
						holder.tv_order_item_title.setText(mlist.get(position).housetitle);
					}
					// Shows the check-in and check-out values joined by fixed text, and only when
					// a title exists.
					holder.tv_order_item_time.setText(mlist.get(position).begintime + "入住，"
							+ mlist.get(position).endtime + "退房");
				} else {
					holder.tv_order_item_title.setText("");
					holder.tv_order_item_time.setText("");
				}
				// An empty sumprice blanks the price view; otherwise the value is shown with a ￥
				// prefix in gold-red.
				if (!Common.isNullOrEmpty(mlist.get(position).sumprice)) {
					holder.tv_order_item_price.setTextColor(getResources().getColor(R.color.t_gold_red));
					holder.tv_order_item_price.setText("￥" + mlist.get(position).sumprice);
				} else {
					holder.tv_order_item_price.setText("");
				}

				if (!Common.isNullOrEmpty(mlist.get(position).ostate)) {

					// ostate must be numeric text; codes outside 1 to 11 clear the state view.
					switch (Integer.parseInt(mlist.get(position).ostate)) {
					// Colours fall into groups: codes 1 and 2 orange, 4 and 7 to 9 blue, 3, 5, 6,
					// 10 and 11 red.
					case 1:
						holder.tv_order_item_state.setText("等待确认");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_orange));
						break;

					case 2:
						holder.tv_order_item_state.setText("接受(未付款)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_orange));
						break;

					case 3:
						holder.tv_order_item_state.setText("房东拒绝");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;

					case 4:
						holder.tv_order_item_state.setText("接受(已付款)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;

					case 5:
						holder.tv_order_item_state.setText("租客取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;

					case 6:
						holder.tv_order_item_state.setText("房东取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;

					case 7:
						holder.tv_order_item_state.setText("接受(租客已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;

					case 8:
						holder.tv_order_item_state.setText("接受(房东已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;

					case 9:
						holder.tv_order_item_state.setText("接受(双方已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;

					case 10:
						holder.tv_order_item_state.setText("过期");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;

					case 11:
						holder.tv_order_item_state.setText("系统取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;

					default:
						holder.tv_order_item_state.setText("");
						break;
					}
				} else {
					holder.tv_order_item_state.setText("");
				}
			}
			return convertView;
		}

		public class ViewHolder {
			TextView tv_order_item_title;
			TextView tv_order_item_price;
			TextView tv_order_item_state;
			TextView tv_order_item_time;
		}

	}

	/**
	 * Each task runs once, so every load makes a new instance; in and url are per-request working
	 * values.
	 */
	private class GetOrderListTask extends AsyncTask<Void, Void, QueryResult<OrderListItem>> {
		InputStream in = null;
		String url;

		@Override
		protected void onPreExecute() {
			// The footer shows a spinner instead of its text while a page loads.
			moreTextView.setText("");
			moreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected QueryResult<OrderListItem> doInBackground(Void... params) {
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uid", TravelApplication.UID);
				// page is read when the background work runs, so it uses whatever value the caller
				// set just before execute.
				paramsMap.put("page", page + "");
				paramsMap.put("pagesize", 20 + "");
				paramsMap.put("type", "1");
				url = NetManager.buildUrl("ol.ashx", paramsMap);

				in = NetManager.handleGetRequest(url);
				// Returned only; onPostExecute stores it in the field.
				return DataUtils.getQueryResultByPullXml(in, "order", new OrderListItem().getClass());
			} catch (Exception e) {
				// Any network or parse error becomes null, which onPostExecute treats as a failed
				// page.
				e.printStackTrace();

				return null;
			}
		}

		@Override
		protected void onPostExecute(QueryResult<OrderListItem> result) {
			if (result != null) {
				queryResult = result;
				// The reply code picks the branch: "1" shows data, "0" toasts the server message,
				// "-1" sends the user to login.
				if ("1".equals(queryResult.result)) {
					if (queryResult.getList() != null && queryResult.getList().size() > 0) {
						// 数据请求完成
						ll_loading.setVisibility(View.GONE);
						tv_orderlist_nodata.setVisibility(View.GONE);
						lv_order_manage.setVisibility(View.VISIBLE);
						moreTextView.setText("更多");
						moreProgressBar.setVisibility(View.GONE);// 隐藏进度条
						Common.isNullOrEmpty(queryResult.count);
						if (queryResult.getList() != null) {
							if (page == 0) {
								// Page 0 swaps in the reply's list object; the adapter sees it
								// because it reads the field.
								mlist = queryResult.getList();// 第一此加载

							} else {
								mlist.addAll(queryResult.getList());// 分页添加
							}
						}

						// 此条件判断是否已加到最后一页，是最后一页则去除footerView的显示
						if (mlist.size() >= Integer.parseInt(queryResult.count)) {
							// count is the server's total; with count "45", pages 0, 1 and 2 give
							// sizes 20, 40 and 45, and at 45 the footer is removed.
							lv_order_manage.removeFooterView(footerView);
						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page shows the no-orders message, while an empty later
						// page leaves the list unchanged.
						if (page == 0 && queryResult.getList() != null && queryResult.getList().size() == 0) {

							ll_loading.setVisibility(View.GONE);
							lv_order_manage.setVisibility(View.GONE);
							tv_orderlist_nodata
									.setText("您当前没有订单。\n你可以去www.lodging.example发布新的房屋出租信息。");
							tv_orderlist_nodata.setVisibility(View.VISIBLE);
						}
					}
				} else if ("0".equals(queryResult.result)) {
					Common.createCustomToast(OrderListActivity.this, queryResult.message);

				} else if ("-1".equals(queryResult.result)) {
					Common.login(OrderListActivity.this);
				}
			} else {
				// 请求失败，回退页码并显示重试提示
				page = page - 1;
				// The retry tip replaces the spinner so the user can request the same page again.
				pb_order_list_tips.setVisibility(View.GONE);
				tv_order_list_tips.setVisibility(View.VISIBLE);
			}
			// Runs for every reply, so list taps work again after success, a server message or a
			// failure.
			state = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
