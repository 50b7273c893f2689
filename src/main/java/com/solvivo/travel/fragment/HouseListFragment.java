/*
 * Shows a paged list of houses fetched from the server, configured by the fragment arguments
 * "type", "from" and "Id". onViewCreated starts FetchDataAsyncTask, onRefresh restarts at page 0
 * and onLoadMore requests the next page. Each response is merged into arrayList, the single list
 * the adapter, the item click handler and the other tasks all read. For most types a
 * GetOnlineAsyncTask then fills each row's online state and redraws. In the favourites list (type
 * 7), a left fling reveals the delete button of the last touched row, and HouseStoreAsyncTask
 * removes that house on the server and then locally.
 */
package com.solvivo.travel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.HouseDetailActivity;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 房源列表
 */
public class HouseListFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView listView;
	private HouseListAdapter adapter;
	/**
	 * Last successful response; its list is replaced by arrayList, so both refer to the same
	 * accumulated rows.
	 */
	private QueryResult<HouseList> qr;
	/**
	 * Delete button of the row touched most recently; set by the row touch listener and shown or
	 * hidden by doResult and the single-tap handler.
	 */
	private LinearLayout curDel_btn;
	/**
	 * Zero-based page sent with the next fetch; it only advances after a response shows that more
	 * rows remain on the server.
	 */
	private int PAGE_INDEX = 0;
	private String type;// 5草稿房源，7收藏夹
	private String uid;
	private String from;
	private View progress_page;
	private TextView tv_progress;
	private ProgressBar pb_progress;
	/**
	 * Stays true until the first response with result "1"; while it is true and the page is 0, the
	 * full-screen progress page covers loading and errors.
	 */
	private boolean isFirst = true;
	private GestureDetector gestureDetector;
	/**
	 * Cleared by a left fling and set again by a single tap while a delete button exists; item
	 * clicks are ignored while it is false.
	 */
	protected boolean isClickable = true;
	/**
	 * Rows gathered across all loaded pages, in display order.
	 */
	private ArrayList<HouseList> arrayList = new ArrayList<HouseList>();
	/**
	 * Index of the row opened in the detail screen, used when that screen returns to drop a row
	 * that is no longer a favourite.
	 */
	private int mEnterPositon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_house_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (XListView) view.findViewById(R.id.list);
		progress_page = view.findViewById(R.id.progress);
		tv_progress = (TextView) progress_page.findViewById(R.id.tv_progress);
		pb_progress = (ProgressBar) progress_page.findViewById(R.id.pb_progress);
		// The progress page only reacts in the error state, because onLoadError is the only helper
		// that makes it clickable; a tap there calls onRefresh.
		progress_page.setOnClickListener(this);
		adapter = new HouseListAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(clickListener);
		// The list stays hidden until the first response that reports success.
		listView.setVisibility(View.GONE);

		// All three arguments come from the bundle, and getArguments() must not be null here, or
		// the call throws a NullPointerException.
		type = getArguments().getString("type");
		from = getArguments().getString("from");
		uid = getArguments().getString("Id");
		new FetchDataAsyncTask().execute();
		// Gestures are detected only for the favourites list; when the detector reports an event
		// as handled, the list itself never receives it.
		if ("7".equals(type)) {
			gestureDetector = new GestureDetector(mContext, onGestureListener);
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.progress:
			onRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting to 0 makes onPostExecute clear arrayList before it appends, so a refresh
		// replaces the rows instead of adding to them.
		PAGE_INDEX = 0;
		new FetchDataAsyncTask().execute();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// No page change here: the previous onPostExecute already advanced PAGE_INDEX when more
		// rows remained.
		new FetchDataAsyncTask().execute();
		Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "滑动,1");
	}

	/**
	 * 获取列表数据
	 */
	private final class FetchDataAsyncTask extends AsyncTask<String, Void, QueryResult<HouseList>> {

		@Override
		protected void onPreExecute() {
			// The full-screen spinner appears only on the very first load; later refreshes rely on
			// the list's own header and footer indicators.
			if (isFirst && PAGE_INDEX == 0) {
				onPreLoading();
			}
		}

		@Override
		protected QueryResult<HouseList> doInBackground(String... params) {
			QueryResult<HouseList> result = null;
			if (!isCancelled()) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					// With no "Id" argument, the logged-in user's id is used; it is stored in the
					// field, so later pages reuse it.
					if(TextUtils.isEmpty(uid)){
						uid = mApp.getUserInfo().result;
					}
					maps.put("uid", uid);
					maps.put("type", String.valueOf(type));
					maps.put("page", String.valueOf(PAGE_INDEX));
					// The page size of 20 is fixed; onPostExecute compares the server total with
					// arrayList's size to decide whether another page exists.
					maps.put("pagesize", "20");
					maps.put("messagename", "so");
					// Any exception is printed and leaves the result null, which onPostExecute
					// treats as a network failure.
					result = HttpApi.getQueryResultByPullXml(maps, "houseinfo", HouseList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<HouseList> result) {
			if (!isCancelled()) {
				if (result != null) {
					qr = result;

					// Only result "1" counts as success; any other code just shows the server's
					// message as a toast.
					if ("1".equals(qr.result)) {
						isFirst = false;
						listView.setVisibility(View.VISIBLE);
						// rowscount is the total across all pages; when it is empty it counts as
						// 0, and a non-numeric value throws NumberFormatException.
						int allCount = Common.isNullOrEmpty(qr.rowscount) ? 0 : Integer.parseInt(qr.rowscount);
						if (qr.getList() != null && qr.getList().size() > 0) {
							onLoadSuccess();
							if (!Common.isNullOrEmpty(qr.rowscount)) {
								// Page 0 replaces the rows and any later page appends to them.
								if (PAGE_INDEX == 0) {
									arrayList.clear();
								}
								arrayList.addAll(qr.getList());
								qr.setList(arrayList);

								// Favourites are sorted by city in descending order so that rows
								// from the same city sit together; getView depends on this to show
								// the city heading once per group. The sort runs over all
								// accumulated rows after every page.
								if ("7".equals(type)) {
									Collections.sort(arrayList, new Comparator<HouseList>() {
										@Override
										public int compare(HouseList house1, HouseList house2) {
											return house2.city.compareTo(house1.city);
										}
									});
								}
							}
						} else if (allCount == 0 && PAGE_INDEX == 0) { // 无数据
							if ("7".equals(type)) { // 收藏
								onLoadEmpty("", R.drawable.iv_empty_house_store);
							} else if ("6".equals(type) || "5".equals(type)) { // 发布房源
								onLoadEmpty("您还没有发布房源\n赶紧发布房源，让闲置资源变成钱", 0);
							} else {
								onLoadEmpty("暂无相关房源数据", 0);
							}
							listView.setVisibility(View.GONE);
						}
						// Example: with rowscount 45, the first page leaves 20 rows, so PAGE_INDEX
						// becomes 1 and pull-to-load stays enabled. After the third page there are
						// 45 rows and loading more is disabled. A failed fetch leaves PAGE_INDEX
						// unchanged, so a retry asks for the same page.
						if (allCount > arrayList.size()) {
							PAGE_INDEX++;
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					// A failure on the first load replaces the screen with the retry page; a later
					// failure only shows a toast and keeps the rows already loaded.
					if (isFirst && PAGE_INDEX == 0) {
						onLoadError();
						Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
						listView.setVisibility(View.GONE);
					} else {
						Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
					}
				}
				// Both indicators are stopped whatever the outcome, so a pull gesture never stays
				// stuck in its loading state.
				listView.stopRefresh();
				listView.stopLoadMore();
				// For types other than 5 and 6, GetOnlineAsyncTask performs the redraw. Types 5
				// and 6 redraw directly and scroll to the top only while PAGE_INDEX is still 0,
				// meaning the first page was the only one or the first fetch failed.
				if (!"6".equals(type) && !"5".equals(type))
					new GetOnlineAsyncTask().execute();
				else {
					adapter.notifyDataSetChanged();
					if (PAGE_INDEX == 0)
						listView.setSelection(0);
				}

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 120 is the request code used by clickListener when it opens HouseDetailActivity. If the
		// detail screen reports isfav "0" inside the favourites list, the row it was opened from
		// is removed.
		if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
			String isfav = data.getStringExtra("isfav");
			if ("7".equals(type) && "0".equals(isfav)) {
				arrayList.remove(mEnterPositon);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves rows straight from arrayList, and each item id is simply its position.
	 */
	private class HouseListAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Views are inflated and looked up once, then reused through the ViewHolder kept in
			// the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.house_item, null);
				holder = new ViewHolder();
				holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_before_price = (TextView) convertView.findViewById(R.id.tv_before_price);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
				holder.iv_imageicon = (ImageView) convertView.findViewById(R.id.iv_house_img);
				holder.tv_booking_num = (TextView) convertView.findViewById(R.id.tv_booking_num);
				holder.tv_booking = (TextView) convertView.findViewById(R.id.tv_booking);
				holder.tv_housestate = (TextView) convertView.findViewById(R.id.tv_housestate);
				holder.tv_promote = (TextView) convertView.findViewById(R.id.tv_promote);
				holder.iv_isOnline = (ImageView) convertView.findViewById(R.id.iv_isOnline);
				holder.iv_approve = (ImageView) convertView.findViewById(R.id.iv_approve);
				holder.iv_shanding = (ImageView) convertView.findViewById(R.id.iv_shanding);
				holder.iv_realshot = (ImageView) convertView.findViewById(R.id.iv_realshot);
				holder.tv_rooms = (TextView) convertView.findViewById(R.id.tv_rooms);
				holder.tv_roomtype = (TextView) convertView.findViewById(R.id.tv_roomtype);
				holder.tv_price_sign = (TextView) convertView.findViewById(R.id.tv_price_sign);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_have_house = (TextView) convertView.findViewById(R.id.tv_have_house);
				holder.btn_del = (LinearLayout) convertView.findViewById(R.id.ll_btn_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HouseList house = arrayList.get(position);
			// In favourites, the city heading is shown only when it differs from the previous
			// row's city, which relies on the city sort done in onPostExecute. Other types leave
			// the heading's visibility as the layout sets it.
			if ("7".equals(type)) {
				if (position > 0) {
					HouseList housePre = arrayList.get(position - 1);
					if (housePre.city.equals(house.city)) {
						holder.tv_city.setVisibility(View.GONE);
					} else {
						holder.tv_city.setText(house.city);
						holder.tv_city.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tv_city.setText(house.city);
					holder.tv_city.setVisibility(View.VISIBLE);
				}
			}

			UtilLog.i("info", house + "");

			String houseTitle = house.housetitle;
			holder.tv_title.setText(houseTitle);
			// In chat-picker mode the title is cut to 15 characters plus "..." and followed by the
			// house id in brackets. For example, a 20-character title becomes its first 15
			// characters, then "...", then "(id)".
			if ("6".equals(type) && "chat".equals(from)) {
				if (!Common.isNullOrEmpty(house.housetitle) && house.housetitle.length() > 15)
					houseTitle = house.housetitle.substring(0, 15) + "...";
				holder.tv_title.setText(houseTitle + "(" + house.houseid + ")");
			}

			if ("1".equals(house.freezestate)) {
				holder.tv_have_house.setVisibility(View.VISIBLE);
			} else {
				holder.tv_have_house.setVisibility(View.GONE);
			}
			// 折扣
			if (!Common.isNullOrEmpty(house.zhekou)) {
				holder.tv_promote.setVisibility(View.VISIBLE);
				holder.tv_promote.setText(house.zhekou);
				holder.tv_before_price.setVisibility(View.VISIBLE);
				holder.tv_before_price.setText("￥" + house.price);
				holder.tv_before_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 添加删除线
			} else if (!Common.isNullOrEmpty(house.promotiontext) && !Common.isNullOrEmpty(house.promotionprice)) {
				// 促销价
				holder.tv_promote.setVisibility(View.VISIBLE);
				holder.tv_promote.setText(house.promotiontext);
				holder.tv_before_price.setVisibility(View.GONE);
			} else {
				holder.tv_promote.setVisibility(View.GONE);
				holder.tv_before_price.setVisibility(View.GONE);
			}
			holder.tv_price.setText(house.lastprice);
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(house.pics, 120, 90), holder.iv_imageicon);

			// Draft rows show a state label in place of price and room details. housestate values
			// 0 to 4 map to labels, and any other value leaves the label's text as it already was.
			if ("5".equals(type)) {// 房源状态,只草稿房源列表可以用
				holder.tv_housestate.setVisibility(View.VISIBLE);
				holder.tv_promote.setVisibility(View.GONE);
				holder.tv_price.setVisibility(View.GONE);
				holder.tv_price_sign.setVisibility(View.GONE);
				holder.tv_roomtype.setVisibility(View.GONE);
				holder.tv_rooms.setVisibility(View.GONE);
				if ("0".equals(house.housestate))
					holder.tv_housestate.setText("创建中");
				else if ("1".equals(house.housestate))
					holder.tv_housestate.setText("待审核");
				else if ("2".equals(house.housestate))
					holder.tv_housestate.setText("已下架");
				else if ("3".equals(house.housestate))
					holder.tv_housestate.setText("未通过");
				else if ("4".equals(house.housestate))
					holder.tv_housestate.setText("复审");
			} else {
				holder.tv_housestate.setVisibility(View.GONE);
			}

			// onlinestate is written by GetOnlineAsyncTask; any value other than "1" or "0", such
			// as before that query finishes, hides the icon.
			if ("1".equals(house.onlinestate)) { // 在线
				holder.iv_isOnline.setImageResource(R.drawable.chat_houselist_online_n);
				holder.iv_isOnline.setVisibility(View.VISIBLE);
			} else if ("0".equals(house.onlinestate)) {// 离线
				holder.iv_isOnline.setImageResource(R.drawable.chat_houselist_offline_h);
				holder.iv_isOnline.setVisibility(View.VISIBLE);
			} else {
				holder.iv_isOnline.setVisibility(View.GONE);
			}
			String area = house.area;
			// The area is cut to 8 characters with no ellipsis.
			if (!Common.isNullOrEmpty(area) && area.length() > 8)
				area = area.substring(0, 8);
			holder.tv_area.setText(area);
			if (house.isapprove != null && "1".equals(house.isapprove))
				holder.iv_approve.setVisibility(View.VISIBLE);
			else
				holder.iv_approve.setVisibility(View.GONE);

			if ("1".equals(house.isshanding))
				holder.iv_shanding.setVisibility(View.VISIBLE);
			else
				holder.iv_shanding.setVisibility(View.GONE);

			// The real-photo badge needs isphoto "1" and an isphoto140 that is not "0"; a null
			// isphoto140 passes.
			if ("1".equals(house.isphoto) && !"0".equals(house.isphoto140))
				holder.iv_realshot.setVisibility(View.VISIBLE);
			else
				holder.iv_realshot.setVisibility(View.GONE);

			if (!Common.isNullOrEmpty(house.roomtype)) {
				holder.tv_roomtype.setText(house.roomtype);
				holder.tv_roomtype.setVisibility("5".equals(type) ? View.GONE : View.VISIBLE);
			} else
				holder.tv_roomtype.setVisibility(View.GONE);

			// When a room type is shown, rooms gets a "| " prefix and the combined text is capped
			// at 8 characters plus "...". For example, "| 3室2厅1卫2阳台" has 11 characters and becomes
			// "| 3室2厅1卫...".
			if (!Common.isNullOrEmpty(house.rooms)) {
				if (!Common.isNullOrEmpty(house.roomtype)) {
					holder.tv_rooms.setText("| " + house.rooms);
					String str = holder.tv_rooms.getText().toString();
					if (str.length() > 8) {
						str = str.substring(0, 8) + "...";
						holder.tv_rooms.setText(str);
					}
				} else
					holder.tv_rooms.setText(house.rooms);
			} else
				holder.tv_rooms.setText("");

			if ("0".equals(house.commentcount)) {
				holder.tv_comment_num.setVisibility(View.GONE);
				holder.tv_comment.setVisibility(View.GONE);
			} else {
				holder.tv_comment_num.setText(house.commentcount);
				holder.tv_comment_num.setVisibility(View.VISIBLE);
				holder.tv_comment.setVisibility(View.VISIBLE);
			}

			// A null or negative bookingdays hides the booking line using INVISIBLE, so its space
			// is kept. A "| " separator is added only when the comment count is shown next to it.
			// A non-numeric value throws NumberFormatException.
			if (house.bookingdays != null && Integer.parseInt(house.bookingdays) > -1) {
				holder.tv_booking.setVisibility(View.VISIBLE);
				holder.tv_booking_num.setVisibility(View.VISIBLE);
				if (!"0".equals(house.commentcount))
					holder.tv_booking.setText("| " + "最近订过");
				else
					holder.tv_booking.setText("最近订过");
				holder.tv_booking_num.setText(house.bookingdays + "晚");
			} else {
				holder.tv_booking.setVisibility(View.INVISIBLE);
				holder.tv_booking_num.setVisibility(View.INVISIBLE);
			}
			// Touching a row hides the previously exposed delete button and makes this row's
			// button current. Its click then deletes the house at the position captured when the
			// row was bound. Returning false lets the list still handle scrolling and item clicks.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if (curDel_btn != null)
						curDel_btn.setVisibility(View.GONE);
					curDel_btn = holder.btn_del;
					if (curDel_btn != null) {
						curDel_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								curDel_btn.setVisibility(View.GONE);
								// The house id and the row index, as a string, go to the task; the
								// index is later used to remove the row from arrayList.
								new HouseStoreAsyncTask().execute(arrayList.get(position).houseid, String.valueOf(position));
							}
						});
					}
					return false;
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_city, tv_area, tv_title, tv_before_price, tv_price, tv_comment, tv_comment_num,tv_booking_num, tv_booking, tv_housestate, tv_promote,tv_rooms,tv_roomtype,tv_price_sign,tv_distance,tv_have_house;
			public ImageView iv_imageicon;
			public ImageView iv_isOnline;
			public ImageView iv_approve, iv_shanding, iv_realshot;
			public LinearLayout btn_del;
		}

	}

	/**
	 * 在线状态判断
	 */
	private final class GetOnlineAsyncTask extends AsyncTask<Void, Void, Prompt> {

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt prompt = null;
			try {
				HashMap<String, String> pars = new HashMap<String, String>();
				String KeyStr = "";
				if (arrayList.size() > 0) {
					for (int i = 0; i < arrayList.size(); i++) {
						HouseList h = arrayList.get(i);
						if (i == arrayList.size() - 1)
							KeyStr += "y:" + h.userid;
						else
							KeyStr += "y:" + h.userid + ",";
					}
				}
				pars.put("messagename", "OnLine");
				pars.put("username", KeyStr);
				prompt = HttpApi.getBeanByPullXml(pars, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return prompt;
		}

		@Override
		protected void onPostExecute(Prompt prompt) {
			if(prompt!=null){
				// The reply is read as comma-separated states in the same order as the request.
				// They are applied only when their count equals arrayList's size; otherwise the
				// existing states stay. The adapter is notified either way, because this is the
				// redraw after each fetch for most types.
				String[] strarry = prompt.result.split(",");
				if(strarry.length == arrayList.size()){
					for (int i = 0; i < arrayList.size(); i++) {
						HouseList hl = arrayList.get(i);
						hl.onlinestate = strarry[i];
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	// 删除收藏房源
	private final class HouseStoreAsyncTask extends AsyncTask<String, Void, Object> {
		/**
		 * Index of the row to remove, copied from the second parameter in doInBackground and read
		 * in onPostExecute, which AsyncTask runs after doInBackground completes.
		 */
		private String position;

		@Override
		protected Object doInBackground(String... params) {
			HashMap<String, String> maps = new HashMap<String, String>();
			Object result = null;
			try {
				maps.put("messagename", "fv");
				maps.put("houseid", params[0]);
				maps.put("uid", mApp.getUserInfo().result);
				// Sends messagename "fv" with type "0" for the logged-in user, with the house id
				// as the first parameter.
				maps.put("type", "0");
				position = params[1];
				result = HttpApi.getString(maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result from an exception is ignored silently. The success code and the
			// message are extracted from the raw response string by Common.getRegText.
			if (result instanceof String) {
				if ("1".equals(Common.getRegText((String) result, "result"))) {
					// parseInt yields an int, so remove(int) deletes by index, not by object.
					arrayList.remove(Integer.parseInt(position));
					Common.createCustomToast(mContext, "删除成功");
					adapter.notifyDataSetChanged();
				} else {
					Common.createCustomToast(mContext, Common.getRegText((String) result, "message"));
				}
			}
		}
	}

	/**
	 * RIGHT hides the current delete button. LEFT shows it with a 100 ms linear horizontal grow
	 * from 10% width, pivoting on the button's right edge and vertical centre, so it appears to
	 * slide in from the right.
	 */
	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			if (curDel_btn != null)
				curDel_btn.setVisibility(View.GONE);
			break;

		case LEFT:
			if (curDel_btn != null) {
				curDel_btn.setVisibility(View.VISIBLE);
				Animation scaleAnimation = new ScaleAnimation((float) 0.1, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setInterpolator(mContext, android.R.interpolator.linear);
				scaleAnimation.setDuration(100);
				curDel_btn.startAnimation(scaleAnimation);
			}
			break;
		}
	}

	/**
	 * Action codes accepted by doResult.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;

	/**
	 * 左滑显示删除按钮
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// A left swipe requires the finger to travel more than 50 px leftward, more horizontally
		// than vertically, at over 100 px/s. For example, moving from x=300 to x=200 with a 20 px
		// vertical drift at -800 px/s passes all three checks, reveals the delete button and
		// blocks item clicks.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean rightToLeft = false;
			float x = e1.getX() - e2.getX();
			float y = Math.abs(e2.getY() - e1.getY());
			if (x > 50 && x > y && Math.abs(velocityX) > 100) {
				isClickable = false;
				doResult(LEFT);
				rightToLeft = true;
			}
			return rightToLeft;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap closes an open delete button and re-enables item clicks; with no button
			// current, isClickable is left unchanged.
			if (curDel_btn != null) {
				curDel_btn.setVisibility(View.GONE);
				isClickable = true;
			}
			return true;
		}

	};

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isClickable) {
				// XListView positions include header views, so the header count is subtracted to
				// index arrayList.
				position = position - listView.getHeaderViewsCount();
				UtilLog.i("onItemClick", "position=" + position);
				// Chat-picker mode returns the chosen house to the calling activity and closes it.
				// Drafts only show a toast. All other lists open the detail screen with request
				// code 120 and remember the row for onActivityResult.
				if ("6".equals(type) && "chat".equals(from)) {
					Intent intent = new Intent();
					intent.putExtra("houseinfo", arrayList.get(position));
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else if ("5".equals(type)) {
					//草稿编辑
					Toast.makeText(mContext, "请登录www.rentals.example编辑房间", Toast.LENGTH_LONG).show();
					
				} else if (arrayList != null && arrayList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, HouseDetailActivity.class);
					intent.putExtra("houseid", arrayList.get(position).houseid);
					startActivityForResult(intent, 120);
					mEnterPositon = position;
					Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "列表确定,1");
				}
			}
		}
	};

	/**
	 * Loading state: spinner only, no text, and taps are ignored.
	 */
	protected void onPreLoading() {
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.GONE);
		progress_page.setClickable(false);
	}

	protected void onLoadSuccess() {
		progress_page.setVisibility(View.GONE);
		progress_page.setClickable(false);
	}

	/**
	 * Error state: the message replaces the spinner, and the page becomes clickable so a tap
	 * triggers onRefresh.
	 */
	protected void onLoadError() {
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText("加载失败，请点击页面重试");
		progress_page.setClickable(true);
	}

	/**
	 * Empty state: the prompt is shown, and when a drawable resource above 0 is given it is drawn
	 * above the text; the page does not respond to taps.
	 */
	protected void onLoadEmpty(String prompt, int resouce) {
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText(prompt);
		if (resouce > 0)
			tv_progress.setCompoundDrawablesWithIntrinsicBounds(0, resouce, 0, 0);
		else
			tv_progress.setText(prompt);
		progress_page.setClickable(false);
	}
}
