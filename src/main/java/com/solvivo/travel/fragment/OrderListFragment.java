/*
 * Loads the signed-in user's orders page by page and shows them in a pull-to-refresh list.
 * onViewCreated reads the "type" argument and starts a GetOrderListTask; onRefresh resets the page
 * to 0 and onLoadMore advances it, and each cancels the running task before starting a new one.
 * The task sends the page and a state filter derived from the type through HttpApi, then replaces
 * or extends the shared mlist, which OrderListAdapter renders. Tapping a row opens the order
 * detail; a RESULT_OK return clears the list and reloads from the first page.
 */
package com.solvivo.travel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.OrderDetailActivity;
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

public class OrderListFragment extends BaseFragment implements XListView.IXListViewListener{
	private XListView lv_order_manage;
	private LinearLayout ll_loading;
	private ProgressBar pb_progress;
	private TextView tv_progress;
	/**
	 * Shared by the adapter and the task. It is reassigned on a first-page load, so code must read
	 * the field each time rather than keep a reference to the list.
	 */
	private ArrayList<OrderListItem> mlist;
	private OrderListAdapter adapter;
	/**
	 * At most one fetch is tracked; refresh and load-more cancel it before replacing it, and a
	 * cancelled AsyncTask skips onPostExecute, so late results from it never reach the list.
	 */
	private GetOrderListTask currentTask;
	
	/** 当前页 */
	private int page = 0;
	
	/** 列表类型，决定查询的订单状态筛选 */
	private int current = 2;
	
