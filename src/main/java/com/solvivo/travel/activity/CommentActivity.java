/*
 * Shows a paged list of either comments on a house or recommendations for a user, chosen by the
 * "commenttype" intent extra. initData resets paging, rebuilds the adapter and a "more" footer,
 * and starts a CommentListTask. Each task fetches one page of 20 and appends it (or replaces the
 * list on page 0). Its completion step removes the footer and adds it back only while the server's
 * total count exceeds the rows held, or after a failed later page. A click on the footer fetches
 * the next page. onNewIntent repeats initData, so the activity can be reused for another house or
 * user.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvivo.travel.entity.CommentEntity;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends BaseActivity{
	private String lessorId;
	private String houseId;
	private ArrayList<CommentEntity> arrayList;
	/**
	 * Only the value 1 selects comments; every other value selects recommendations. A missing
	 * extra defaults to 1.
	 */
	private int commentType = 0;// 评论类型为１，否则为推荐
	private ListView listView;
	/**
	 * Zero-based page index sent to the server; it advances after every non-null response, even an
	 * empty one.
	 */
	private int page;
	private MyAdapter adapter;
	private LayoutInflater layoutInflater;
	/**
	 * Written by the background task and read back in onPostExecute for the total "count".
	 */
	private QueryResult<CommentEntity> commentEntities = null;
	public String methodName;
	private String root = "";
	private View moreView;
	private ProgressBar moreProgressBar;
	public LinearLayout ll_comment_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.comment, LAYOUT_TYPE_HEADER);
		arrayList = new ArrayList<CommentEntity>();
		listView = (ListView) findViewById(R.id.lv_comment);
		layoutInflater = LayoutInflater.from(mContext);
		initData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	public void initData(Intent intent) {
		page = 0;
		lessorId = intent.getStringExtra("Id");
		houseId = intent.getStringExtra("houseid");
		commentType = intent.getIntExtra("commenttype",
				1);
		String title = "";
		if (1 == commentType) {
			title = "评论";
		} else {
			title = "推荐";
		}
		setHeaderBar(title);
		adapter = new MyAdapter();
		// Removes the previous footer first, so a reuse through onNewIntent does not stack a
		// second footer on the list.
		if (moreView != null) {
			listView.removeFooterView(moreView);
		}
		moreView = layoutInflater.inflate(R.layout.a_more_view, null);
		moreProgressBar = (ProgressBar) moreView
				.findViewById(R.id.more_progressBar);
		moreView.setOnClickListener(new MoreViewListener());
		// Not clickable until a load finishes with more rows remaining, which stops a second
		// request while the first is in flight.
		moreView.setClickable(false);
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		TextView tv = (TextView) moreView.findViewById(R.id.more_content);
		tv.setText("");
		new CommentListTask().execute();
		
	}

	private class MoreViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Disabled straight away so repeated taps cannot start overlapping page loads.
			v.setClickable(false);

			moreProgressBar.setVisibility(View.VISIBLE);

			TextView tv = (TextView) moreView.findViewById(R.id.more_content);
			tv.setText("");
			new CommentListTask().execute();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CommentEntity entity = arrayList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.evalution_item,
						null);
				// Set each time a row is inflated, so it refers to the most recently inflated row.
				ll_comment_bg=(LinearLayout) convertView.findViewById(R.id.ll_comment_bg);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_imageicon);
				holder.tv_commentor = (TextView) convertView
						.findViewById(R.id.tv_commentor);
				holder.tv_comment_time = (TextView) convertView
						.findViewById(R.id.tv_comment_time);
				holder.tv_comment_content = (TextView) convertView
						.findViewById(R.id.tv_comment_content);
				holder.iv_satisfaction = (ImageView) convertView
						.findViewById(R.id.iv_satisfaction);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Grades "0" to "5" pick the matching star drawable; any other grade sets no
			// background.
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
			} else if ("0".equals(entity.grade)) {
				holder.iv_satisfaction.setBackgroundResource(R.drawable.bstar_zero);
			}

			// Requests the avatar at 90×90 and shows the a_avatar drawable as the placeholder.
			LoaderImageExpandUtil.displayImage(Common.getImgPath(entity.ficon, 90, 90), holder.imageView, R.drawable.a_avatar);
			holder.tv_commentor.setText(entity.firstname + entity.lastname);

			String time = entity.ctime;
			// If the timestamp cannot be formatted, the raw ctime text is shown.
			try{
				time = Common.getCreateAt(time);
			}catch (Exception e) {
				e.printStackTrace();
			}

			holder.tv_comment_time.setText(time);
			holder.tv_comment_content.setText(entity.content);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView tv_commentor;
			public TextView tv_comment_time;
			public TextView tv_comment_content;
			public ImageView iv_satisfaction;
		}
	}

	private final class CommentListTask extends
			AsyncTask<Void, Void, QueryResult<CommentEntity>> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
			moreProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected QueryResult<CommentEntity> doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Comments are queried by house and lessor with message "cl" under the "comment"
				// root. Recommendations are queried by user with message "fl" under the "friend"
				// root.
				if (1 == commentType) {// 评论
					root = "comment";
					map.put("houseid", houseId);
					map.put("fdid", lessorId);
					map.put("messagename", "cl");

				} else {// 推荐
					root = "friend";
					map.put("uid", lessorId);
					map.put("messagename", "fl");
				}
				map.put("page", String.valueOf(page));
				map.put("pagesize", "20");
				commentEntities = HttpApi.getQueryResultByPullXml(map, root,
						CommentEntity.class);

				return commentEntities;
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<CommentEntity> result) {

			moreProgressBar.setVisibility(View.GONE);
			// The footer is always removed here, and it is added back below only when more rows
			// can be loaded.
			listView.removeFooterView(moreView);

			if (result != null) {

				if (result.getList() != null && result.getList().size() > 0) {

					// The first page replaces the list, which clears rows kept from a previous
					// intent. Later pages append.
					if (page == 0) {

						arrayList = result.getList();
					} else{
						arrayList.addAll(result.getList());
					}
					// Example: with count "45", page 0 holds 20 rows, 45 > 20, so the footer comes
					// back. Page 1 makes 40, which is still below 45. Page 2 adds 5, giving 45,
					// which is not greater, so the footer stays off.
					if (commentEntities.count != null
							&& Integer.parseInt(commentEntities.count) > arrayList
									.size()) {
						TextView tv = (TextView) moreView
								.findViewById(R.id.more_content);
						tv.setText("更多");
						listView.addFooterView(moreView);
						moreView.setClickable(true);
						adapter.notifyDataSetChanged();
					}
					adapter.notifyDataSetChanged();
				}

				page++;
			} else {
				NotificationUtils.ToastReasonForFailure(CommentActivity.this, mException);
				// A failed later page keeps the rows and restores the footer so the user can
				// retry. A failed first page closes the screen.
				if (page != 0) {
					TextView tv = (TextView) moreView
							.findViewById(R.id.more_content);
					tv.setText("更多");
					listView.addFooterView(moreView);
					moreView.setClickable(true);
				} else {
					finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
		}
	}

}
