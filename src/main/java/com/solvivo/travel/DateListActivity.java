/*
 * Shows the signed-in user's houses for scheduling as a list that loads 20 rows per page from
 * paiqilist.ashx. GetOrderListTask fetches a page on a background thread, and its onPostExecute
 * either replaces or extends mlist, which the adapter reads on each redraw. A click on the footer
 * row bumps page and starts a new task. A click on a house row opens a dialog that leads to the
 * calendar or price screen. A static state flag, set on footer clicks and cleared when a load
 * finishes or the activity resumes, stops repeated footer taps from queuing overlapping page
 * loads.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.calendar.CalendarActivity;
import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.DateListItem;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排期管理页
 */
public class DateListActivity extends BaseActivity {

	private LinearLayout ll_loading;
	private ListView lv_date_manage;
	private List<DateListItem> mlist;
	/**
	 * Holds the single load in flight; every new load first cancels it, so only the newest task's
	 * result reaches onPostExecute.
	 */
	private GetOrderListTask currentTask;
	private DateListAdapter adapter;	
	private LayoutInflater inflater;
	/**
	 * The 1-based page number sent with the next request; it is read on the background thread when
	 * the task runs.
	 */
	private int page = 1;
	private View footerView;
	private ProgressBar moreProgressBar;
	private TextView moreTextView,tv_date_list_tips,tv_datelist_nodata;
	private ProgressBar pb_date_list_tips;
	/**
	 * Static, so it is shared by every instance of this activity; it is true from a footer click
	 * until the resulting load finishes.
	 */
	public static boolean state = false;
	private ImageView iv_datelist_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.date_manage);
		setTitleBar(1, "返回", "排期管理", "false");
		inflater = LayoutInflater.from(this);
		// Inflated with no parent, because the ListView attaches it as a footer row rather than as
		// a child of some layout.
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		moreProgressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar);
		
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		lv_date_manage = (ListView) findViewById(R.id.lv_date_manage);
		tv_datelist_nodata = (TextView) findViewById(R.id.tv_datelist_nodata);
		iv_datelist_nodata = (ImageView) findViewById(R.id.iv_datelist_nodata2);
		moreTextView = (TextView) footerView.findViewById(R.id.content);
		pb_date_list_tips = (ProgressBar) findViewById(R.id.pb_date_list_tips);
		tv_date_list_tips = (TextView) findViewById(R.id.tv_date_list_tips);
		// The footer is added before setAdapter because older ListView versions only accept
		// footers added before an adapter is set.
		lv_date_manage.addFooterView(footerView);
		mlist = new ArrayList<DateListItem>();
		adapter = new DateListAdapter();
		lv_date_manage.setAdapter(adapter);
		currentTask = new GetOrderListTask();
		currentTask.execute();
		lv_date_manage.setOnItemClickListener(new ListClickListener());

		tv_date_list_tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel(true) also interrupts the worker. A cancelled AsyncTask gets onCancelled
				// rather than onPostExecute, so a superseded response never touches the list.
				if (currentTask != null && ! currentTask.isCancelled()) {
					currentTask.cancel(true);
				}
				 currentTask = new GetOrderListTask();
				 currentTask.execute();
				 tv_date_list_tips.setVisibility(View.GONE);
				 pb_date_list_tips.setVisibility(View.VISIBLE);
			}
		});
		
		Analytics.showPageView("游天下-1.5.2-排期管理页");
	}
	
	@Override
	protected void onResume() {
		// Cleared on every resume so that a flag left set by another instance, or by a load that
		// never finished, cannot block footer clicks here.
		state = false;
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Mode 1 is the left title button, which closes the screen; mode 0 reloads from page one.
		if (mode == 1) {
			finish();
		}
		else if(mode == 0){
			// isShown also checks the view's ancestors, so a reload starts only while the tips
			// progress bar is actually on screen-hidden.
			if (!pb_date_list_tips.isShown()) {
				DataRefresh();
			}
		}
	}

	
	private void DataRefresh() {
		// The footer is removed and added again so that one dropped after the last page comes back
		// for the reloaded list.
		lv_date_manage.removeFooterView(footerView);
		mlist.clear();
		lv_date_manage.addFooterView(footerView);
		adapter.notifyDataSetChanged();
		ll_loading.setVisibility(View.VISIBLE);
		lv_date_manage.setVisibility(View.GONE);
		pb_date_list_tips.setVisibility(View.VISIBLE);
		tv_date_list_tips.setVisibility(View.GONE);
		page = 1;
		if (currentTask != null && ! currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute();
	}
	
	
	private class DateListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		public DateListAdapter(){
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// Counts only data rows. The ListView wraps this adapter and puts the footer at
			// position mlist.size().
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.date_manage_item, null);
				holder = new ViewHolder();
				holder.tv_date_item_title = (TextView) convertView.findViewById(R.id.tv_date_item_title);
				holder.tv_date_item_bianhao = (TextView) convertView.findViewById(R.id.tv_date_item_bianhao);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null entry is skipped, so a recycled row keeps the text of the item it showed
			// before.
			if (mlist.get(position) != null) {
				holder.tv_date_item_title.setText(mlist.get(position).housetitle);
				holder.tv_date_item_bianhao.setText("编号:"+mlist.get(position).houseid);
			}
			return convertView;
		}
		
		public class ViewHolder {
			TextView tv_date_item_title;
			TextView tv_date_item_bianhao;
		}

	}
	
	
	private class GetOrderListTask extends AsyncTask<Void, Void, QueryResult<DateListItem>>{
		String url;
		InputStream in = null;
		@Override
		protected QueryResult<DateListItem> doInBackground(Void... params) {
				QueryResult<DateListItem> result = null;			
				try {
				
					HashMap<String, String> values = new HashMap<String, String>();
					values.put("userid", TravelApplication.UID);
					values.put("page", page+"");
					values.put("pagesize", "20");
					
				// Posts userid, page and pagesize to the handler and parses its XML. Elements
				// named house become DateListItem rows in the result.
				result = HttpResult.getQueryResultByPullXml("paiqilist.ashx", values, "house", DateListItem.class);
				
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			// The footer shows only a spinner while a page loads; it reads 更多 again after a page
			// with rows arrives.
			moreTextView.setText("");
			moreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(QueryResult<DateListItem> result) {
			if(result != null)
			{
				// The result codes are handled as follows: "1" means data follows, "0" shows the
				// server's message as a toast, and "-1" sends the user to login.
				if("1".equals(result.result))
				{
					if(result.getList()!= null && result.getList().size()>0)
					{
						ll_loading.setVisibility(View.GONE);
						lv_date_manage.setVisibility(View.VISIBLE);
						moreTextView.setText("更多");
						moreProgressBar.setVisibility(View.GONE);
						String count = result.count;
						if (Common.isNullOrEmpty(count))
							count = "0";
						
						if (result.getList() != null) {
							// Page 1 replaces the list reference, which the adapter picks up
							// because it always reads the mlist field. Later pages append. For
							// example, with rowscount 45: page 1 gives 20 rows, page 2 gives 40,
							// and page 3 gives 45, which removes the footer.
							if (page == 1) {
								mlist = result.getList();
								
							} else {
								mlist.addAll(result.getList());
							}
						}
						// all rows loaded: drop the "more" footer
						if(mlist.size() >= Integer.parseInt(result.rowscount))
							lv_date_manage.removeFooterView(footerView);
						adapter.notifyDataSetChanged();
						
					}else if(page == 1 && result.getList() != null && result.getList().size() == 0)
					{
						ll_loading.setVisibility(View.GONE);
						lv_date_manage.setVisibility(View.GONE);
						tv_datelist_nodata.setText("您还没有可以排期的房间");
						tv_datelist_nodata.setVisibility(View.VISIBLE);
						iv_datelist_nodata.setVisibility(View.VISIBLE);
					}
				}
				else if("0".equals(result.result))
				{
					
					Common.createCustomToast(DateListActivity.this, result.message);
				}
				else if("-1".equals(result.result))
				{
					
					Common.login(DateListActivity.this);
					
				}
			}else
			{
				// On failure the tips spinner is swapped for the tappable retry text.
				Toast.makeText(DateListActivity.this, "网络连接失败 请稍候重试", Toast.LENGTH_SHORT).show();
				pb_date_list_tips.setVisibility(View.GONE);
				tv_date_list_tips.setVisibility(View.VISIBLE);
			}
			// Reset on every completed load, success or not, so the footer can be clicked again.
			state = false;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	} 
	
	private class ListClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!state){
				if (view.equals(footerView)) {
					state = true;
					// page is increased before the task starts, because doInBackground reads it
					// when it runs.
					page++;
					if (currentTask != null && ! currentTask.isCancelled()) {
						currentTask.cancel(true);
					}
					currentTask = new GetOrderListTask();
					currentTask.execute();
				}else{
					// position indexes mlist directly. A footer click is handled above, so it never
					// reaches here.
					if(mlist != null && mlist.size() > 0 && mlist.get(position) != null)
					{
						final DateListItem dateItem = mlist.get(position);
						final String[] item1 = { "修改排期", "修改价格"};
						
						// mContext comes from BaseActivity and is used as the dialog's owner.
						Context context=mContext;
						new AlertDialog.Builder(context).setIcon(R.drawable.operating_icon).setTitle("操作")
								.setItems(item1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index into item1: 0 opens the calendar to edit the
								// schedule, and 1 opens the price setter. Both receive the clicked
								// DateListItem as the datelistitem extra.
								if(which == 0)
								{
									Intent intent = new Intent();
									intent.putExtra("datelistitem", dateItem);
									intent.setClass(DateListActivity.this, CalendarActivity.class);
									// The static flag on CalendarActivity is set before launch so
									// the new screen reads it when it starts.
									CalendarActivity.isTouch = true;
							    	Analytics.trackEvent("游天下-1.5.4-排期管理页", "点击", "修改排期,1");
									ActivityAnimaUtils.startActivity(intent, DateListActivity.this);
								}else if(1 == which)
								{
									Intent intent = new Intent(DateListActivity.this,CalendarPriceSet.class);
									intent.putExtra("datelistitem", dateItem);
									CalendarActivity.isTouch = true;
							    	Analytics.trackEvent("游天下-1.5.4-排期管理页", "点击", "修改价格,1");
									ActivityAnimaUtils.startActivity(intent, DateListActivity.this);
								}
							}
						}).create().show();
					}
				}
			}
		}
	}
}
