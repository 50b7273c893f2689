/*
 * Shows a paged list of houses fetched from the server and opens a calendar screen for a tapped
 * house, in schedule mode (pageType 1) or price mode (pageType 2). onViewCreated reads the
 * arguments and starts the first fetch. Pull-to-refresh resets the page to 1 and load-more
 * advances it; each path cancels the running GetOrderListTask before starting a new one. On the UI
 * thread the task replaces mlist for page 1 or appends to it for later pages, and the adapter
 * reads that list. A failed fetch steps the page back, and on the first page it shows a retry text
 * that restarts the fetch.
 */
package com.solvivo.travel.fragment;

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

public class DateListFragment extends BaseFragment implements XListView.IXListViewListener{
	/**
	 * 1-based page number. It is read in doInBackground on a worker thread, and onPostExecute
	 * steps it back when a fetch fails.
	 */
	private int page = 1;
	/**
	 * Taken from the "positon" argument. A value of 1 selects schedule mode and 2 selects price
	 * mode. Any other value leaves the mode-specific row views unbound and makes taps do nothing.
	 */
	private int pageType;
	private String type;
	private LinearLayout ll_loading;
	private XListView lv_date_manage;
	private ProgressBar pb_progress;
	private TextView tv_progress;
	/**
	 * Replaced outright when page 1 arrives instead of cleared. The adapter reads this field on
	 * every call, so the new list is picked up.
	 */
	private List<DateListItem> mlist;
	private DateListAdapter adapter;
	/**
	 * The most recently started fetch. AsyncTask skips onPostExecute for a cancelled task, so
	 * cancelling it first keeps a stale page from being applied.
	 */
	private GetOrderListTask currentTask;
	private TextView iv_empty_order;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.date_manage, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArguments() must be non-null and carry "type". A missing "positon" key reads as 0,
		// which matches neither mode.
		type = getArguments().getString("type");
		pageType = getArguments().getInt("positon");
		ll_loading = (LinearLayout) view.findViewById(R.id.progress);
		lv_date_manage = (XListView) view.findViewById(R.id.lv_date_manage);
		iv_empty_order = (TextView) view.findViewById(R.id.iv_empty_order);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		lv_date_manage.setXListViewListener(this);
	    lv_date_manage.setPullLoadEnable(true);
	    lv_date_manage.setPullRefreshEnable(true);
		mlist = new ArrayList<DateListItem>();
		adapter = new DateListAdapter();
		lv_date_manage.setAdapter(adapter);
		// The first fetch starts at once with page 1.
		currentTask = new GetOrderListTask();
		currentTask.execute();
		lv_date_manage.setOnItemClickListener(new ListClickListener());
		tv_progress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry after a failed first page. The old task is cancelled so its result is
				// dropped, and the spinner replaces the retry text while the new fetch runs.
				if (currentTask != null && !currentTask.isCancelled()) {
					currentTask.cancel(true);
				}
				currentTask = new GetOrderListTask();
				currentTask.execute();
				tv_progress.setVisibility(View.GONE);
				pb_progress.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Back to the first page, so the result replaces the list instead of appending to it.
		page = 1;
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the fetch. If the fetch fails, onPostExecute steps it back,
		// so a failed load of page 3 leaves page at 2.
		page++;
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute();
	}
	
	private class GetOrderListTask extends AsyncTask<Void, Void, Query<DateListResult, DateListItem>>{

		@Override
		protected Query<DateListResult, DateListItem> doInBackground(Void... params) {
			// null stands for failure here. Any exception, including one from building the
			// parameters, is printed and null is returned, which leads to the network-failure
			// toast.
			Query<DateListResult, DateListItem> query = null;
			try {
				HashMap<String,String> paramsMap = new HashMap<String, String>();
				paramsMap.put("type", type);
				paramsMap.put("userid", mApp.getUserInfo().result);
				paramsMap.put("page", String.valueOf(page));
				// The page size of 20 matches the threshold of 20 tested against rowscount in
				// onPostExecute.
				paramsMap.put("pagesize", "20");
				paramsMap.put("messagename", "paiqilist");
				query = HttpApi.getQueryBeanAndList(paramsMap, DateListItem.class, "house", DateListResult.class, "root");
			} catch (Exception e) {
				e.printStackTrace();
			
			}
			return query;
		}
		@Override
		protected void onPostExecute(Query<DateListResult, DateListItem> result) {
			if(result != null){
				DateListResult bean = result.getBean();
				// Both indicators are stopped, whichever gesture started the fetch.
				lv_date_manage.stopRefresh();
				lv_date_manage.stopLoadMore();
				// A bean result of "1" is success, and "0" is a server-reported failure that
				// carries a message. A null bean or any other value changes nothing and keeps the
				// page number.
				if (bean != null && "1".equals(bean.result))
				{
					
					// An empty page after the first matches neither branch, so the list and the
					// page counter stay as they are.
					if (result.getList() != null && result.getList().size() > 0)
					{
						ll_loading.setVisibility(View.GONE);
						lv_date_manage.setVisibility(View.VISIBLE);
						if(result.getList() != null){
							if (page == 1) {
								mlist = result.getList();
							}else{
								mlist.addAll(result.getList());
							}
						}
						// rowscount is the total row count. For example, with 45 rows, page 1
						// brings 20 items: 45 > 20 enables load-more and 20 < 45 keeps it on. Page
						// 3 brings 5 more, 25 + 20 = 45 >= 45, which turns it off.
						if(Integer.parseInt(bean.rowscount) > 20){
						    lv_date_manage.setPullLoadEnable(true);
						}else{
							 lv_date_manage.setPullLoadEnable(false);
						}
						if(mlist.size() >= Integer.parseInt(bean.rowscount)){
							lv_date_manage.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}
					else if (page == 1 && result.getList() != null && result.getList().size() == 0)
					{
						ll_loading.setVisibility(View.GONE);
						lv_date_manage.setVisibility(View.GONE);
						if (pageType == 1) {
							iv_empty_order.setText("没有可以修改排期的房间");
						}else if (pageType == 2) {
							iv_empty_order.setText("没有可以修改价格的房间");
						}
						iv_empty_order.setVisibility(View.VISIBLE);
					}
				}else if (bean != null && "0".equals(bean.result)) {
					Common.createCustomToast(mContext, bean.message);
					// Steps back the page that onLoadMore advanced; page 1 stays 1. Only a
					// first-page failure swaps the spinner for the retry text.
					page = page > 1 ? page - 1 : 1;
					if (page == 1)
					{
						pb_progress.setVisibility(View.GONE);
						tv_progress.setVisibility(View.VISIBLE);
					}
				}
			}else{
				lv_date_manage.stopRefresh();
				lv_date_manage.stopLoadMore();
				Common.createCustomToast(mContext, "网络连接失败 请稍候重试");
				page = page > 1 ? page - 1 : 1;
				if (page == 1)
				{
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
	}
	
	private class DateListAdapter extends BaseAdapter{

		/**
		 * Built from mContext when the adapter is created in onViewCreated, after onAttach has set
		 * that field.
		 */
		private LayoutInflater mInflater = LayoutInflater.from(mContext);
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
			ViewHolder holder = null;
			// View-holder reuse: the child views are looked up once per inflated row and kept in
			// the tag for recycled rows.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.date_manage_item, null);
				holder = new ViewHolder();
				holder.tv_date_item_title = (TextView) convertView.findViewById(R.id.tv_date_item_title);
				holder.tv_date_item_bianhao = (TextView) convertView.findViewById(R.id.tv_date_item_bianhao);
				holder.tv_date_item_price = (TextView) convertView.findViewById(R.id.tv_date_item_price1);
				holder.iv_date_item_icon = (ImageView) convertView.findViewById(R.id.iv_house_icon);
				holder.tv_date_item_lable = (TextView) convertView.findViewById(R.id.tv_date_item_lable);
				holder.tv_date_item_num = (TextView) convertView.findViewById(R.id.tv_date_item_num);
				convertView.setTag(holder);
			}else{
				holder  = (ViewHolder) convertView.getTag();
			}
			if (mlist.get(position) != null) {
				holder.tv_date_item_title.setText(mlist.get(position).housetitle);
				holder.tv_date_item_bianhao.setText("房源编号:"+mlist.get(position).houseid);
				// An image is requested at 110 by 80 when housepic has a value. When it is null or
				// empty, the loader is called with null for this row's image view.
				if (!Common.isNullOrEmpty(mlist.get(position).housepic)) {
					LoaderImageExpandUtil.displayImage(Common.getImgPathC(mlist.get(position).housepic, 110, 80), holder.iv_date_item_icon);
				}else{
					LoaderImageExpandUtil.displayImage(null, holder.iv_date_item_icon);
				}
				if (pageType == 1) {
					holder.tv_date_item_num.setVisibility(View.GONE);
					holder.tv_date_item_price.setVisibility(View.GONE);
					// This local page shadows the page counter field and holds only the label
					// text.
					String page = "共"+mlist.get(position).housecount+"套";
					SpannableStringBuilder builder = new SpannableStringBuilder(page);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.text_blue));
					// The text is "共" followed by the count and "套", so the count runs from index
					// 1 to length+1. For example, housecount "12" gives "共12套", and indices 1..3
					// color "12".
					builder.setSpan(blueSpan, 1, mlist.get(position).housecount.length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.tv_date_item_lable.setText(builder);
				}else if (pageType == 2) {
					// Price mode shows the count and price views, and the label becomes the
					// per-day unit.
					holder.tv_date_item_num.setVisibility(View.VISIBLE);
					holder.tv_date_item_price.setVisibility(View.VISIBLE);
					holder.tv_date_item_num.setText("共"+mlist.get(position).housecount+"套");
					holder.tv_date_item_price.setText(mlist.get(position).houseprice);
					holder.tv_date_item_lable.setText("元/日");
				}
			}
			return convertView;
		}
		public class ViewHolder{
			ImageView iv_date_item_icon;
			TextView tv_date_item_title;
			TextView tv_date_item_bianhao;
			TextView tv_date_item_price;
			TextView tv_date_item_num;
			TextView tv_date_item_lable;
		}
		
	}
	
	private class ListClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mlist != null && mlist.size() > 0) {
				// Positions from the XListView include its header views. With one header, tapping
				// the first row gives position 1, which maps to index 0.
				final int pos = position - lv_date_manage.getHeaderViewsCount();
				if (mlist.get(pos) != null) {
					DateListItem dateItem = mlist.get(pos);
					if (pageType ==1) {
						Intent intent = new Intent();
						// With exactly one house the item opens directly in CalendarActivity.
						// Otherwise CalendarViewActivity receives the numeric houseid.
						if (Integer.valueOf(dateItem.housecount) == 1) {
							intent.putExtra("datelistitem", dateItem);
							intent.setClass(mContext, CalendarActivity.class);
							// These are static fields, so they outlive any one launch and are set
							// again before every start to choose the mode.
							CalendarActivity.isTouch=true;
							CalendarActivity.isPrice = false;
						}else{
							intent.setClass(mContext, CalendarViewActivity.class);
							intent.putExtra("houseid", Integer.parseInt(dateItem.houseid));
						}
						Analytics.trackEvent("游天下-2.5.0-a-排期管理页", "点击", "修改排期,"+1);
						startActivity(intent);
					}else if (pageType == 2) {
						// Price mode always opens CalendarActivity, whatever the house count, with
						// isPrice set to true.
						Intent intent = new Intent(mContext, CalendarActivity.class);
						intent.putExtra("datelistitem", dateItem);
						CalendarActivity.isTouch=true;
						CalendarActivity.isPrice = true;
						Analytics.trackEvent("游天下-2.5.0-a-排期管理页", "点击", "修改价格,"+1);
						startActivity(intent);
					}
				}
			}
		}
		
	}

}
