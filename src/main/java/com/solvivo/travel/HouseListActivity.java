/*
 * Shows a paged list of houses, 20 rows per request, in one of three modes: favorites (type 7), a
 * plain list for lessorId (no Sift), or a filtered search driven by a Sift object that is shared
 * with the parent HouseTabActivity. FetchDataAsyncTask carries every list load and every favorite
 * delete. Its onPostExecute updates arrayList, allCount, PAGE_INDEX, the footer and the count
 * label, then starts GetOnlineAsyncTask to fill each row's online state. Filter rows open dialogs
 * whose choices return through dataChange or dialogPicker2, which write siftExtra, copy it to the
 * parent, reset PAGE_INDEX and fetch again. A first-page search result is cached in
 * HouseTabActivity.qr, and onResume rebuilds the list from that cache.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.db.DB;
import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.Distance;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.City_Area;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.Location;
import com.solvivo.util.entity.Prompt;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Sift;
import com.solvivo.util.img.ImageDownloader;
import com.solvivo.util.view.DialogView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HouseListActivity extends BaseActivity implements DialogView.DataChangeListener {

	private ProgressBar pb_progress;
	private TextView tv_progress;
	private TextView moreTextView;
	private ProgressBar moreProgressBar;
	/**
	 * Placeholder image decoded once in onCreate and handed to the downloader for every row until
	 * its picture arrives.
	 */
	Bitmap bitmap;
	private DB db;
	ImageDownloader downloader;
	/**
	 * Total row count reported by the server in rowscount. It is compared with arrayList.size() to
	 * decide whether the "more" footer stays and whether PAGE_INDEX advances.
	 */
	private Integer allCount = 0;
	/**
	 * Zero-based page sent as "page". At 0 the next fetch replaces arrayList and shows the
	 * full-screen progress view. Any other value appends rows and uses the footer spinner.
	 */
	private int PAGE_INDEX = 0;
	HouseListAdapter adapter;
	/**
	 * Rows behind the adapter. On page 0 it is replaced by the response list rather than copied,
	 * so it can be the same object HouseTabActivity.qr holds.
	 */
	private ArrayList<HouseList> arrayList = new ArrayList<HouseList>();
	private LayoutInflater inflater;
	Context mContext;
	private ListView listView;
	Intent intent;
	/**
	 * Intent extra "type". It chooses the layout, the request parameters and row behavior: 7 is
	 * favorites with a delete icon, 5 shows house-state labels and blocks opening the detail
	 * screen, and 6 uses the title-bar layout.
	 */
	int type;
	private View footerView, progressbg;
	/**
	 * Cleared by doSettingChanged and set back to true after each completed fetch. onResume
	 * restores the cached result only while it is true.
	 */
	boolean siftFlag = true;
	private TextView tv_price, tv_district, tv_time, tv_sort, tv_count, tv_distance;
	Sift siftExtra;
	private View rl_sort, rl_price, rl_time, rl_district, rl_distance;
	private DatePicker date_picker;
	private int current_year, current_month, current_day;
	private View rl_type;
	private TextView tv_type;
	FetchDataAsyncTask fetchDataAsyncTask;
	/**
	 * When "near", the filter bar offers distance instead of district, and each row shows its
	 * distance from siftExtra.point.
	 */
	String from = "";
	DialogView dialogView;
	/**
	 * Check-in date built from the picker as year-month-day without zero padding. dialogPicker1
	 * sets it together with outDate before dialogPicker2 opens.
	 */
	private String inDate;
	private String outDate;
	// 标志，为true时执行删除收藏房源
	boolean flag;
	String lessorId;
	public static boolean is_frompush = false;
	/**
	 * Options for the district dialog. Index 0 means no limit, and dataChange turns that choice
	 * into null.
	 */
	String[] city_area = { "不限" };
	/**
	 * Doubles as the district dialog title and as a mode switch. When it equals "选择城市", the dialog
	 * picks a city instead of an area, and getDistrict is no longer called after fetches.
	 */
	String SIFT_DISTRICT = "选择区域";
	String account;
	/**
	 * Suffix for the count label. It is chosen in onCreate in this order: the parent's "keyword",
	 * then siftExtra.tag, then siftExtra.city. dataChange rebuilds it later.
	 */
	String tag;
	/**
	 * Set when onCreate starts a fetch, so onResume does not show the no-data message before that
	 * first response has come back.
	 */
	boolean onCreatRefresh = false;
	/**
	 * LocationID of the current city in the local Location table. It is used as parentLocationID
	 * when reading or storing its areas.
	 */
	String parentID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloader = new ImageDownloader();
		dialogView = new DialogView(this);
		dialogView.setListener(this);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a_image_loding);
		db = DB.getInstance(this);
		intent = getIntent();
		mContext = this;
		// Reads the push task id before anything else, so the first request already carries it.
		initDatas();
		siftExtra = (Sift) intent.getSerializableExtra("SIFT");
		lessorId = intent.getStringExtra("Id");
		account = intent.getStringExtra("account");
		from = intent.getStringExtra("isnear");
		is_frompush = intent.getBooleanExtra("is_frompush", false);
		String keyword = null;
		if (getParent() != null)
			keyword = getParent().getIntent().getStringExtra("keyword");
		if (keyword != null) {
			tag = keyword;
		} else if (siftExtra != null && siftExtra.tag != null && !"".equals(siftExtra.tag)) {
			tag = siftExtra.tag;
		} else if (siftExtra != null && siftExtra.city != null && !"".equals(siftExtra.city)) {
			tag = siftExtra.city;
		}
		type = intent.getIntExtra("type", 0);

		// Favorites use the title-bar layout, with a right button that handlerTitleBarEvent treats
		// as refresh.
		if (type == 7) {// 查看收藏房源
			setView(R.layout.house_list);
			setTitleBar(1, "返回", "我的收藏", "刷新");
		} else if ((account != null && !account.equals("chat")) || siftExtra != null) {
			setContentView(R.layout.house_list);
			View ll_sx = findViewById(R.id.ll_sx);
			ll_sx.setVisibility(View.VISIBLE);
			/** 筛选控件tv **/
			tv_price = (TextView) findViewById(R.id.tv_price);
			tv_district = (TextView) findViewById(R.id.tv_district);
			tv_time = (TextView) findViewById(R.id.tv_time);
			tv_distance = (TextView) findViewById(R.id.tv_distance);
			tv_sort = (TextView) findViewById(R.id.tv_sort);
			/** 筛选控件rl **/
			rl_price = findViewById(R.id.rl_price);
			rl_district = findViewById(R.id.rl_district);
			rl_time = findViewById(R.id.rl_time);
			rl_distance = findViewById(R.id.rl_distance);
			rl_sort = findViewById(R.id.rl_sort);

			rl_price.setOnClickListener(new SxOnClickListener());
			rl_district.setOnClickListener(new SxOnClickListener());
			rl_time.setOnClickListener(new SxOnClickListener());
			rl_distance.setOnClickListener(new SxOnClickListener());
			rl_sort.setOnClickListener(new SxOnClickListener());

			// The filter bar stays visible only for Sift types "0" to "3". Distance is hidden by
			// default and the district row shown.
			if (siftExtra != null
					&& ("0".equals(siftExtra.type) || "1".equals(siftExtra.type) || "2".equals(siftExtra.type) || "3"
							.equals(siftExtra.type))) {
				ll_sx.setVisibility(View.VISIBLE);
				rl_price.setVisibility(View.VISIBLE);
				rl_district.setVisibility(View.VISIBLE);
				rl_time.setVisibility(View.VISIBLE);
				rl_sort.setVisibility(View.VISIBLE);
				rl_distance.setVisibility(View.GONE);
			} else {
				ll_sx.setVisibility(View.GONE);
			}
			// In near mode the distance filter replaces district, and its label starts at 3.0 km.
			if ("near".equals(from) && !Common.isNullOrEmpty(siftExtra.point)) {
				rl_distance.setVisibility(View.VISIBLE);
				rl_district.setVisibility(View.GONE);
				tv_distance.setText("附近3.0KM");
			}
		} else if (type == 6) {
			setView(R.layout.house_list);
			if ("chat".equals(account)) {
				setTitleBar(1, "返回", "推荐房源", "false");
			} else
				setTitleBar(1, "返回", "房源列表", "false");

		}
		progressbg = findViewById(R.id.progress);
		progressbg.setVisibility(View.GONE);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		// Tapping the overlay retries. noData makes the overlay unclickable and noDataAndRefresh
		// makes it clickable, so only failed loads can be retried this way.
		progressbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		inflater = LayoutInflater.from(mContext);
		tv_count = (TextView) findViewById(R.id.tv_count);
		listView = (ListView) findViewById(R.id.list);
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		moreProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		moreTextView = (TextView) footerView.findViewById(R.id.content);
		// The footer is added before setAdapter, because older Android versions accept footers
		// only before an adapter is set.
		listView.addFooterView(footerView);
		adapter = new HouseListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListViewItemClickListener());
		listView.setOnScrollListener(listener);
		// A filtered search skips the network when HouseTabActivity.qr already holds a result.
		// onResume then fills the list from that cache.
		if (siftExtra == null) {
			onCreatRefresh = true;
			refresh();
		} else {
			if (HouseTabActivity.qr == null) {
				onCreatRefresh = true;
				refresh();
			}
		}
	}

	private void initDatas() {
		pushTaskId = getIntent().getStringExtra("tsid");
	}

	/**
	 * Opens the check-in picker at the date in tv_date when it matches year-month-day, otherwise
	 * at today. Today's fields go into current_year, current_month and current_day, which
	 * dateListener uses as the earliest allowed date. On confirm it builds inDate, proposes
	 * outDate as the next day, and opens dialogPicker2.
	 */
	public void dialogPicker1(final TextView tv_date, final String nameTitle) {
		final String dateStr = tv_date.getText().toString();
		Pattern p = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}"); // 正则表达式
		Matcher m = p.matcher(dateStr);
		final View dateView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.date_picker, null);
		date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		current_year = calendar.get(Calendar.YEAR);
		current_month = calendar.get(Calendar.MONTH);
		current_day = calendar.get(Calendar.DAY_OF_MONTH);
		if (m.matches()) {
			int my_year = Integer.valueOf(dateStr.split("-")[0]);
			// DatePicker months are zero-based, so the month from the text is lowered by one here
			// and raised by one again on confirm.
			int my_month = Integer.valueOf(dateStr.split("-")[1]) - 1;
			int my_day = Integer.valueOf(dateStr.split("-")[2]);
			dateListener(my_year, my_month, my_day);

		} else {
			dateListener(current_year, current_month, current_day);
		}
		new AlertDialog.Builder(mContext).setView(dateView).setTitle(nameTitle).setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						int month = date_picker.getMonth() + 1;
						inDate = new StringBuilder(String.valueOf(date_picker.getYear())).append("-").append(month)
								.append("-").append(date_picker.getDayOfMonth()).toString();
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							// parse turns the picked date into midnight milliseconds.
							// SimpleDateFormat is lenient by default, so the unpadded month and
							// day still parse.
							long time = sdf.parse(inDate).getTime();
							// Adds 86,400,000 ms to get the next day. Formatting that instant
							// rolls over month ends, so the last day of a month gives the first of
							// the next.
							long nextDay = time + 24 * 60 * 60 * 1000L;
							outDate = sdf.format(new Date(nextDay));
							dialogPicker2(tv_date, "退房时间");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						inDate = null;
						outDate = null;
						// Cancel clears both dates and the bound fields, so an unfinished choice
						// leaves nothing behind.
						current_year = -1;
						current_month = -1;
						current_day = -1;
					}
				}).show();
	}

	/**
	 * Check-out picker. It starts at the proposed outDate and copies its fields into current_*, so
	 * dateListener2 measures earlier choices against that day. A confirmed stay goes into
	 * siftExtra, is copied to the parent, and triggers a fetch from page 0.
	 */
	public void dialogPicker2(final TextView tv_date, final String nameTitle) {
		final View dateView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.date_picker, null);
		date_picker = (DatePicker) dateView.findViewById(R.id.datePicker);
		if (outDate != null) {
			current_year = Integer.valueOf(outDate.split("-")[0]);
			current_month = Integer.valueOf(outDate.split("-")[1]) - 1;
			current_day = Integer.valueOf(outDate.split("-")[2]);
			dateListener2(current_year, current_month, current_day);
		}
		new AlertDialog.Builder(mContext).setView(dateView).setTitle(nameTitle).setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						int month = date_picker.getMonth() + 1;
						outDate = new StringBuilder(String.valueOf(date_picker.getYear())).append("-").append(month)
								.append("-").append(date_picker.getDayOfMonth()).toString();
						Analytics.trackEvent("旅居家-2.0-列表页", "点击", "入住时间确定,1");
						try {
							// A non-empty interval from Common.getIntervalTime is taken as a valid
							// stay. Anything else clears both dates and shows the
							// check-out-after-check-in message.
							if (!Common.isNullOrEmpty(Common.getIntervalTime(inDate, outDate))) {
								// Only the check-in date is written to the label. Both dates
								// travel in siftExtra as inTime and outTime.
								tv_date.setText(inDate);
								if (siftExtra == null) {
									siftExtra = new Sift();
								}
								current_year = -1;
								current_month = -1;
								current_day = -1;
								siftExtra.inTime = inDate;
								siftExtra.outTime = outDate;
								// Page 0 makes the response replace the current rows instead of
								// being appended.
								PAGE_INDEX = 0;
								((HouseTabActivity) getParent()).siftExtra = siftExtra;
								new FetchDataAsyncTask().execute();
							} else {
								Common.createCustomToast(mContext, "请您选择退房时间大于入住时间");
								inDate = null;
								outDate = null;
								current_year = -1;
								current_month = -1;
								current_day = -1;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						inDate = null;
						outDate = null;
					}
				}).show();
	}

	/**
	 * Installs a listener that pushes the picker back toward the current_* date when the user
	 * scrolls before it. It compares year first, then month, then day, and replaces only the
	 * fields that are too early.
	 */
	public void dateListener(int year, int month, int day) {
		date_picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (year < current_year) {
					Toast.makeText(mContext, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(current_year, current_month, current_day);
				} else if (year == current_year && monthOfYear < current_month) {
					Toast.makeText(mContext, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(year, current_month, current_day);
				} else if (year == current_year && monthOfYear == current_month && dayOfMonth < current_day) {
					Toast.makeText(mContext, "请您选择今天之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(year, monthOfYear, current_day);
				}
			}
		});
	}

	/**
	 * Same snapping rule as dateListener, with the check-in message. The bound here is the
	 * current_* values that dialogPicker2 set from outDate.
	 */
	public void dateListener2(int year, int month, int day) {
		date_picker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (year < current_year) {
					Toast.makeText(mContext, "请您选择入住时间之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(current_year, current_month, current_day);
				} else if (year == current_year && monthOfYear < current_month) {
					Toast.makeText(mContext, "请您选择入住时间之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(year, current_month, current_day);
				} else if (year == current_year && monthOfYear == current_month && dayOfMonth < current_day) {
					Toast.makeText(mContext, "请您选择入住时间之后的日期", Toast.LENGTH_LONG).show();
					date_picker.updateDate(year, monthOfYear, current_day);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Inside a tab host, the back press is passed to the parent as well, so the host closes
		// with this list.
		if (getParent() != null) {
			getParent().onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Favorites: when the detail screen has left isfav false and a valid position, that row is
		// dropped locally with no refetch. Position is reset to -1 and isfav to true, so each
		// removal happens once.
		if (type == 7) {// 收藏界面
			try {
				if (!HouseDetailActivity.isfav) {
					int position = HouseDetailActivity.position;
					if (position > -1 && arrayList != null && position < arrayList.size()) {
						HouseDetailActivity.position = -1;
						HouseDetailActivity.isfav = true;
						arrayList.remove(position);
						adapter.notifyDataSetChanged();
						// The footer is removed after a local removal, so no further pages are
						// offered for the favorites list.
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}
						if (tag != null) {
							tv_count.setText("共" + allCount + "条,当前" + arrayList.size() + "条-" + tag);
						} else {
							tv_count.setText("共" + allCount + "条,当前" + arrayList.size() + "条");
						}
						return;
					} else {
						return;
					}
				} else {
					return;
				}
			} catch (Exception e) {
				return;
			}
		} else {
			try {
				// Rebuilds a filtered search from the cache in HouseTabActivity.qr, together with
				// the parent's current Sift.
				if (siftFlag && siftExtra != null) {
					siftExtra = ((HouseTabActivity) getParent()).siftExtra;
					if (HouseTabActivity.qr != null) {
						tv_count.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						arrayList = HouseTabActivity.qr.getList();
						allCount = Integer.parseInt(HouseTabActivity.qr.rowscount);
						if (tag != null) {
							tv_count.setText("共" + allCount + "条,当前" + arrayList.size() + "条-" + tag);
						} else {
							tv_count.setText("共" + allCount + "条,当前" + arrayList.size() + "条");
						}
						if (arrayList.size() < allCount) {
							// The next page is derived from the cached row count. For example, 40
							// of 87 rows gives 40 / 20 = 2, and page 2 is the next one to request.
							PAGE_INDEX = arrayList.size() / Integer.parseInt("20");
							// The footer is removed before it is added, so it is never attached
							// twice.
							listView.removeFooterView(footerView);
							listView.addFooterView(footerView);
						} else {
							listView.removeFooterView(footerView);
						}
						// An empty cache shows the no-data message, unless the fetch that onCreate
						// started is still pending.
						if (allCount == 0 && !onCreatRefresh) {
							noData();
						}
						// Sift type "2" is the nearby search and shows the distance filter in
						// place of district.
						if (siftExtra.type.equals("2")) {
							rl_distance.setVisibility(View.VISIBLE);
							rl_district.setVisibility(View.GONE);
						} else {
							rl_distance.setVisibility(View.GONE);
							rl_district.setVisibility(View.VISIBLE);
						}
					} else {
						// With no cache but a search point set, only the filter rows are adjusted.
						// The no-data view appears unless onCreate's fetch is pending.
						if (siftExtra != null && siftExtra.point != null) {
							if (siftExtra.type.equals("2")) {
								rl_distance.setVisibility(View.VISIBLE);
								rl_district.setVisibility(View.GONE);
							} else {
								rl_distance.setVisibility(View.GONE);
								rl_district.setVisibility(View.VISIBLE);
							}
							if (!onCreatRefresh) {
								noData();
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure while restoring the cache falls back to the no-data view.
				noData();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Cancels the last task started through refresh or a footer tap, then stores and starts a new
	 * one. Its onCancelled flag stops the old task's result from touching the list.
	 */
	private void refresh() {
		tv_progress.setVisibility(View.GONE);
		pb_progress.setVisibility(View.VISIBLE);
		if (fetchDataAsyncTask != null && !fetchDataAsyncTask.isCancelled()) {
			fetchDataAsyncTask.cancel(true);
		}
		fetchDataAsyncTask = new FetchDataAsyncTask();
		fetchDataAsyncTask.execute();
	}

	/**
	 * Task id from the "tsid" extra. It is sent as flag 2 with each request and passed on to the
	 * detail screen, and it is dropped when filters change through doSettingChanged or the
	 * distance filter.
	 */
	String pushTaskId;

	/**
	 * Replaces the whole filter from outside and starts again. The count, page, rows and the
	 * shared cache are all cleared, and the new Sift is copied to the parent before fetching. A
	 * false siftFlag keeps onResume from restoring the cache until this fetch finishes.
	 */
	public void doSettingChanged(Sift siftExtra, boolean siftFlag) {
		pushTaskId = null;
		this.siftExtra = siftExtra;
		this.siftFlag = siftFlag;
		tv_progress.setVisibility(View.GONE);
		pb_progress.setVisibility(View.VISIBLE);
		allCount = 0;
		PAGE_INDEX = 0;
		arrayList.clear();
		HouseTabActivity.qr = null;
		((HouseTabActivity) getParent()).siftExtra = siftExtra;
		new FetchDataAsyncTask().execute();
	}

	/**
	 * 获取区域
	 */
	private void getDistrict(QueryResult<HouseList> qr) {
		if (siftExtra != null && Common.isNullOrEmpty(siftExtra.city)) {
			siftExtra.city = qr.qcity;
		}
		if (qr != null && !Common.isNullOrEmpty(qr.qcity)) {
			mApp.getHouseListObservable().notifyObservers(qr.qcity);
		} else {
			if (siftExtra != null && Common.isNullOrEmpty(siftExtra.city)) {
				city_area = getResources().getStringArray(R.array.nolimite_city);
				SIFT_DISTRICT = "选择城市";
				tv_district.setText(SIFT_DISTRICT);
				return;
			}
		}

		if (siftExtra == null) {
			return;
		}
		// Shows the district the server applied, when it reports one.
		if (!Common.isNullOrEmpty(qr.qdistrict)) {
			tv_district.setText(qr.qdistrict);
		}

		// 转义单引号，防止城市名破坏查询语句
		String city = siftExtra.city.replace("'", "''");
		// Looks up the city row (CategoryID 3) under its name, with or without the "市" suffix.
		Location loc = (Location) db.queryObj(Location.class, "where (locationname='" + city + "' or locationname='"
				+ city + "市') and CategoryID=3");
		if (loc != null && !Common.isNullOrEmpty(loc.LocationID)) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date now = new Date();
			Date d1 = null;
			try {
				if (loc.UpdateTime != null) {
					d1 = f.parse(loc.UpdateTime);
				} else {
					// A city with no UpdateTime is treated as exactly 24 hours old, which forces a
					// download below.
					d1 = new Date(now.getTime());
					d1.setHours(d1.getHours() - 24);
				}
				parentID = loc.LocationID;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 超过24小时则重新获取区域
			long h = (now.getTime() - d1.getTime()) / (1000 * 60 * 60);
			if (h >= 24) {
				new DistrictAsyncTask().execute((String[]) null);
			} else {
				// Areas are the CategoryID 4 rows whose parentLocationID is the city's LocationID.
				List<Location> list = db.queryAll(Location.class, "where parentLocationID=" + parentID
						+ " and CategoryID=4");
				List2Array(list);
			}

		}
	}

	/**
	 * Downloads the area list for siftExtra.city. When the result is "1" with rows, it stores them
	 * with the current time through db.updateLoc under parentID and shows them. When the result is
	 * "1" with no rows, it falls back to the stored rows. Any other result, or a failure, leaves
	 * city_area unchanged.
	 */
	private final class DistrictAsyncTask extends AsyncTask<String, Void, QueryResult<City_Area>> {
		@Override
		protected QueryResult<City_Area> doInBackground(String... params) {
			QueryResult<City_Area> qr = null;
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("city", siftExtra.city);
				qr = HttpResult.getQueryResultByPullXml("CityAreaList.ashx", params1, "arealist", City_Area.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return qr;
		}

		protected void onPostExecute(QueryResult<City_Area> result) {
			if (result != null && result.result.equals("1")) {
				ArrayList<City_Area> list = result.getList();
				SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				String UpdateTime = f.format(new Date());
				if (list != null && list.size() > 0) {
					db.updateLoc(UpdateTime, siftExtra.city, parentID, list);
					List2Array_City(list);
				} else {
					List<Location> loc = (List<Location>) db.queryAll(Location.class, "where parentLocationID="
							+ parentID + " and CategoryID=4");
					List2Array(loc);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Builds the dialog options with "不限" at index 0, so option i is list element i - 1. For
	 * example, three areas give an array of four.
	 */
	private void List2Array_City(List<City_Area> list) {

		city_area = new String[list.size() + 1];
		city_area[0] = "不限";
		for (int i = 0; i < list.size(); i++) {
			City_Area loc = list.get(i);
			city_area[i + 1] = loc.areaname;
		}
	}

	/**
	 * Same layout as List2Array_City, using the stored LocationName values.
	 */
	private void List2Array(List<Location> list) {
		city_area = new String[list.size() + 1];
		city_area[0] = "不限";
		for (int i = 0; i < list.size(); i++) {
			Location loc = list.get(i);
			city_area[i + 1] = loc.LocationName;
		}
	}

	/**
	 * Empty result: clears the rows, hides the list, and shows a red message on an unclickable
	 * overlay.
	 */
	private void noData() {
		if (arrayList != null) {
			arrayList.clear();
		}
		tv_count.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		progressbg.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setTextColor(getResources().getColor(R.color.red));
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText("抱歉，没有相关数据！");
		progressbg.setClickable(false);
	}

	/**
	 * Failed first load: hides the list and shows the retry text on a clickable overlay that calls
	 * refresh.
	 */
	private void noDataAndRefresh() {
		arrayList.clear();
		tv_count.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		progressbg.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setTextColor(getResources().getColor(R.color.white));
		tv_progress.setText(R.string.data_refresh);
		tv_progress.setVisibility(View.VISIBLE);
		progressbg.setClickable(true);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Mode 1 is the back button. Mode 0 is the refresh button, which is ignored while any load
		// spinner is showing. It clears flag so the fetch is a list load and not a delete, and
		// re-adds the footer in case it had been removed.
		if (mode == 1) {
			finish();
		} else if (mode == 0) {
			if (!pb_progress.isShown() && !moreProgressBar.isShown()) {
				PAGE_INDEX = 0;
				flag = false;
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView);
				refresh();
			}
		}
	}

	/**
	 * 异步下载筛选数据
	 * 
	 */
	private final class FetchDataAsyncTask extends AsyncTask<String, Void, Object> {
		/**
		 * Failure kept for the toast shown when a later page fails.
		 */
		private Exception mException;
		/**
		 * Set in onCancelled. doInBackground and onPostExecute check it and skip their work for a
		 * cancelled task.
		 */
		private boolean isCancel;
		// pid参数是为了删除之后可以从listview中删除这条数据
		private String position;

		@Override
		protected Object doInBackground(String... values) {
			Object object = null;
			if (!isCancel) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					// Push task parameters are added to both delete and list requests.
					if (!Common.isNullOrEmpty(pushTaskId)) {
						params.put("flag", "2");
						params.put("tsid", pushTaskId);
					}
					// Set to true by the delete confirmation, and set back to false by the task
					// that reads it. While it is true, the task sends a delete request with
					// values[0] as the house id and values[1] as the row index, instead of
					// fetching a list.
					if (flag) {
						flag = false;
						// 删除
						params.put("houseid", values[0]);
						params.put("uid", TravelApplication.UID);
						params.put("type", "0");
						position = values[1];
						object = HttpResult.getString("fv.ashx", params);
					} else {
						// Favorites request the current user's saved houses. Without a Sift, the
						// request lists houses for lessorId.
						if (type == 7) {
							params.put("type", "" + type);
							params.put("uid", TravelApplication.UID);
						} else if (siftExtra == null) {
							params.put("type", String.valueOf(type));
							params.put("uid", lessorId);
						} else {
							params.put("type", siftExtra.type);
							params.put("tag", siftExtra.tag);
							params.put("inttime", siftExtra.inTime);
							params.put("outtime", siftExtra.outTime);
							params.put("mannum", siftExtra.manNum);
							params.put("roomtype", siftExtra.roomType);
							params.put("price", siftExtra.price);
							params.put("bednum", siftExtra.bedNum);
							params.put("roomnum", siftExtra.roomNum);
							params.put("bathnum", siftExtra.bathNum);
							params.put("point1", siftExtra.point);
							params.put("uid", siftExtra.uid);
							params.put("sort", siftExtra.sort);
							params.put("city", siftExtra.city);
							// path is sent only when no city is set.
							if (Common.isNullOrEmpty(siftExtra.city)) {
								params.put("path", siftExtra.path);
							}
							params.put("distance", siftExtra.distance);
							params.put("isshan", siftExtra.IsShanding);
							params.put("ishui", siftExtra.promotetype);
						}
						params.put("page", String.valueOf(PAGE_INDEX));
						// The page size of 20 must match the divisor used in onResume to derive
						// PAGE_INDEX from a cached row count.
						params.put("pagesize", "20");

						QueryResult<HouseList> qr = HttpResult.getQueryResultByPullXml("so.ashx", params, "houseinfo",
								HouseList.class);
						object = qr;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return object;
		}

		@Override
		protected void onPreExecute() {
			// The first page covers the screen with progress. Later pages show only the footer
			// spinner.
			if (PAGE_INDEX == 0 || (type == 7 && position != null)) {
				tv_count.setText("");
				listView.setVisibility(View.GONE);
				pb_progress.setVisibility(View.VISIBLE);
				tv_progress.setVisibility(View.GONE);
				progressbg.setVisibility(View.VISIBLE);
			} else {
				if (PAGE_INDEX > 0) {
					moreTextView.setText("");
					moreProgressBar.setVisibility(View.VISIBLE);
				}
			}
		};

		@Override
		protected void onPostExecute(Object result) {
			// The progress overlay is hidden first, even when the task was cancelled or the
			// activity is finishing.
			progressbg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (!isCancel && !isFinishing()) {
				moreTextView.setText("更多");
				moreProgressBar.setVisibility(View.GONE);
				tv_count.setVisibility(View.VISIBLE);
				if (result != null) {
					// A String result is a delete response. -1 sends the user to login, 1 removes
					// the row at the stored index and lowers allCount, and any other value shows
					// the server's message.
					if (result instanceof String) {
						if ("-1".equals(Common.getRegText((String) result, "result"))) {
							Common.login(mContext);
						} else if ("1".equals(Common.getRegText((String) result, "result"))) {
							arrayList.remove(Integer.parseInt(position));
							Common.createCustomToast(mContext, "删除成功");
							allCount--;
							listView.removeFooterView(footerView);
						} else {
							Common.createCustomToast(mContext, Common.getRegText((String) result, "message"));
						}
					} else if (result instanceof QueryResult) {
						QueryResult<HouseList> qr = (QueryResult<HouseList>) result;
						if ("-1".equals(qr.result)) {
							Common.login(mContext);
						} else if ("1".equals(qr.result)) {
							// An empty rowscount counts as 0 rows.
							allCount = Common.isNullOrEmpty(qr.rowscount) ? 0 : Integer.parseInt(qr.rowscount);
							// District options are refreshed only for searches, and not once the
							// dialog has switched to city mode.
							if (type != 6 && type != 7 && !SIFT_DISTRICT.equals("选择城市")) {
								getDistrict(qr);
							}
							if (qr.getList() != null && qr.getList().size() > 0) {
								tv_progress.setVisibility(View.GONE);
								if (!Common.isNullOrEmpty(qr.rowscount)) {
									if (PAGE_INDEX == 0) {
										arrayList = qr.getList();
										if (siftExtra != null) {
											HouseTabActivity.qr = qr;
										}
									} else {
										if (allCount > arrayList.size()) {
											arrayList.addAll(qr.getList());
											if (HouseTabActivity.qr != null && siftExtra != null) {
												HouseTabActivity.qr.setList(arrayList);
											}
										}
									}
									// Footer and paging are decided from the totals. For example,
									// with allCount 45, page 0 leaves 20 rows and PAGE_INDEX
									// becomes 1, page 1 leaves 40 and it becomes 2, and page 2
									// reaches 45, so the footer is removed and PAGE_INDEX stays at
									// 2.
									if (arrayList.size() >= allCount) {
										listView.removeFooterView(footerView);
									} else {
										listView.removeFooterView(footerView);
										listView.addFooterView(footerView);
										PAGE_INDEX++;
									}
								}
							}
						}
					}
					// No rows on the first page clears the shared cache and shows the no-data
					// view.
					if (allCount == 0 && PAGE_INDEX == 0) {
						HouseTabActivity.qr = null;
						noData();
					}
				} else {
					// A null result means the request failed. On the first page the retry overlay
					// appears, on later pages a toast gives the reason from mException.
					if (PAGE_INDEX == 0) {
						noDataAndRefresh();
					} else {
						NotificationUtils.ToastReasonForFailure(mContext, mException);
					}
				}
				siftFlag = true;
				if (tag != null) {
					tv_count.setText("共" + String.valueOf(allCount) + "条,当前" + arrayList.size() + "条-" + tag);
				} else {
					tv_count.setText("共" + String.valueOf(allCount) + "条,当前" + arrayList.size() + "条");
				}
				adapter.notifyDataSetChanged();

				// After each completed fetch, online states are requested for the rows now shown.
				getOnlineAsyncTask = new GetOnlineAsyncTask();
				getOnlineAsyncTask.execute((Void) null);

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	GetOnlineAsyncTask getOnlineAsyncTask;

	/**
	 * 
	 * 获取在线状态
	 * 
	 */
	private final class GetOnlineAsyncTask extends AsyncTask<Void, Void, Prompt> {
		private Exception mException;
		private String position;

		private List<HouseList> rows;

		@Override
		protected void onPreExecute() {
			// Snapshot taken on the UI thread, so the background work never iterates arrayList
			// while it changes. The snapshot holds the same HouseList objects, so states written
			// into it appear in the adapter.
			rows = new ArrayList<HouseList>(arrayList);
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt prompt = null;
			try {
				HashMap<String, String> pars = new HashMap<String, String>();
				// y:userid,y:userid,y:userid
				String username = "";
				if (rows.size() > 0) {
					for (int i = 0; i < rows.size(); i++) {
						HouseList h = rows.get(i);
						if (i == rows.size() - 1) {
							// For two rows with user ids 12 and 34, the value is y:12,y:34.
							username = username + "y:" + h.userid;
						} else {
							username = username + "y:" + h.userid + ",";
						}
					}
				}
				pars.put("username", username);

				prompt = HttpResult.getBeanByPullXml("OnLine", pars, Prompt.class,
						"http://chat.rental.example/");

			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return prompt;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			if (result != null) {
				Prompt prompt = result;
				String[] strArray = prompt.result.split(",");
				// The comma-separated answers are applied by position only when their count equals
				// the row count. Otherwise the states stay as they were, and the adapter is
				// redrawn either way.
				if (strArray.length == rows.size()) {
					for (int i = 0; i < rows.size(); i++) {
						HouseList hl = rows.get(i);
						hl.onlinestate = strArray[i];
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Whenever scrolling starts or stops with the last visible position at allCount - 1, a toast
	 * says there are no more houses.
	 */
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view.getLastVisiblePosition() == allCount - 1) {
				Common.createCustomToast(mContext, "没有更多的房源了");
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A footer tap loads the page PAGE_INDEX already points to, unless a load spinner is
			// showing.
			if (view.equals(footerView) && !moreProgressBar.isShown() && !pb_progress.isShown()) {
				if (fetchDataAsyncTask != null && !fetchDataAsyncTask.isCancelled()) {
					fetchDataAsyncTask.cancel(true);
				}
				fetchDataAsyncTask = new FetchDataAsyncTask();
				fetchDataAsyncTask.execute();
				Analytics.trackEvent("旅居家-2.0-列表页", "点击", "滑动,1");
			} else if (!Common.isNullOrEmpty(account) && account.equals("chat")) {
				Intent dataIntent = new Intent();
				dataIntent.putExtra("houseid", arrayList.get(position).houseid);
				dataIntent.putExtra("houseTitle", arrayList.get(position).housetitle);
				setResult(RESULT_OK, dataIntent);
				finish();
			} else if (type == 5) {
				Toast.makeText(HouseListActivity.this, "请登录www.rental.example编辑房间", Toast.LENGTH_LONG).show();
			} else if (view.equals(footerView)) {
			} else if (arrayList != null && arrayList.size() > 0) {
				// Opens the detail screen. Favorites pass their row index as "pid", which onResume
				// later reads back through HouseDetailActivity.position to drop a removed
				// favorite.
				Intent intent = new Intent();
				intent.setClass(mContext, HouseDetailActivity.class);
				intent.putExtra("houseid", arrayList.get(position).houseid);
				if (!Common.isNullOrEmpty(pushTaskId)) {
					intent.putExtra("tsid", pushTaskId);
				}
				if (type == 4 || type == 6 || type == 5) {
					intent.putExtra("type", 1);
				}
				if (type == 7) {// 收藏房源，删除
					intent.putExtra("type", 7);
					intent.putExtra("pid", position);
				}
				// Inside a tab host, the detail screen is started from the parent activity.
				if (getParent() == null) {
					ActivityAnimaUtils.startActivity(intent, HouseListActivity.this);
				} else {
					ActivityAnimaUtils.startActivity(intent, getParent());
				}
				Analytics.trackEvent("旅居家-2.0-列表页", "点击", "列表确定,1");
			}
		}
	}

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

		/**
		 * Rows are recycled, so each optional widget is set both visible and gone in its branches.
		 * Otherwise a view would keep the state of the house it showed before.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.house_item2, null);
				holder = new ViewHolder();
				holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);// 区域
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// 标题
				holder.tv_before_price = (TextView) convertView.findViewById(R.id.tv_before_price);
				holder.rl_before_price = convertView.findViewById(R.id.rl_before_price);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);// 房费
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);// 评价
				holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);// 评价数
				holder.iv_imageicon = (ImageView) convertView.findViewById(R.id.iv_houseimage);
				holder.iv_arrows = (ImageView) convertView.findViewById(R.id.iv_arrows);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.iv_approve = (ImageView) convertView.findViewById(R.id.iv_approve);
				holder.tv_real_shot = (TextView) convertView.findViewById(R.id.tv_real_shot);
				holder.tv_booking_num = (TextView) convertView.findViewById(R.id.tv_booking_num);
				holder.tv_booking = (TextView) convertView.findViewById(R.id.tv_booking);
				holder.tv_camera_num = (TextView) convertView.findViewById(R.id.tv_camera_num);
				holder.tv_promotion = (TextView) convertView.findViewById(R.id.tv_promotion);
				holder.tv_housestate = (TextView) convertView.findViewById(R.id.tv_housestate);

				holder.tv_have_house = (TextView) convertView.findViewById(R.id.tv_have_house);
				holder.rl_promote = (RelativeLayout) convertView.findViewById(R.id.rl_promote);
				holder.tv_promote = (TextView) convertView.findViewById(R.id.tv_promote);
				holder.iv_isOnline = (ImageView) convertView.findViewById(R.id.iv_isOnline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HouseList house = arrayList.get(position);
			UtilLog.i("info", "" + house);

			holder.tv_housestate.setVisibility(View.GONE);

			String houseTitle;
			// Titles longer than 24 characters are cut to 24 plus "...". A 30-character title
			// becomes 27 characters.
			if (!Common.isNullOrEmpty(house.housetitle) && house.housetitle.length() > 24) {
				houseTitle = house.housetitle.substring(0, 24) + "...";
			} else {
				houseTitle = house.housetitle;
			}
			holder.tv_title.setText(houseTitle);
			if (house.isshanding.equals("1")) {
				holder.tv_have_house.setVisibility(View.VISIBLE);
			} else {
				holder.tv_have_house.setVisibility(View.GONE);
			}

			// The corner badge shows the discount text in zhekou, or "优惠" when only isyouhui is
			// "1". A zero-length rotation of 45° about the bottom-right corner, held by fillAfter,
			// leaves the badge tilted but still.
			if (!Common.isNullOrEmpty(house.zhekou)) {
				holder.rl_promote.setVisibility(View.VISIBLE);
				holder.tv_promote.setText(house.zhekou);
				RotateAnimation rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 1F,
						Animation.RELATIVE_TO_SELF, 1F);
				rotate.setDuration(0);
				holder.tv_promote.setAnimation(rotate);
				rotate.setFillBefore(true);
				rotate.setFillAfter(true);
				rotate.start();
			} else if (house.isyouhui.equals("1")) {
				holder.rl_promote.setVisibility(View.VISIBLE);
				holder.tv_promote.setText("优惠");
				RotateAnimation rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 1F,
						Animation.RELATIVE_TO_SELF, 1F);
				rotate.setDuration(0);
				holder.tv_promote.setAnimation(rotate);
				rotate.setFillBefore(true);
				rotate.setFillAfter(true);
				rotate.start();
			} else {
				holder.rl_promote.setVisibility(View.GONE);
			}

			// The struck-through original price appears only for promotion types other than 0 and
			// 4, and only when price differs from lastprice.
			if (house.promotiontype == null || "0".equals(house.promotiontype) || "4".equals(house.promotiontype)
					|| house.price.equals(house.lastprice)) {
				holder.tv_before_price.setVisibility(View.GONE);
			} else {
				holder.tv_before_price.setVisibility(View.VISIBLE);
				holder.tv_before_price.setText("￥" + house.price);
				holder.tv_before_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_before_price.setTextColor(getResources().getColor(R.color.t_gray));
			}

			// 真人认证
			if (house.isapprove != null && "1".equals(house.isapprove)) {
				holder.iv_approve.setVisibility(View.VISIBLE);
			} else {
				holder.iv_approve.setVisibility(View.GONE);
			}

			// 实景拍摄
			if (house.isphoto != null && "1".equals(house.isphoto) && house.isphoto140 != null
					&& !"0".equals(house.isphoto140)) {
				holder.tv_real_shot.setVisibility(View.VISIBLE);
				holder.tv_camera_num.setVisibility(View.VISIBLE);
				holder.tv_camera_num.setText("(" + house.isphoto140 + ")");
			} else {
				holder.tv_real_shot.setVisibility(View.GONE);
				holder.tv_camera_num.setVisibility(View.GONE);
			}

			// In near mode the row shows its distance from the search point. Both points are
			// "lat,lng" strings, and the result is rounded half up to one decimal, so 2.349 shows
			// as 2.3 km.
			if (("near".equals(from)) && !Common.isNullOrEmpty(siftExtra.point) && !Common.isNullOrEmpty(house.point)) {
				String[] point1 = siftExtra.point.split(",");
				String[] point2 = house.point.split(",");
				String lat1 = point1[0];
				// A point with no comma uses its single value for both coordinates.
				String lng1 = point1.length > 1 ? point1[1] : point1[0];
				String lat2 = point2[0];
				String lng2 = point2.length > 1 ? point2[1] : point2[0];
				double distance = Distance.distance(lat1, lng1, lat2, lng2);
				distance = new BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				holder.tv_area.setText(distance + "km");
			} else {
				holder.tv_area.setText(house.area);
			}
			holder.tv_comment_num.setText("(" + house.commentcount + ")");
			holder.tv_comment_num.setVisibility(View.VISIBLE);
			holder.tv_comment.setVisibility(View.VISIBLE);
			// The rating and its count are hidden when the comment count is "0".
			if ("0".equals(house.commentcount)) {
				holder.tv_comment_num.setVisibility(View.GONE);
				holder.tv_comment.setVisibility(View.GONE);
			}
			// Promotion types 1 to 3 show lastprice. Every other type shows price.
			if (house.promotiontype == null || !("1".equals(house.promotiontype) || "2".equals(house.promotiontype) || "3"
					.equals(house.promotiontype))) {
				holder.tv_price.setText("￥" + Common.iStrChangeToInt(house.price, "."));
			} else {
				holder.tv_price.setText("￥" + Common.iStrChangeToInt(house.lastprice, "."));
			}
			downloader.download(Common.getImgPathC(house.pics, 124, 93), holder.iv_imageicon, bitmap);
			// The landlord view replaces the price with a label for housestate codes 0 to 4. Other
			// codes leave the label empty.
			if (type == 5) {// 房东的房源管理
				holder.tv_housestate.setVisibility(View.VISIBLE);
				if (holder.tv_night != null) {
					holder.tv_night.setVisibility(View.GONE);
				}
				holder.tv_promotion.setVisibility(View.GONE);
				holder.tv_price.setVisibility(View.GONE);
				if ("0".equals(house.housestate)) {
					holder.tv_housestate.setText("创建中");
				} else if ("1".equals(house.housestate)) {
					holder.tv_housestate.setText("待审核");
				} else if ("2".equals(house.housestate)) {
					holder.tv_housestate.setText("未激活");
				} else if ("3".equals(house.housestate)) {
					holder.tv_housestate.setText("未通过");
				} else if ("4".equals(house.housestate)) {
					holder.tv_housestate.setText("复审");
				}
			}

			if (type == 7) {
				holder.iv_delete.setVisibility(View.VISIBLE);
			}

			// The booking count shows for any bookingdays of zero or more.
			if (house.bookingdays != null && Integer.parseInt(house.bookingdays) > -1) {
				holder.tv_booking.setVisibility(View.VISIBLE);
				holder.tv_booking_num.setVisibility(View.VISIBLE);
				holder.tv_booking_num.setText("(" + house.bookingdays + ")");
			} else {
				holder.tv_booking.setVisibility(View.GONE);
				holder.tv_booking_num.setVisibility(View.GONE);
			}

			// The online state comes from GetOnlineAsyncTask. The icon stays hidden until a state
			// is known.
			if ("1".equals(house.onlinestate)) {
				// online
				holder.iv_isOnline.setBackgroundResource(R.drawable.chat_houselist_online_n);
				holder.iv_isOnline.setVisibility(View.VISIBLE);
			} else if ("0".equals(house.onlinestate)) {
				// offline
				holder.iv_isOnline.setBackgroundResource(R.drawable.chat_houselist_offline_h);
				holder.iv_isOnline.setVisibility(View.VISIBLE);
			} else {
				holder.iv_isOnline.setVisibility(View.GONE);
			}
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(HouseListActivity.this).setCancelable(true).setMessage("是否确定删除？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									// flag makes the next FetchDataAsyncTask send a delete. The
									// house id and the bound row index go in as its two
									// parameters.
									flag = true;
									fetchDataAsyncTask = new FetchDataAsyncTask();
									fetchDataAsyncTask.execute(house.houseid, String.valueOf(position));
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();

				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views in its tag. tv_night is never looked up, so it stays null,
		 * which is why getView checks it.
		 */
		public class ViewHolder {
			public TextView tv_comment, tv_title, tv_preferential_date, tv_preferential_content, tv_zhekou, tv_area,
					tv_price, tv_night, tv_promotion, tv_address, tv_comment_num, tv_housestate, tv_real_shot,
					tv_camera_num, tv_booking, tv_booking_num, tv_before_price, tv_have_house, tv_promote;
			public View rl_before_price;
			public ImageView iv_arrows, iv_delete, iv_approve, iv_imageicon, iv_isOnline;
			public RelativeLayout rl_promote;
		}
	}

	/**
	 * 价格，区域，距离，日期，排序筛选监听
	 */
	private final class SxOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_price:// 筛选价格
				dialogView.dialogRadio1(new String[] { "不限", "100元以下", "101-200元", "201-300元", "301-500元", "501元以上" },
						tv_price, "选择价格");
				Analytics.trackEvent("旅居家-2.0-列表页", "点击", "价格确定,1");
				break;
			case R.id.rl_district:// 筛选区域
				dialogView.dialogRadio1(city_area, tv_district, SIFT_DISTRICT);
				Analytics.trackEvent("旅居家-2.0-列表页", "点击", "区域确定,1");
				break;
			case R.id.rl_distance:// 筛选附近
				dialogView.dialogRadio(new String[] { "附近0.5KM", "附近1.0KM", "附近3.0KM", "附近5.0KM" }, tv_distance, "附近距离");
				break;
			case R.id.rl_time:// 筛选日期
				dialogPicker1(tv_time, "入住时间");
				break;
			case R.id.rl_sort:// 排序
				dialogView.dialogRadio2(getResources().getStringArray(R.array.sort_type), tv_sort, "排序", siftExtra);
				Analytics.trackEvent("旅居家-2.0-列表页", "点击", "排序确定,1");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 筛选条件改变监听
	 */
	@Override
	public void dataChange(int id, int viewid) {
		if (siftExtra == null) {
			siftExtra = new Sift();
		}
		switch (viewid) {
		case R.id.tv_price:// 价格
			switch (id) {
			case 0:
				siftExtra.price = null;
				break;
			case 1:
				siftExtra.price = null;
				// Price options map by index to ranges. Index 3, "201-300元", becomes "201-300",
				// and index 5 gives the open range "500-".
				siftExtra.price = "0-100";
				break;
			case 2:
				siftExtra.price = null;
				siftExtra.price = "101-200";
				break;
			case 3:
				siftExtra.price = null;
				siftExtra.price = "201-300";
				break;
			case 4:
				siftExtra.price = null;
				siftExtra.price = "301-500";
				break;
			case 5:
				siftExtra.price = null;
				siftExtra.price = "500-";
				break;

			default:
				break;
			}
			((HouseTabActivity) getParent()).siftExtra = siftExtra;
			PAGE_INDEX = 0;
			new FetchDataAsyncTask().execute();
			break;
		case R.id.tv_district:
			/**
			 * 根据选择来，是选择城市还是区域条件
			 */
			if (id > 0) {
				// Index 0 clears the field. In city mode the choice sets the city, otherwise the
				// area tag.
				if (SIFT_DISTRICT.equals("选择城市")) {
					siftExtra.city = city_area[id];
				} else {
					siftExtra.tag = city_area[id];
				}
			} else {
				if (SIFT_DISTRICT.equals("选择城市")) {
					siftExtra.city = null;
				} else {
					siftExtra.tag = null;
				}
			}

			if (!Common.isNullOrEmpty(siftExtra.city)) {
				tag = siftExtra.city;
			} else {
				tag = null;
			}
			if (!Common.isNullOrEmpty(siftExtra.tag)) {
				// The count-label suffix joins city and area with a space, so city A and area B
				// give "A B".
				tag = tag == null ? siftExtra.tag : tag + " " + siftExtra.tag;
			}

			((HouseTabActivity) getParent()).siftExtra = siftExtra;
			PAGE_INDEX = 0;
			new FetchDataAsyncTask().execute();
			break;
		case R.id.tv_sort:// 排序
			if (id > 0) {
				// The sort option index is sent as it is. Index 0 means the default order and
				// clears the field.
				siftExtra.sort = String.valueOf(id);
			} else {
				siftExtra.sort = null;
			}

			((HouseTabActivity) getParent()).siftExtra = siftExtra;
			PAGE_INDEX = 0;
			new FetchDataAsyncTask().execute();
			break;
		case R.id.tv_distance: // "附近0.5KM","附近1.0KM","附近3.0KM","附近5.0KM"
			switch (id) {
			case 0:
				siftExtra.distance = null;
				// Distance indexes map to kilometres: 0.5, 1, 3 and 5. An index outside 0 to 3
				// keeps the previous distance.
				siftExtra.distance = "0.5";
				break;
			case 1:
				siftExtra.distance = null;
				siftExtra.distance = "1";
				break;
			case 2:
				siftExtra.distance = null;
				siftExtra.distance = "3";
				break;
			case 3:
				siftExtra.distance = null;
				siftExtra.distance = "5";
				break;
			}
			PAGE_INDEX = 0;
			((HouseTabActivity) getParent()).siftExtra = siftExtra;
			new FetchDataAsyncTask().execute();
			pushTaskId = null;
			break;
		}

	}
}
