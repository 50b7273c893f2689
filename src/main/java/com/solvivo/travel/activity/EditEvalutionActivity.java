/*
 * Shows the list of stays waiting for a review, in two tabs (index 0 and 1) whose index is sent to
 * the server as "jumptype". onCreate finds the views and starts a GetEvalutionListTask, while
 * onResume and tab clicks go through DataRefresh, which resets paging, clears the shared list,
 * cancels any running task and starts a new one. The task's onPostExecute appends the returned
 * items to that list, which EvalutionListAdapter reads, and switches between the list, progress
 * bar, retry text and no-data image. Tapping a row's review view opens one of two review screens,
 * chosen by the current tab.
 */
package com.solvivo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.EvalutionDetail;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.WaitEvalutionListItem;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点评
 */
@SuppressLint("ResourceAsColor")
public class EditEvalutionActivity extends BaseActivity {
	private TextView tv_editevalution_list_owner, tv_editevalution_list_tenant;
	private ListView lv_editevalution_list;
	private TextView tv_editevalution_list_tips;
	private ProgressBar pb_editevalution_list_tips;
	private LayoutInflater mInflater;
	private LinearLayout ll_editevalution_list_tips;
	/**
	 * Rows the adapter shows; items are appended by each successful load and removed only by
	 * DataRefresh.
	 */
	private List<WaitEvalutionListItem> list;
	/**
	 * Item list of the most recent server response, before it is appended to list.
	 */
	private List<WaitEvalutionListItem> mlist;
	/**
	 * Paging state. DataRefresh resets it to 0, and the no-data image below is shown only while it
	 * is 0 or below.
	 */
	private int page = 0;
	/**
	 * Selected tab index (0 or 1): sent as jumptype, picks the row label prefix and picks which
	 * review activity a tap opens.
	 */
	private int current = 0;
	private ImageView tv_editevalution_nodata;
	private EvalutionListAdapter adapter;
	/**
	 * Bean of the most recent non-null response; row clicks read huodongname and huodongurl from
	 * it.
	 */
	private EvalutionDetail evalutionDetail;
	/**
	 * Kept so the running load can be cancelled before a new one replaces it.
	 */
	private GetEvalutionListTask currentTask;
	private ImageView iv_scroll_bar_1;
	private ImageView iv_scroll_bar_2;
	/**
	 * Overwritten with the layout of each newly inflated row, so it refers to the last row
	 * inflated.
	 */
	public LinearLayout ll_comment_bg;
	/**
	 * Read from the launching intent; decides where the back button leads.
	 */
	public boolean isfromorder=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.edit_evalution_list, LAYOUT_TYPE_HEADER);
		setHeaderBar("撰写评价");
		mInflater = LayoutInflater.from(mContext);
		// The caller can open a given tab; without the extra, tab 0 is used.
		current = getIntent().getIntExtra("current", 0);

		tv_editevalution_list_owner = (TextView) findViewById(R.id.tv_editevalution_list_owner);
		tv_editevalution_list_tenant = (TextView) findViewById(R.id.tv_editevalution_list_tenant);
		lv_editevalution_list = (ListView) findViewById(R.id.lv_editevalution_list);
		tv_editevalution_list_tips = (TextView) findViewById(R.id.tv_editevalution_list_tips);
		tv_editevalution_nodata = (ImageView) findViewById(R.id.tv_editevalution_nodata);
		pb_editevalution_list_tips = (ProgressBar) findViewById(R.id.pb_editevalution_list_tips);
		ll_editevalution_list_tips = (LinearLayout) findViewById(R.id.ll_editevalution_list_tips);
		iv_scroll_bar_1 = (ImageView) findViewById(R.id.iv_scroll_bar_1);
		iv_scroll_bar_2 = (ImageView) findViewById(R.id.iv_scroll_bar_2);
		isfromorder=getIntent().getBooleanExtra("isfromorder", false);
		list = new ArrayList<WaitEvalutionListItem>();
		adapter = new EvalutionListAdapter();
		lv_editevalution_list.setAdapter(adapter);
		// Highlights the starting tab before its data is requested.
		setCurrentTab(current);
		currentTask = new GetEvalutionListTask();
		currentTask.execute(current);
		tv_editevalution_list_owner.setOnClickListener(new TabClickListener());
		tv_editevalution_list_tenant
				.setOnClickListener(new TabClickListener());
		// The retry text restarts the load for the current tab and swaps itself for the progress
		// bar.
		tv_editevalution_list_tips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentTask != null && !currentTask.isCancelled())
					currentTask.cancel(true);
				currentTask = new GetEvalutionListTask();
				currentTask.execute(current);
				tv_editevalution_list_tips.setVisibility(View.GONE);
				pb_editevalution_list_tips.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isfromorder){
			finish();
		}else{
		Intent intent = new Intent(this, MyEvalutionActivity.class);
		startActivity(intent);
		finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataRefresh(current);
		lv_editevalution_list.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the tab index as its single parameter and returns a response bean plus an item list,
	 * or null on failure.
	 */
	private class GetEvalutionListTask extends
			AsyncTask<Integer, Void, Query<EvalutionDetail, WaitEvalutionListItem>> {

		private Exception mException;

		@Override
		protected Query<EvalutionDetail, WaitEvalutionListItem> doInBackground(
				Integer... params) {

			Query<EvalutionDetail, WaitEvalutionListItem> querybeanAndlist = null;
			try {

				HashMap<String, String> maphp = new HashMap<String, String>();
				// The logged-in user's id is taken from the result field of the app's user info.
				maphp.put("userid", mApp.getUserInfo().result);
				maphp.put("messagename", "pjdai");
				maphp.put("jumptype", params[0].toString());
				querybeanAndlist = HttpApi.getQueryBeanAndList(maphp,
						WaitEvalutionListItem.class, "dpj",
						EvalutionDetail.class, "pjdai");
			} catch (Exception e) {
				e.printStackTrace();
				// Kept for onPostExecute, which shows the failure reason when null is returned.
				mException = e;
			}
			return querybeanAndlist;
		}

		@Override
		protected void onPostExecute(
				Query<EvalutionDetail, WaitEvalutionListItem> result) {
			if (result != null) {
				evalutionDetail = result.getBean();
				mlist = result.getList();
				// A result of "1" means items may be present, "0" means there is nothing to show,
				// and any other value shows the server message and the retry text.
				if ("1".equals(evalutionDetail.result)) {
					if (mlist != null && mlist.size() > 0) {
						ll_editevalution_list_tips.setVisibility(View.GONE);
						lv_editevalution_list.setVisibility(View.VISIBLE);
						// Appends rather than replaces, so a load must follow DataRefresh clearing
						// the list or rows would be duplicated.
						list.addAll(mlist);
						adapter.notifyDataSetChanged();
					} else {
						// An empty list shows the no-data image only while page is 0 or below; if
						// mlist is null here, no view changes.
						if (page <= 0 && mlist != null && mlist.size() == 0) {
							lv_editevalution_list.setVisibility(View.GONE);
							ll_editevalution_list_tips
									.setVisibility(View.GONE);
							tv_editevalution_nodata.setVisibility(View.VISIBLE);
						}
					}
				} else if ("0".equals(evalutionDetail.result)) {
					lv_editevalution_list.setVisibility(View.GONE);
					pb_editevalution_list_tips.setVisibility(View.GONE);
					tv_editevalution_nodata.setVisibility(View.VISIBLE);
				} else {
					Common.createCustomToast(mContext, evalutionDetail.message);
					pb_editevalution_list_tips.setVisibility(View.GONE);
					tv_editevalution_list_tips.setVisibility(View.VISIBLE);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(
						EditEvalutionActivity.this, mException);
				// Failure decrements page; after DataRefresh sets it to 0 it becomes -1, which
				// still counts as the first page for the page <= 0 check.
				EditEvalutionActivity.this.page--;
				pb_editevalution_list_tips.setVisibility(View.GONE);
				tv_editevalution_list_tips.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			// Cancels the task again when the cancellation callback runs.
			cancel(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private class TabClickListener implements View.OnClickListener {
		public void onClick(View v) {
			dealTabSelect(v);
		}
	}

	/**
	 * Both tabs are reset to the normal colour first; an index other than 0 or 1 leaves both
	 * normal and the scroll bars unchanged.
	 */
	@SuppressLint("ResourceAsColor")
	private void setCurrentTab(int current) {
		int text_color_n = getResources().getColor(R.color.text_color_n);
		int text_color_s = getResources().getColor(R.color.text_color_s);
		tv_editevalution_list_owner.setTextColor(text_color_n);
		tv_editevalution_list_tenant.setTextColor(text_color_n);
		switch (current) {
		case 0:
			tv_editevalution_list_owner.setTextColor(text_color_s);
			iv_scroll_bar_1.setVisibility(View.VISIBLE);
			iv_scroll_bar_2.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tv_editevalution_list_tenant.setTextColor(text_color_s);
			iv_scroll_bar_1.setVisibility(View.INVISIBLE);
			iv_scroll_bar_2.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The list is cleared and the adapter notified before the new task starts, so the appended
	 * results begin from an empty list. Any running task is cancelled before being replaced.
	 */
	private void DataRefresh(int currentType) {
		current = currentType;
		page = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		lv_editevalution_list.setVisibility(View.GONE);
		tv_editevalution_nodata.setVisibility(View.GONE);
		// page was just set to 0, so the tips layout is always shown here.
		if (page == 0)
			ll_editevalution_list_tips.setVisibility(View.VISIBLE);
		pb_editevalution_list_tips.setVisibility(View.VISIBLE);
		tv_editevalution_list_tips.setVisibility(View.GONE);
		if (currentTask != null && !currentTask.isCancelled())
			currentTask.cancel(true);
		currentTask = new GetEvalutionListTask();
		currentTask.execute(current);
	}

	/**
	 * v must be a TextView because of the cast below. An unknown id keeps the current tab but
	 * still reloads it.
	 */
	public void dealTabSelect(View v) {
		int text_color_n = getResources().getColor(R.color.text_color_n);
		int text_color_s = getResources().getColor(R.color.text_color_s);
		tv_editevalution_list_owner.setTextColor(text_color_n);
		tv_editevalution_list_tenant.setTextColor(text_color_n);
		((TextView) v).setTextColor(text_color_s);

		switch (v.getId()) {
		case R.id.tv_editevalution_list_owner:
			current = 0;
			tv_editevalution_list_owner.setTextColor(text_color_s);
			iv_scroll_bar_1.setVisibility(View.VISIBLE);
			iv_scroll_bar_2.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_editevalution_list_tenant:
			current = 1;
			tv_editevalution_list_tenant.setTextColor(text_color_s);
			iv_scroll_bar_1.setVisibility(View.INVISIBLE);
			iv_scroll_bar_2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		DataRefresh(current);
		// Sets the same adapter on the list again after the reload has started.
		lv_editevalution_list.setAdapter(adapter);
	}

	/**
	 * Reads the activity's list directly; the item id is simply the row position.
	 */
	private class EvalutionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WaitEvalutionListItem entity = list.get(position);

			ViewHolder holder;
			// Only LinearLayout views are reused, since only those carry a ViewHolder tag set
			// below.
			if (convertView == null
					|| !(convertView instanceof LinearLayout)) {
				convertView = mInflater.inflate(R.layout.edit_evalution_item,
						null);
				ll_comment_bg = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_bg);

				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_evalution = (TextView) convertView
						.findViewById(R.id.tv_evalution);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The prefix follows the tab selected at bind time: tab 0 shows the landlord label and
			// tab 1 the tenant label.
			if (current == 0) {
				holder.tv_name.setText("房东：" + entity.username);
			} else {
				holder.tv_name.setText("租客：" + entity.username);
			}
			String time = entity.endtime;
			// If the conversion throws, the raw endtime string is shown unchanged.
			try {
				time = Common.getCreateAt(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tv_time.setText("退房时间" + "：" + time);

			holder.tv_title.setText(entity.housetitle);

			// A new listener is set on every bind and captures this position's entity, so recycled
			// rows open the item they currently show.
			holder.tv_evalution.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String houseid = entity.houseid;
					String time = entity.endtime;
					String name = entity.username;
					String housetitle = entity.housetitle;
					String userid = entity.userid;
					String orderid = entity.orderid;
					String touserid = entity.touserid;
					String usericon = entity.usericon;
					// Taken from the latest response bean rather than from the row item.
					String huodongname=evalutionDetail.huodongname;
					String huodongurl=evalutionDetail.huodongurl;
					Intent intent = new Intent();
					// Tab 0 opens HouseAssessActivity and tab 1 opens TenantAssessActivity, both
					// with the same extras.
					if (current == 0) {
						intent.setClass(EditEvalutionActivity.this,
								HouseAssessActivity.class);
					} else {
						intent.setClass(EditEvalutionActivity.this,
								TenantAssessActivity.class);
					}
					intent.putExtra("Id", houseid);
					intent.putExtra("lessor_name", name);
					intent.putExtra("outtime", time);
					intent.putExtra("houseTitle", housetitle);
					intent.putExtra("uid", userid);
					intent.putExtra("orderid", orderid);
					intent.putExtra("touserid", touserid);
					intent.putExtra("lessor_icon", usericon);
					intent.putExtra("huodongname", huodongname);
					intent.putExtra("huodongurl", huodongurl);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title; // 标题
			public TextView tv_evalution;
			public TextView tv_name; // 房东/租客
			public TextView tv_time; // 退房时间

		}
	}

}
