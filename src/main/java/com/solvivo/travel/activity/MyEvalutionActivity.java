/*
 * Shows the signed-in user's evaluations as a paged list in one of two tabs, chosen by current (0
 * or 1). DataRefresh resets paging, clears the list and starts a GetEvalutionListTask. That task's
 * onPostExecute appends each page to the shared list field, which EvalutionListAdapter reads, and
 * removes the footer once totalcount items are loaded. A click on the footer fetches the next page
 * unless a load is already running. Tab clicks go through TabClickListener to dealTabSelect, which
 * sets current and refreshes. The header button opens EditEvalutionActivity on a tab chosen by the
 * summary's weitype.
 */
package com.solvivo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.EvalutionDetail;
import com.solvivo.travel.entity.EvalutionListItem;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyEvalutionActivity extends BaseActivity {
	private TextView tv_evalution_list_tips, eval_weicount;
	private ImageView iv_scroll_bar_1, iv_scroll_bar_2, img_right2;
	private TextView tv_evalution_list_send;
	private TextView tv_evalution_list_receive;
	private TextView tv_back;
	/**
	 * One-based page number sent to the server. DataRefresh resets it to 1, a footer click raises
	 * it, and a failed fetch lowers it again when it is above 1.
	 */
	private int page = 1;
	/**
	 * Tab index, 0 or 1. It is sent as pjtype, and the adapter uses it to choose which rating
	 * field to show.
	 */
	private int current = 0;
	private ProgressBar pb_evalution_list_tips, moreProgressBar;
	private ListView list_evalution_list;
	private LinearLayout ll_evalution_list_tips, ll_evalution_nodata;
	public LinearLayout ll_comment_bg;
	/**
	 * Items gathered across all loaded pages and the adapter's backing data. It is only changed on
	 * the UI thread: cleared in DataRefresh and extended in onPostExecute.
	 */
	private List<EvalutionListItem> list;

	private EvalutionListAdapter adapter;
	private View footerView;
	private TextView moreTextView;
	/**
	 * Latest fetch. It is checked so loads don't overlap, and cancelled before a refresh starts a
	 * new one.
	 */
	private GetEvalutionListTask currentTask;

	private LayoutInflater inflater;

	/**
	 * Summary from the last response. It stays null until the first result arrives, yet the scroll
	 * listener and the img_right2 handler both read it.
	 */
	public EvalutionDetail evalutionDetail;
	/**
	 * Items of the last page received, before they are appended to list.
	 */
	private List<EvalutionListItem> mlist;

	public MyEvalutionActivity evalution;
	public LinearLayout ll_evalution_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.evalution_list, LAYOUT_TYPE_NORMAL);
		evalution = this;
		initView();
		registListener();
		// Read before DataRefresh so the first request and the tab highlight use the tab passed in
		// the intent, or 0 if none was passed.
		current = getIntent().getIntExtra("current", 0);
		Analytics.showPageView("游天下-2.1.0-a-评价列表页");
		list = new ArrayList<EvalutionListItem>();
		adapter = new EvalutionListAdapter();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because DataRefresh adds it to the ListView itself. The task
		// toggles the progress bar and text found inside it to show loading.
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		// The footer view carries id 100.
		footerView.setId(100);
		moreProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		moreTextView = (TextView) footerView.findViewById(R.id.content);

		// Runs before setAdapter, so the footer is already in the list when the adapter is
		// attached. The list starts empty until the first page returns.
		DataRefresh(current);
		list_evalution_list.setAdapter(adapter);
		setCurrentTab(current);
		list_evalution_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling stopped on the last item of the whole result set
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition()
						== Integer.parseInt(evalutionDetail.totalcount) - 1) {
					Common.createCustomToast(mContext, "没有更多的评价了");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A task that is pending or running, and not cancelled, is still loading.
				// Returning here keeps page from being advanced twice for one fetch.
				if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED
						&& !currentTask.isCancelled()) {
					return;
				}
				// Raised before execute because doInBackground reads the page field when it runs.
				// onPostExecute rolls it back if the fetch fails.
				page++;
				currentTask = new GetEvalutionListTask();
				currentTask.execute(current);
			}
		});
	}

	private void initView() {
		img_right2 = (ImageView) findViewById(R.id.img_right2);
		eval_weicount = (TextView) findViewById(R.id.eval_weicount);
		tv_evalution_list_send = (TextView) findViewById(R.id.tv_evalution_list_send);
		tv_evalution_list_receive = (TextView) findViewById(R.id.tv_evalution_list_receive);
		list_evalution_list = (ListView) findViewById(R.id.list_evalution_list);
		ll_evalution_nodata = (LinearLayout) findViewById(R.id.ll_evalution_nodata);
		tv_evalution_list_tips = (TextView) findViewById(R.id.tv_evalution_list_tips);
		pb_evalution_list_tips = (ProgressBar) findViewById(R.id.pb_evalution_list_tips);
		ll_evalution_list_tips = (LinearLayout) findViewById(R.id.ll_evalution_list_tips);
		iv_scroll_bar_1 = (ImageView) findViewById(R.id.iv_scroll_bar_1);
		iv_scroll_bar_2 = (ImageView) findViewById(R.id.iv_scroll_bar_2);
		tv_back = (TextView) findViewById(R.id.tv_back);
		ll_evalution_listview = (LinearLayout) findViewById(R.id.ll_evalution_listview);

	}

	private void registListener() {
		img_right2.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_evalution_list_tips.setOnClickListener(this);
		tv_evalution_list_send.setOnClickListener(new TabClickListener());
		tv_evalution_list_receive.setOnClickListener(new TabClickListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets both tab labels to the normal colour, then highlights the one for current and shows
	 * its indicator. A value other than 0 or 1 leaves both labels normal and the indicators
	 * unchanged.
	 */
	private void setCurrentTab(int current) {
		int textColorN = getResources().getColor(R.color.text_color_n);
		int textColorS = getResources().getColor(R.color.text_color_s);

		tv_evalution_list_send.setTextColor(textColorN);
		tv_evalution_list_receive.setTextColor(textColorN);

		switch (current) {
		case 0:
			tv_evalution_list_send.setTextColor(textColorS);
			iv_scroll_bar_1.setVisibility(View.VISIBLE);
			iv_scroll_bar_2.setVisibility(View.INVISIBLE);

			break;
		case 1:
			tv_evalution_list_receive.setTextColor(textColorS);
			iv_scroll_bar_1.setVisibility(View.INVISIBLE);
			iv_scroll_bar_2.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void DataRefresh(int currentType) {

		// Removed and re-added so the footer is present exactly once, even after an earlier page
		// removed it on reaching totalcount.
		list_evalution_list.removeFooterView(footerView);
		page = 1;
		list.clear();
		list_evalution_list.addFooterView(footerView);
		adapter.notifyDataSetChanged();
		list_evalution_list.setVisibility(View.GONE);
		ll_evalution_nodata.setVisibility(View.GONE);
		// Stays disabled until a non-empty page arrives; onPostExecute then enables it.
		img_right2.setClickable(false);
		if (page == 1) {
			ll_evalution_list_tips.setVisibility(View.VISIBLE);
		}
		pb_evalution_list_tips.setVisibility(View.VISIBLE);
		tv_evalution_list_tips.setVisibility(View.GONE);
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute. A slow earlier request
		// therefore can't append into the list just cleared for the new tab.
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetEvalutionListTask();
		currentTask.execute(currentType);
	}

	/**
	 * v must be a TextView, since it is cast and recoloured; TabClickListener passes the tapped
	 * tab label.
	 */
	public void dealTabSelect(View v) {
		int textColorN = getResources().getColor(R.color.text_color_n);
		int textColorS = getResources().getColor(R.color.text_color_s);

		tv_evalution_list_send.setTextColor(textColorN);
		tv_evalution_list_receive.setTextColor(textColorN);
		((TextView) v).setTextColor(textColorS);
		switch (v.getId()) {

		case R.id.tv_evalution_list_send:
			current = 0;
			Analytics.trackEvent("游天下-2.1.0-a-评价列表页", "点击", "我撰写的，1");
			tv_evalution_list_send.setTextColor(textColorS);
			iv_scroll_bar_1.setVisibility(View.VISIBLE);
			iv_scroll_bar_2.setVisibility(View.INVISIBLE);

			break;
		case R.id.tv_evalution_list_receive:
			current = 1;
			tv_evalution_list_receive.setTextColor(textColorS);
			iv_scroll_bar_1.setVisibility(View.INVISIBLE);
			iv_scroll_bar_2.setVisibility(View.VISIBLE);
			Analytics.trackEvent("游天下-2.1.0-a-评价列表页", "点击", "我收到的，1");
			break;
		default:
			break;
		}

		// Resets paging and starts loading the newly selected tab. The adapter is then attached
		// again.
		DataRefresh(current);
		list_evalution_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_right2:
			// weitype "0", "2" or "3" opens the editor on tab 0, and "1" opens it on tab 1. Each
			// of these branches finishes this activity. Any other value opens nothing, but the
			// event is still tracked.
			if (evalutionDetail.weitype.equals("0") || evalutionDetail.weitype.equals("2")) {
				Intent intent = new Intent(this, EditEvalutionActivity.class);
				intent.putExtra("current", 0);
				startActivity(intent);
				this.finish();
			} else if (evalutionDetail.weitype.equals("1")) {
				Intent intent = new Intent(this, EditEvalutionActivity.class);
				intent.putExtra("current", 1);
				startActivity(intent);
				this.finish();
			} else if (evalutionDetail.weitype.equals("3")) {
				Intent intent = new Intent(this, EditEvalutionActivity.class);
				intent.putExtra("current", 0);
				startActivity(intent);
				this.finish();
			}

			Analytics.trackEvent("游天下-2.1.0-a-评价列表页", "点击", "撰写评价，1");
			break;
		case R.id.tv_evalution_list_tips:
			// Retry from the error tip. It keeps the current page and list, so a failed page-1
			// load is simply requested again.
			if (currentTask != null && !currentTask.isCancelled()) {
				currentTask.cancel(true);
			}
			currentTask = new GetEvalutionListTask();
			currentTask.execute(current);
			tv_evalution_list_tips.setVisibility(View.GONE);
			pb_evalution_list_tips.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Every click, including ids handled above such as tv_back, is also passed on to
		// BaseActivity.onClick.
		super.onClick(v);
	}

	/**
	 * Takes the tab index as its only parameter. It yields null when any exception is thrown,
	 * keeping that exception in mException for onPostExecute.
	 */
	private class GetEvalutionListTask extends AsyncTask<Integer, Void, Query<EvalutionDetail, EvalutionListItem>> {
		private Exception mException;

		@Override
		protected Query<EvalutionDetail, EvalutionListItem> doInBackground(Integer... params) {
			Query<EvalutionDetail, EvalutionListItem> query = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("userid", mApp.getUserInfo().result);
				// page is read from the outer field on the background thread, so the footer
				// handler must raise it before execute.
				pairs.put("page", page + "");
				// A fixed page size of 20. For totalcount 45, three pages bring 20, 20 and 5
				// items, and the third one removes the footer.
				pairs.put("pagesize", "20");
				pairs.put("messagename", "pjlist");
				pairs.put("pjtype", params[0].toString());

				// Returns the response as a Query holding a summary bean (EvalutionDetail) and a
				// list of EvalutionListItem.
				query = HttpApi.getQueryBeanAndList(pairs, EvalutionListItem.class, "comment", EvalutionDetail.class,
						"pjlist");
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return query;
		}

		@Override
		protected void onPostExecute(Query<EvalutionDetail, EvalutionListItem> result) {
			// A non-null result is sorted by its result field: "1" shows items, "0" shows the
			// no-data view, and any other value toasts the server's message.
			if (result != null) {
				evalutionDetail = result.getBean();
				mlist = result.getList();
				if ("1".equals(evalutionDetail.result)) {
					if (evalutionDetail.weitype.equals("0") || evalutionDetail.weitype.equals("1")
							|| evalutionDetail.weitype.equals("2")) {
						eval_weicount.setText(evalutionDetail.weicount + "");
						eval_weicount.setVisibility(View.VISIBLE);
					} else if (evalutionDetail.weitype.equals("3")) {
						eval_weicount.setVisibility(View.GONE);
					}

					if (mlist != null && mlist.size() > 0) {
						ll_evalution_list_tips.setVisibility(View.GONE);
						list_evalution_list.setVisibility(View.VISIBLE);
						img_right2.setClickable(true);
						moreTextView.setText("更多");
						moreProgressBar.setVisibility(View.GONE);
						list.addAll(mlist);
						// Removes the footer once everything is loaded. For example, 40 items
						// already held plus 5 new against totalcount 45 gives 45 ≥ 45, so it is
						// removed. The footer-count check keeps it from being removed twice.
						if (list.size() >= Integer.parseInt(evalutionDetail.totalcount)
								&& list_evalution_list.getFooterViewsCount() > 0) {
							list_evalution_list.removeFooterView(footerView);
						}
						adapter.notifyDataSetChanged();
					} else if (page == 1 && mlist != null && mlist.size() == 0) {
						list_evalution_list.setVisibility(View.GONE);
						img_right2.setClickable(false);
						ll_evalution_list_tips.setVisibility(View.GONE);
						ll_evalution_nodata.setVisibility(View.VISIBLE);
					}
				} else if ("0".equals(evalutionDetail.result)) {
					pb_evalution_list_tips.setVisibility(View.GONE);
					ll_evalution_nodata.setVisibility(View.VISIBLE);

					if (evalutionDetail.weitype.equals("0") || evalutionDetail.weitype.equals("1")
							|| evalutionDetail.weitype.equals("2")) {
						eval_weicount.setText(evalutionDetail.weicount + "");
						eval_weicount.setVisibility(View.VISIBLE);
					} else if (evalutionDetail.weitype.equals("3")) {
						eval_weicount.setVisibility(View.GONE);
					}
				} else {
					Common.createCustomToast(mContext, evalutionDetail.message);
				}
			} else {
				// A failed fetch lowers page again, so the next footer click asks for the same
				// page. It then shows the retry tip and restores the footer text.
				NotificationUtils.ToastReasonForFailure(MyEvalutionActivity.this, mException);
				if (page > 1) {
					page--;
				}
				moreTextView.setText("更多");
				moreProgressBar.setVisibility(View.GONE);
				pb_evalution_list_tips.setVisibility(View.GONE);
				tv_evalution_list_tips.setVisibility(View.VISIBLE);
				eval_weicount.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onCancelled() {
			// Runs when a refresh or retry has cancelled this task.
			cancel(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request, putting the footer into its loading state.
			// onPostExecute switches it back.
			moreTextView.setText("");
			moreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dealTabSelect(v);
		}
	}

	/**
	 * Reads the outer list and current directly. Item ids are just positions.
	 */
	private class EvalutionListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EvalutionListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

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
			EvalutionListItem entity = list.get(position);
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.evalution_item, null);
				// This shared field holds the background layout of the most recently inflated row
				// only.
				ll_comment_bg = (LinearLayout) convertView.findViewById(R.id.ll_comment_bg);
				holder = new ViewHolder();
				holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				holder.list_imageicon = (ImageView) convertView.findViewById(R.id.list_imageicon);
				holder.tv_commentor = (TextView) convertView.findViewById(R.id.tv_commentor);
				holder.iv_satisfaction = (ImageView) convertView.findViewById(R.id.iv_satisfaction);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Which field holds the rating depends on tab and jumptype together. On tab 0,
			// jumptype "0" uses star ("5.0" style) and "1" uses grade ("5" style); tab 1 reverses
			// this. For example, tab 0 with jumptype "1" and grade "4" shows bstar_four. Any
			// unmatched value shows bstar_zero.
			switch (current) {
			case 0:
				if ("0".equals(entity.jumptype)) {
					if ("5.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_five);
					} else if ("4.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_four);
					} else if ("3.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_three);
					} else if ("2.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_two);
					} else if ("1.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_one);
					} else {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_zero);
					}
				} else if ("1".equals(entity.jumptype)) {
					if ("5".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_five);
					} else if ("4".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_four);
					} else if ("3".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_three);
					} else if ("2".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_two);
					} else if ("1".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_one);
					} else {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_zero);
					}
				}
				break;
			case 1:
				if ("0".equals(entity.jumptype)) {
					if ("5".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_five);
					} else if ("4".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_four);
					} else if ("3".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_three);
					} else if ("2".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_two);
					} else if ("1".equals(entity.grade)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_one);
					} else {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_zero);
					}
				} else if ("1".equals(entity.jumptype)) {
					if ("5.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_five);
					} else if ("4.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_four);
					} else if ("3.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_three);
					} else if ("2.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_two);
					} else if ("1.0".equals(entity.star)) {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_one);
					} else {
						holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_zero);
					}
				}
				break;

			default:
				break;
			}
			// The avatar path is requested at 67×67 through Common.getImgPath, with
			// R.drawable.a_avatar also passed to the loader.
			LoaderImageExpandUtil.displayImage(Common.getImgPath(entity.usericon, 67, 67), holder.list_imageicon,
					R.drawable.a_avatar);
			// jumptype "0" gets the first label prefix, and any other value gets the second.
			if (entity.jumptype.equals("0")) {
				holder.tv_commentor.setText("租客：" + entity.username);
			} else {
				holder.tv_commentor.setText("房东：" + entity.username);
			}

			String time = entity.replytime;
			// If getCreateAt throws, the raw replytime string is shown instead.
			try {
				time = Common.getCreateAt(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tv_comment_time.setText(time);
			holder.tv_comment_content.setText(entity.content);

			return convertView;
		}

		/**
		 * Stored as the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public ImageView list_imageicon, iv_satisfaction;
			public TextView tv_comment_time, tv_commentor, tv_comment_content;
		}
	}
}