	/**
	 * Shown only when the first page comes back successfully with no orders.
	 */
	private TextView iv_empty_order;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_order_manage = (XListView) view.findViewById(R.id.lv_order_manage);
		iv_empty_order = (TextView) view.findViewById(R.id.iv_empty_order);
		ll_loading = (LinearLayout)view.findViewById(R.id.progress);
		pb_progress = (ProgressBar)view.findViewById(R.id.pb_progress);
		tv_progress = (TextView)view.findViewById(R.id.tv_progress);
		mlist = new ArrayList<OrderListItem>();
		adapter = new OrderListAdapter();
		lv_order_manage.setAdapter(adapter);
		lv_order_manage.setXListViewListener(this);
		lv_order_manage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XListView positions count its header views, so they are subtracted to index
				// mlist; with one header, tapping the first order gives 1 - 1 = 0.
				position = position - lv_order_manage.getHeaderViewsCount();
				Analytics.showPageView("订单详情");
				if(mlist.get(position) != null){
					Intent intent = new Intent(mContext, OrderDetailActivity.class);
					intent.putExtra("orderid", mlist.get(position).oid);
					// Request code 100 is the one onActivityResult checks before reloading.
					startActivityForResult(intent, 100);
				}
			}
			
		});
		page = 0;
		// The fragment must be created with arguments holding "type"; the value is passed to the
		// task as params[0] to choose the state filter.
		current = getArguments().getInt("type");
		currentTask = new GetOrderListTask();
		currentTask.execute(current);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			// Emptying the list before onRefresh makes onPreExecute see page 0 with an empty list,
			// so the full-screen loading view is shown again.
			mlist.clear();
			adapter.notifyDataSetChanged();
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRefresh() {
		page = 0;
		if(currentTask != null && !currentTask.isCancelled()){
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute(current);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; if the task returns null, onPostExecute
		// decrements it, so 2 becomes 3 and then falls back to 2 for the next attempt.
		page++;
		if(currentTask != null && !currentTask.isCancelled()){
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute(current);
	}
	
	private class OrderListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The field is read on every call, so the adapter follows mlist after onPostExecute
			// replaces it.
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
			// New rows are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse it, so every field set below overwrites whatever the previous
			// order left.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_manage_item, null);
				holder = new ViewHolder();
				holder.tv_order_item_title = (TextView) convertView.findViewById(R.id.tv_order_item_title);
				holder.tv_order_item_price = (TextView) convertView.findViewById(R.id.tv_order_item_price);
				holder.tv_order_item_state = (TextView) convertView.findViewById(R.id.tv_order_item_state);
				holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
				holder.tv_order_item_in = (TextView) convertView.findViewById(R.id.tv_order_item_in);
				holder.tv_order_item_out = (TextView) convertView.findViewById(R.id.tv_order_item_out);
				holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
				holder.tv_zuke_name = (TextView) convertView.findViewById(R.id.tv_zuke_name);
				holder.iv_shangding = (ImageView) convertView.findViewById(R.id.iv_shangding);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(mlist.get(position) != null){
				// The badge visibility and the title are updated only when housetitle is
				// non-empty; a "1" in shanding shows the badge.
				if(!Common.isNullOrEmpty(mlist.get(position).housetitle)){
					if(mlist.get(position).shanding.equals("1")){
						holder.iv_shangding.setVisibility(View.VISIBLE);
					}else{
						holder.iv_shangding.setVisibility(View.GONE);
					}
					holder.tv_order_item_title.setText(mlist.get(position).housetitle);
				}
				holder.tv_order_no.setText("订单编号："+mlist.get(position).paycode);
				holder.tv_order_item_in.setText(mlist.get(position).begintime+" 入住");
				holder.tv_order_item_out.setText(mlist.get(position).endtime+" 退房");
				holder.tv_order_time.setText("订单日期："+mlist.get(position).ordertime);
				holder.tv_zuke_name.setText("租客："+mlist.get(position).zukename);
				holder.tv_order_no.setVisibility(View.VISIBLE);
				holder.tv_zuke_name.setVisibility(View.VISIBLE);
				// A blank price is set to "" so a recycled row does not keep the previous order's
				// amount.
				if(!Common.isNullOrEmpty(mlist.get(position).sumprice)){
					holder.tv_order_item_price.setText("￥"+mlist.get(position).sumprice);
				}else{
					holder.tv_order_item_price.setText("");
				}
				if(!Common.isNullOrEmpty(mlist.get(position).ostate)){
					// ostate must be numeric here, or parseInt throws. Codes outside 1–11 clear
					// the state text.
					switch (Integer.parseInt(mlist.get(position).ostate)) {
					case 1:
						holder.tv_order_item_state.setText("等待确认");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_topay));
						break;
					case 2:
						holder.tv_order_item_state.setText("接受(未付款)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_topay));
						break;
					case 3:
						holder.tv_order_item_state.setText("房东拒绝");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					case 4:
						holder.tv_order_item_state.setText("接受(已付款)");
						
						// For state 4 the label switches to the checked-out wording once the
						// current time reaches checkouttime, parsed as "yyyy-MM-dd HH:mm:ss" in
						// the default time zone; if parsing fails the paid label stays and the
						// colour is still applied.
						long curtime = System.currentTimeMillis();
						try{
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = df.parse(mlist.get(position).checkouttime);
							long time = date.getTime();
							if(curtime >= time){
								holder.tv_order_item_state.setText("接受(已退房)");
							}
						}catch (ParseException e) {
							e.printStackTrace();
						}
						
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					case 5:
						holder.tv_order_item_state.setText("租客取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					case 6:
						holder.tv_order_item_state.setText("房东取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					case 7:
						holder.tv_order_item_state.setText("接受(租客已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					case 8:
						holder.tv_order_item_state.setText("接受(房东已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					case 9:
						holder.tv_order_item_state.setText("接受(双方已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_accept));
						break;
					case 10:
						holder.tv_order_item_state.setText("过期");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					case 11:
						holder.tv_order_item_state.setText("系统取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.order_state_cancel));
						break;
					default:
						// Unknown codes clear the text but leave the colour from the row's
						// previous use.
						holder.tv_order_item_state.setText("");
						break;
					}
				}else{
					holder.tv_order_item_state.setText("");
				}
			}
			return convertView;
		}
		public class ViewHolder{
			TextView tv_order_item_title;
			TextView tv_order_item_price;
			TextView tv_order_item_state;
			TextView tv_order_no;
			TextView tv_zuke_name;
			TextView tv_order_time;
			TextView tv_order_item_in;
			TextView tv_order_item_out;
			ImageView iv_shangding;
		}
	}
	
	private class GetOrderListTask extends AsyncTask<Integer, Void, QueryResult<OrderListItem>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is hidden behind the spinner only on the first page with no data yet, so
			// refreshing a populated list keeps its rows visible.
			if(page == 0 && mlist.size() == 0){
				lv_order_manage.setVisibility(View.GONE);
				ll_loading.setVisibility(View.VISIBLE);
				pb_progress.setVisibility(View.VISIBLE);
				tv_progress.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected QueryResult<OrderListItem> doInBackground(Integer... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				// The user id comes from the result field of the application's stored user info;
				// the page size is fixed at 20.
				pairs.put("uid", mApp.getUserInfo().result);
				pairs.put("page", page+"");
				pairs.put("pagesize", "20");
				pairs.put("type", "1");
				pairs.put("messagename", "ol");
				// Types 1, 2 and any unlisted value send no selectstate; 3, 4 and 5 send ss1, ss2
				// and ss4.
				switch (params[0]) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					pairs.put("selectstate", "ss1");
					break;
				case 4:
					pairs.put("selectstate", "ss2");
					break;
				case 5:
					pairs.put("selectstate", "ss4");
					break;
				}
				QueryResult<OrderListItem> result = HttpApi.getQueryResultByPullXml(pairs, "order", OrderListItem.class);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<OrderListItem> result) {
			// Both pull indicators are stopped first, whatever the outcome.
			lv_order_manage.stopRefresh();
			lv_order_manage.stopLoadMore();
			if(result!= null){
				// "1" is success; "0" shows the server's message as a toast; any other result code
				// changes nothing.
				if("1".equals(result.result)){
					if(result.getList() != null && result.getList().size()>0){
						lv_order_manage.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						iv_empty_order.setVisibility(View.GONE);
						
						if(result.getList() != null){
							if (page == 0) {
								// The first page takes the returned list itself; later pages are
								// appended to it.
								mlist = result.getList();
							} else {
								mlist.addAll(result.getList());
							}
						}
						// count is the server's total and must be numeric. With count 45, after
						// pages 0 and 1 the list holds 40, so load-more stays on; after page 2 it
						// holds 45 and is turned off.
						if(mlist.size() < Integer.parseInt(result.count)){
							lv_order_manage.setPullLoadEnable(true);
						}else{
							lv_order_manage.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}else if(page == 0 && result.getList() != null && result.getList().size()==0){
						ll_loading.setVisibility(View.GONE);
						lv_order_manage.setVisibility(View.GONE);
						iv_empty_order.setVisibility(View.VISIBLE);
					}
				}else if("0".equals(result.result)){
					Common.createCustomToast(mContext, result.message);
				}
			}else{
				// Failure rolls the page back and swaps the spinner for the retry text in the
				// loading area.
				page--;
				pb_progress.setVisibility(View.GONE);
				tv_progress.setVisibility(View.VISIBLE);
			}
		}
		
	}

}
