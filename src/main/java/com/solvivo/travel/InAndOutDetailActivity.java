/*
 * Shows a paged list of records fetched from the server, either income and expense entries or
 * prize records, chosen by the "type" intent extra. onCreate sets the title, then initView wires
 * the views and listeners, and initData shows the loading overlay and calls loadData. loadData
 * starts a RequestDetailAsy that requests one page using uid, type, currentPageIndex and pagesize.
 * Its onPostExecute appends rows to messageForDetails, which MyAdapter reads directly, and shows
 * or hides the "load more" footer. On failure the first page shows the overlay message, while
 * later pages roll currentPageIndex back.
 */
package com.solvivo.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.MessageForDetail;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收支明细/中奖记录
 *
 */
public class InAndOutDetailActivity extends BaseActivity {
	/**
	 * 收支明细的标识 
	 */
	public static final int IN_OUT = 1;
	/**
	 * 中奖记录 的标识 
	 */
	public static final int RECORD = 2;
	/**
	 * Intent extra key read in onCreate; when the extra is missing the screen falls back to
	 * IN_OUT.
	 */
	public final String TYPE = "type";
	//默认为收支明细
	int type = 1;
	private ListView lv_detail;
	private LayoutInflater inflater;
	private MyAdapter adapter;
	//页面显示 无记录 的提示
	private TextView tv_none_page;
	//加载过程的进度圈 和提示文字的容器View
	private View progressbg;
	//当正在加载的时候，此view是显示的，知道加载完成消失
	private ProgressBar pb_progress;
	//当没有加载到的数据的时候  请求失败的时候 显示这个view ，提示 重新加载
	private TextView tv_progress;
	//加载更多 的foot view 
	private View footerView;
	//加载更多 时出现的进度
	private ProgressBar moreProgressBar;
	//加载更多 时出现的按钮
	private TextView moreTextView;
	/**
	 * Only the latest task is kept, because loadData cancels the previous one before starting
	 * another.
	 */
	private RequestDetailAsy requestDetailAsy;
	/**
	 * 总页数
	 */
	private int pagecount = 0;
	/**
	 * 当前页数
	 */
	private int currentPageIndex = 1;
	/**
	 * 每页的条数
	 */
	private int pagesize = 10;
	/**
	 * Rows gathered across pages: every successful page is appended here, and nothing in this
	 * class clears it.
	 */
	private ArrayList<MessageForDetail> messageForDetails = new ArrayList<MessageForDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.in_and_out_detail);
		//获取传递过来的类型
		type = getIntent().getIntExtra(TYPE, IN_OUT);
		// Any value other than IN_OUT, not only RECORD, gets the prize-record title.
		if (type == IN_OUT) {
			setTitleBar(1, "返回", "收支明细", "false");
			Analytics.showPageView("游天下-1.4.0-收支明细");
		} else {
			setTitleBar(1, "返回", "中奖记录", "false");
			Analytics.showPageView("游天下-1.4.0-中奖记录");
		}
		inflater = getLayoutInflater();
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		lv_detail = (ListView) findViewById(R.id.lv_detail);
		tv_none_page = (TextView) findViewById(R.id.tv_none_page);
		progressbg = findViewById(R.id.progress);
		progressbg.setBackgroundColor(getResources().getColor(R.color.t_gray));
		pb_progress = (ProgressBar) progressbg.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressbg.findViewById(R.id.tv_progress);

		// 初始化底部加载更多
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		moreProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		moreProgressBar.setVisibility(View.GONE);
		moreTextView = (TextView) footerView.findViewById(R.id.content);

		if (progressbg != null) {
			progressbg.setVisibility(View.GONE);
		}
		// Clicking the overlay reruns initData. initData makes the overlay unclickable, and only
		// the final failure branch of onPostExecute makes it clickable again, so a retry is
		// offered only after a null result or an unknown result code.
		progressbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The footer is a list row, so its taps arrive here. The visible progress bar acts
				// as an in-flight flag: on page 2 a tap moves to page 3 and shows the bar, and
				// further taps are ignored until onPostExecute hides it.
				if (v.equals(footerView) && moreProgressBar.getVisibility() != View.VISIBLE) {
					currentPageIndex++;
					moreProgressBar.setVisibility(View.VISIBLE);
					//加载更多的时候显示出进度
					loadData();
				}
			}
		});
	}

	private void initData() {
		lv_detail.setVisibility(View.GONE);
		progressbg.setVisibility(View.VISIBLE);
		progressbg.setClickable(false);
		pb_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.GONE);
		loadData();
	}

	/**
	 * 请求数据
	 */
	private void loadData() {
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a superseded
		// page never reaches the list.
		if (requestDetailAsy != null && !requestDetailAsy.isCancelled()) {
			requestDetailAsy.cancel(true);
		}
		requestDetailAsy = new RequestDetailAsy();
		requestDetailAsy.execute();
	}

	private class RequestDetailAsy extends AsyncTask<Void, Void, QueryResult<MessageForDetail>> {
		private boolean isCancel = false;

		@Override
		protected QueryResult<MessageForDetail> doInBackground(Void... params) {
			QueryResult<MessageForDetail> queryResult = null;
			if (!isCancel) {
				//请求数据
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", TravelApplication.UID);
				map.put("type", type + "");
				map.put("page", currentPageIndex + "");
				map.put("pagesize", pagesize + "");
				try {
					// Any exception is logged and leaves queryResult null, which onPostExecute
					// handles on its retry path.
					queryResult = HttpResult.getQueryResultByPullXml("jflist.ashx", map, "info", MessageForDetail.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<MessageForDetail> detailQueryResult) {
			super.onPostExecute(detailQueryResult);
			//加载 条目
			if (detailQueryResult != null && "1".equals(detailQueryResult.result)) {
				messageForDetails.addAll(detailQueryResult.getList());
				int pagecount = Integer.valueOf(detailQueryResult.pagecount);
				//当总页数大于1&&总页数大于当前的页数，则显示出 加载更多
				if (pagecount > 1 && pagecount > currentPageIndex) {
					// Removing before adding keeps at most one copy of the footer in the list.
					if (lv_detail.getFooterViewsCount() > 0) {
						lv_detail.removeFooterView(footerView);
					}
					moreProgressBar.setVisibility(View.GONE);
					lv_detail.addFooterView(footerView);
				} else {
					if (lv_detail.getFooterViewsCount() > 0) {
						lv_detail.removeFooterView(footerView);
					}
				}
				// The adapter is created only for the first page; later pages share
				// messageForDetails and only need the notify below.
				if (currentPageIndex == 1) {
					adapter = new MyAdapter();
					lv_detail.setAdapter(adapter);
					// An empty first page shows a toast, returns RESULT_OK and closes the screen
					// instead of showing an empty list.
					if (messageForDetails.size() < 1) {
						lv_detail.setVisibility(View.GONE);
						progressbg.setVisibility(View.GONE);
						progressbg.setClickable(false);
						tv_progress.setVisibility(View.GONE);
						pb_progress.setVisibility(View.GONE);
						tv_none_page.setVisibility(View.VISIBLE);
						String text = type == IN_OUT ? "暂无收支明细" : "暂无中奖记录";
						Toast.makeText(InAndOutDetailActivity.this, text, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						lv_detail.setVisibility(View.VISIBLE);
						progressbg.setVisibility(View.GONE);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (detailQueryResult != null && "0".equals(detailQueryResult.result)) {
				// First-page failure: the spinner is replaced by the server message, and the
				// overlay stays unclickable.
				if (currentPageIndex == 1) {
					lv_detail.setVisibility(View.GONE);
					progressbg.setVisibility(View.VISIBLE);
					progressbg.setClickable(false);
					pb_progress.setVisibility(View.GONE);
					tv_progress.setText(detailQueryResult.message);
					tv_progress.setVisibility(View.VISIBLE);
				} else {
					// Undo the footer's increment so the next tap requests the same page again,
					// and hide the bar so taps are accepted.
					currentPageIndex--;
					moreProgressBar.setVisibility(View.GONE);
				}
			} else {
				if (currentPageIndex == 1) {
					lv_detail.setVisibility(View.GONE);
					progressbg.setVisibility(View.VISIBLE);
					progressbg.setClickable(true);
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
				} else {
					currentPageIndex--;
					moreProgressBar.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			isCancel = true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 刷新listview 用 progressbg视图刷新
	 */
	private void refresh() {
		initData();
	}

	@Override
	protected void handlerTitleBarEvent(int id) {
		// Id 1 matches the first argument passed to setTitleBar in onCreate.
		switch (id) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return messageForDetails.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads messageForDetails by position itself, so these two methods return
			// fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Row children are looked up once per inflated view and then reused through the tag
			// when the view is recycled.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.in_and_out_detail_item, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setBackgroundResource(R.drawable.a_list_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MessageForDetail mfd = messageForDetails.get(position);
			holder.tv_time.setText(mfd.datetime);
			holder.tv_content.setText(mfd.content);
			return convertView;
		}

		class Holder {
			TextView tv_time;
			TextView tv_content;
		}
	}
}
