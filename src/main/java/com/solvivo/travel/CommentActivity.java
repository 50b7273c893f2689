/*
 * Shows a paged list of comments or recommendations for a user, fetched over HTTP as XML twenty
 * rows at a time. initData chooses the endpoint, title and XML root from the "commenttype" extra,
 * resets paging, rebuilds the footer "more" view and starts a CommentListTask; onNewIntent runs it
 * again with the new intent. Each task's onPostExecute replaces or appends rows, advances page,
 * and adds the clickable footer back while the server's total count is larger than the rows
 * loaded. MoreViewListener starts the next task. MyAdapter draws arrayList rows and opens a
 * member's info screen when an avatar is tapped.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.entity.CommentEntity;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentActivity extends BaseActivity {

	public LinearLayout ll_comment_bg;

	private Context mContext;

	public String url;
	private String lessorId, houseId;

	private View moreView;

	private ProgressBar moreProgressBar;

	/**
	 * Zero-based index of the next page to request; it goes up after each successful response.
	 */
	private int page;

	MyAdapter adapter;

	LayoutInflater layoutInflater;

	ArrayList<CommentEntity> arrayList;

	/**
	 * The last parsed response, written on the background thread; onPostExecute reads its count on
	 * the UI thread.
	 */
	QueryResult<CommentEntity> commentEntities = null;

	ListView listView;

	private int commentType;
	private String tittle = "";
	private String root = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.comment);
		mContext = this;
		arrayList = new ArrayList<CommentEntity>();

		listView = (ListView) findViewById(R.id.lv_comment);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initData(null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initData(Intent intent) {
		page = 0;
		if (intent == null) {
			intent = getIntent();
		}

		lessorId = intent.getStringExtra("Id");
		houseId = intent.getStringExtra("houseid");
		// The default 1 selects comments; any other value selects friend recommendations.
		commentType = intent.getIntExtra("commenttype", 1);
		
		if (1 == commentType) {
			url = "cl.ashx";
			tittle = "评论";
			root = "comment";
		} else {
			url = "fl.ashx";
			tittle = "推荐";
			root = "friend";
		}
		setTitleBar(1, "返回", tittle, "false");

		adapter = new MyAdapter();
		// The old footer is removed before a new one is inflated, so repeated initData calls from
		// onNewIntent do not stack footers.
		if (moreView != null) {
			listView.removeFooterView(moreView);
		}
		moreView = layoutInflater.inflate(R.layout.a_more_view, null);
		moreProgressBar = (ProgressBar) moreView.findViewById(R.id.more_progressBar);
		moreView.setOnClickListener(new MoreViewListener());
		// The footer stays unclickable until a response shows that more rows exist.
		moreView.setClickable(false);
		listView.addFooterView(moreView);
		// On older Android versions footers must be added before setAdapter, so this order
		// matters.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		((TextView) moreView.findViewById(R.id.more_content)).setText("");
		new CommentListTask().execute(null);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		switch (mode) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	private final class CommentListTask extends AsyncTask<Void, Void, QueryResult<CommentEntity>> {
		private Exception mException;

		private boolean isCancel = false;

		@Override
		protected QueryResult<CommentEntity> doInBackground(Void... params) {
			QueryResult<CommentEntity> commentResult = null;
			if (!isCancel) {
				try {
					HashMap<String, String> params1 = new HashMap<String, String>();
					// String literals are interned, so this identity test matches the value that
					// initData assigned. Comments send houseId and lessorId as fdid;
					// recommendations send only uid.
					if (url == "cl.ashx") {
						params1.put("houseid", houseId);
						params1.put("fdid", lessorId);
					} else {
						params1.put("uid", lessorId);
					}
					params1.put("page", String.valueOf(page));
					params1.put("pagesize", String.valueOf("20"));

					String urlString = NetManager.buildUrl(url, params1);
					InputStream is = NetManager.handleGetRequest(urlString);

					// Any exception from the request or the parse is kept in mException, and the
					// task returns null.
					commentEntities = DataUtils.getQueryResultByPullXml(is, root, CommentEntity.class);

					commentResult = commentEntities;

				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return commentResult;
		}

		@Override
		protected void onPreExecute() {
			moreProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(QueryResult<CommentEntity> result) {
			if (!isCancel && !isFinishing()) {
				moreProgressBar.setVisibility(View.GONE);

				// The footer is always removed here and is added back only when more rows remain.
				listView.removeFooterView(moreView);
				adapter.notifyDataSetChanged();

				if (result != null) {
					// A result of "-1" opens login and leaves page unchanged.
					if ("-1".equals(result.result)) {
						Common.login(mContext);
					} else {
						if (result.getList() != null && result.getList().size() > 0) {
							// Page 0 replaces the list, for example after a new intent; later
							// pages are appended.
							if (page == 0) {
								arrayList = result.getList();
							} else {
								arrayList.addAll(result.getList());
							}
							// If count is "45", the footer shows after 20 and after 40 loaded
							// rows, and it stays hidden once 45 are loaded. A non-numeric count
							// makes parseInt throw.
							if (commentEntities.count != null && Integer.parseInt(commentEntities.count) > arrayList.size()) {
								((TextView) moreView.findViewById(R.id.more_content)).setText("更多");
								listView.addFooterView(moreView);
								moreView.setClickable(true);
								adapter.notifyDataSetChanged();
							}
							adapter.notifyDataSetChanged();
						}
						// The page advances even when the server returns an empty list.
						page++;
					}
				} else {
					NotificationUtils.ToastReasonForFailure(CommentActivity.this, mException);
					// On failure a toast gives the reason; a failed first page closes the screen,
					// and a failed later page steps page back by one.
					if (page != 0) {
						page--;
					}else {
						finish();
					}
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	private class MoreViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Disabling the footer and clearing its text stops a second click from starting a
			// concurrent request before this one returns.
			v.setClickable(false);
			moreProgressBar.setVisibility(View.VISIBLE);
			((TextView) moreView.findViewById(R.id.more_content)).setText("");
			new CommentListTask().execute(null);
		}
	}

	private class MyAdapter extends BaseAdapter {

		public ImageListener listener = new ImageListener();

		public class ViewHolder {

			public ImageView imageView;

			public LinearLayout layout;

			public TextView tv_comment_content;

			public TextView tv_commentor;

			public TextView tv_comment_time;

		}

		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int position) {
			return arrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final CommentEntity entity = arrayList.get(position);
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.comment_item, null);
				// This field is overwritten by each newly inflated row, and getView reads its
				// background width for every row, recycled ones included.
				ll_comment_bg = (LinearLayout) convertView.findViewById(R.id.ll_comment_bg);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_imageicon);
				holder.tv_commentor = (TextView) convertView.findViewById(R.id.tv_commentor);
				holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
				holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The avatar path uses the background's intrinsic width for both size arguments, so
			// the image requested is square.
			TravelApplication.dcm.setImageViewDrawable(holder.imageView,
					Common.getImgPath(entity.ficon, ll_comment_bg.getBackground().getIntrinsicWidth(), ll_comment_bg.getBackground().getIntrinsicWidth()),
					R.drawable.a_avatar);
			// This listener is replaced a few lines below, because a view holds one click
			// listener; the one that takes effect opens MemberInfoActivity.
			holder.imageView.setOnClickListener(listener);
			holder.tv_commentor.setText(entity.firstname + entity.lastname);

			String time = entity.ctime;
			try {
				// If parsing fails, the raw ctime string is shown instead.
				time = Common.getCreateAt(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tv_comment_time.setText(time);

			holder.tv_comment_content.setText(entity.content);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This local shadows the field; the commenter's fid goes out under the same
					// "Id" key that this activity reads.
					String lessorId = entity.fid;
					String nickname = entity.firstname + entity.lastname;
					Intent intent = new Intent();
					intent.setClass(CommentActivity.this, MemberInfoActivity.class);
					intent.putExtra("Id", lessorId);
					intent.putExtra("lessor_name", nickname);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ImageListener implements View.OnClickListener {

			public void onClick(View v) {
				v.getParent();
			}

		}
	}
}
