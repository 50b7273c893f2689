/*
 * Shows a one-week room-schedule grid for a house and lets the user lock or unlock runs of days
 * for one room. setTopDate posts a GET message to a background HandlerThread, which fetches the
 * week and hands the result to MainHandler on the UI thread. MainHandler then builds the date
 * header, the price/surplus header and one row per room, and calls initListeners. A tap or
 * horizontal drag within one row selects cells, and the UP event sends an UPDATE message with the
 * row and column range. The reply flips the selected cells and adjusts the surplus header. The
 * isTouch flag, daysSelected, days, header2 and mColumn1/mColumn2 are shared by the touch code,
 * both handlers and the dialogs.
 */
package com.solvivo.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.entity.RoomPQ;
import com.solvivo.travel.entity.RoomStatus;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.ScrollViewExtend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CalendarViewActivity extends BaseActivity {

	/**
	 * Screen width in pixels, set in initViews and used only to size columns.
	 */
	private int Calendar_Width;
	private int Cell_Width;
	private Calendar calendar;
	private Calendar calendarNow;
	private View ViewRoot;
	private TextView tv_date;// 顶部显示日期的textview
	LinearLayout ll_header;// 第一行显示星期和日期
	LinearLayout ll_header2;// 第二行显示房态
	LinearLayout ll_main;// 主显示区域，显示日期和档期状态
	public View progress;// 刷新界面显示的条
	private ImageView iv_previous;
	private ImageView iv_next;
	private int current_month, current_day, current_year;
	private ScrollViewExtend sv_main;
	private ProgressBar pb_progress;
	private TextView tv_progress;
	private CalendarHouseView dayCell;
	/**
	 * Day cells of the current grid in row order; label cells are not added here.
	 */
	private List<CalendarHouseView> days = new ArrayList<CalendarHouseView>();
	/**
	 * Cells highlighted by the current gesture; MainHandler changes or resets exactly these cells
	 * after an update reply.
	 */
	private Set<CalendarHouseView> daysSelected = new HashSet<CalendarHouseView>();
	/**
	 * One price/surplus cell per weekday, index 0 to 6, rebuilt with each fetched week.
	 */
	private List<CalendarSurView> header2 = new ArrayList<CalendarSurView>(7);
	/**
	 * Row height in pixels, 67dp scaled by density, e.g. 201 px at density 3; touch rows are
	 * derived from it.
	 */
	private int mHouseViewHeight = (int) (67 * UtilsVar.density);
	private int mRow1, mColumn1;
	/**
	 * Start and end day columns of the last update sent, ordered low to high; MainHandler reads
	 * them to adjust header2.
	 */
	private int mColumn2, mRow2;
	boolean isFirst;
	public int houseid;
	public String selectedDate;
	public int selectedStatus;
	public ArrayList<RoomStatus> statusList;
	private ImageView iv_help_guide, iv_help_guide2;
	private MyHandlerThread handlerThread;
	private Handler mHandler;
	private MainHandler mainHandler;
	public boolean isCancel;
	private SharedPreferences share;
	/**
	 * Keeps repeated MOVE events from stacking alert dialogs; reset when the dialog closes.
	 */
	private boolean isShowDialog = true;
	private boolean isTouch = true;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setView(R.layout.calendar_main2, LAYOUT_TYPE_HEADER);
		setHeaderBar("设定排期日期");
		Analytics.showPageView("游天下-2.5.0-a-我是房东");
		initViews();
		initData();
	}

	private void initListeners() {
		// The grid layout is recreated on every fetch, so it is looked up by the tag set in
		// generateCalendarMain and the listener is bound again each time.
		ll_main = (LinearLayout) sv_main.findViewWithTag("ll_main");
		ll_main.setOnTouchListener(new View.OnTouchListener() {
			boolean isTouchMove = false;
			float x1, y1, x2, y2;
			int tColumn1, tColumn2, status;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// isTouch is the single lock on the grid. It is cleared while a request is in
				// flight or a dialog is open, and set again by MainHandler on any reply, by the
				// dialog's confirm button or its cancellation, by showException and by ACTION_CANCEL.
				if (!isTouch) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y1 = event.getY();
					x1 = event.getX();
					isTouchMove = false;
					Log.i("ontouch", "x1=" + x1 + " y1=" + y1);
					// Row is y divided by row height, e.g. y 450 with 201 px rows gives row 2.
					mRow1 = (int) (y1 / mHouseViewHeight);
					// Subtracting 1 skips the room-label column. With Cell_Width 136, x 300 gives
					// 1.2, so column 1; x 50 gives -0.63, floored to -1, so getDayCell returns
					// null and the gesture is refused.
					tColumn2 = tColumn1 = (int) Math.floor(x1 / Cell_Width - 1);
					daysSelected.clear();
					dayCell = getDayCell(tColumn1, mRow1);
					if (dayCell == null) {
						return false;
					}
					// Status of the first touched cell; every other cell in the range must match
					// it.
					status = dayCell.getStatus();
					break;
				case MotionEvent.ACTION_MOVE:
					x2 = event.getX();
					y2 = event.getY();
					// Any horizontal travel over 10 px, or a mostly vertical motion, means this
					// gesture is no longer a tap.
					if (Math.abs(x2 - x1) > 10 || Math.abs(y2 - y1) > Math.abs(x2 - x1)) {
						isTouchMove = true;
					}
					mRow2 = (int) (y2 / mHouseViewHeight);
					tColumn2 = (int) (x2 / Cell_Width - 1);
					// Only mostly horizontal moves change the selection; vertical moves leave it
					// as it was.
					if (Math.abs(y2 - y1) < Math.abs(x2 - x1)) {
						dayCell = getDayCell(tColumn2, mRow2);
						if (dayCell == null) {
							return false;
						}
						// The range is rebuilt from scratch on each move, so cells dropped when
						// the drag shrinks lose their highlight.
						Iterator<CalendarHouseView> iterSel = daysSelected.iterator();
						while (iterSel.hasNext()) {
							iterSel.next().setNormal();
						}
						daysSelected.clear();
						boolean mixed = false;
						for (int c = Math.min(tColumn1, tColumn2); c <= Math.max(tColumn1, tColumn2); c++) {
							CalendarHouseView cell = getDayCell(c, mRow1);
							if (cell != null) {
								cell.setTouch();
								daysSelected.add(cell);
								// Cells are always taken from the start row, so a diagonal drag
								// still selects within one room.
								mixed = mixed || cell.getStatus() != status;
							}
						}
						// Refused when the start cell is booked, when the finger is now over
						// another row, or when the end cell or any cell between differs in status
						// from the start. The highlight is cleared and touch stays locked until
						// the dialog closes.
						if (status == ROOM_STATE.HAVE_ORDER || (mRow1 != mRow2) || status != dayCell.getStatus() || mixed) {
							String tips = "";
							if (status == ROOM_STATE.HAVE_ORDER) {
								tips = "房间已被预订,不能解锁";
							} else if (mRow1 != mRow2) {
								tips = "不能跨房间修改排期";
							} else if (status != dayCell.getStatus() || mixed) {
								tips = "所选日期中包含不同房态,不能同时设定";
							}
							Iterator<CalendarHouseView> iter = daysSelected.iterator();
							while (iter.hasNext()) {
								iter.next().setNormal();
							}
							daysSelected.clear();
							if (isShowDialog) {
								isShowDialog = false;
								showAlertDialog(tips);
							}
							isTouch = false;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					UtilLog.i("ontouch", "cancel");
					// The highlight is cleared, but the set is left as is; the next DOWN clears
					// it.
					Iterator<CalendarHouseView> iter = daysSelected.iterator();
					while (iter.hasNext()) {
						iter.next().setNormal();
					}
					isTouch = true;
					break;
				case MotionEvent.ACTION_OUTSIDE:
					UtilLog.i("ontouch", "outside");
					break;
				case MotionEvent.ACTION_UP:
					UtilLog.i("ontouch", "up");
					x2 = event.getX();
					y2 = event.getY();
					UtilLog.i("move", "" + isTouchMove);
					// The cell under the release point is the end of the gesture; a release
					// outside the day cells drops the selection.
					mRow2 = (int) (y2 / mHouseViewHeight);
					tColumn2 = (int) (x2 / Cell_Width - 1);
					dayCell = getDayCell(tColumn2, mRow2);
					if (dayCell == null) {// 起止日期为空
						Iterator<CalendarHouseView> iter1 = daysSelected.iterator();
						while (iter1.hasNext()) {
							iter1.next().setNormal();
						}
						return false;
					}

					// For a tap, the start and end cell are the same single cell.
					if (!isTouchMove) {// 点击事件
						dayCell.setTouch();
						daysSelected.add(dayCell);
					}
					// Only the end cell is checked here; the cells before it were checked during
					// MOVE.
					if (dayCell.getStatus() == ROOM_STATE.HAVE_ORDER) {
						Iterator<CalendarHouseView> iter1 = daysSelected.iterator();
						while (iter1.hasNext()) {
							iter1.next().setNormal();
						}
						daysSelected.clear();
						if (isShowDialog) {
							isShowDialog = false;
							showAlertDialog("房间已被预订,不能解锁");
						}
						isTouch = false;
					}
					// isTouch is still true only if the booked check above did not fire. The range
					// is kept in fields so the reply handler can find the affected header columns.
					if (daysSelected != null && daysSelected.size() > 0 && isTouch) {
						mColumn1 = Math.min(tColumn1, tColumn2);// 在选择的时候就不允许改变了顺序了
						mColumn2 = Math.max(tColumn1, tColumn2);
						isTouch = false;
						asyncTask(mRow1, mColumn1, mColumn2);
					} else {
						// An empty selection, or the booked case above, ends with touch enabled
						// here.
						isTouch = true;
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Week changes are refused while a request or dialog holds the lock.
				if (!isTouch) {
					return;
				}
				iv_previous.setVisibility(View.VISIBLE);
				// setTopDate reads this moved calendar and fetches the next week.
				calendar.add(Calendar.DATE, 7);
				setTopDate(calendar);
			}
		});
		iv_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isTouch) {
					return;
				}
				// Going back is allowed only if the shown week starts at least 7 days (604800000
				// ms) after today. At exactly 7 days, one step back reaches today's week, so the
				// back arrow is hidden.
				if ((calendar.getTimeInMillis() - calendarNow.getTimeInMillis()) >= (7 * 24 * 60 * 60 * 1000)) {
					if ((calendar.getTimeInMillis() - calendarNow.getTimeInMillis()) == (7 * 24 * 60 * 60 * 1000)) {
						iv_previous.setVisibility(View.INVISIBLE);
					}
					calendar.add(Calendar.DATE, -7);
					setTopDate(calendar);
				}
			}
		});
		// The retry text appears after a failed fetch; tapping it refetches the current week.
		tv_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb_progress.setVisibility(View.VISIBLE);
				tv_progress.setVisibility(View.GONE);
				setTopDate(calendar);
			}
		});
	}

	protected CalendarHouseView getDayCell(int tColumn1, int mRow1) {
		CalendarHouseView dayCell = null;
		// days holds only the seven day cells of each row, in row order, with label cells
		// excluded, so row 2, column 3 is index 2 * 7 + 3 = 17. A negative column or an index
		// past the end gives null.
		if (tColumn1 >= 0 && mRow1 * 7 + tColumn1 < days.size()) {
			dayCell = days.get(mRow1 * 7 + tColumn1);
		}
		return dayCell;
	}

	/**
	 * 显示警告框
	 */
	protected void showAlertDialog(final String message) {

		new AlertDialog.Builder(this).setMessage(message).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isShowDialog = true;
						isTouch = true;
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShowDialog = true;
						isTouch = true;
					}
				}).show().setCanceledOnTouchOutside(false);

	}

	private void initData() {
		// The house id falls back to 1119 when the starting intent has none.
		houseid = getIntent().getIntExtra("houseid", 1119);
		calendar = Calendar.getInstance(Locale.CHINA);
		// Fixed copy of the opening moment; it decides how far back the week can go.
		calendarNow = (Calendar) calendar.clone();
		handlerThread = new MyHandlerThread("threadone");
		// The thread must be started before getLooper, so that the looper exists for mHandler.
		handlerThread.start();
		mainHandler = new MainHandler();
		// Messages sent through mHandler run in MyHandlerThread.handleMessage on the worker
		// thread, not the UI thread.
		mHandler = new Handler(handlerThread.getLooper(), handlerThread);
		share = getSharedPreferences("paiqi_help_view",MODE_PRIVATE);
		// The help guide is shown after each load until the user steps through it once.
		isFirst = share.getBoolean("isMoreHouseViewFirst", true);
		setTopDate(calendar);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		Calendar_Width = getResources().getDisplayMetrics().widthPixels;
		// Eight columns share the width, a room label plus seven days, e.g. 1080 px gives 1080 / 8
		// + 1 = 136.
		Cell_Width = Calendar_Width / 8 + 1;// 另外保留出来的一像素给左右边框
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_previous = (ImageView) findViewById(R.id.iv_previous);
		iv_previous.setVisibility(View.INVISIBLE);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		ll_header.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		ll_header2 = (LinearLayout) findViewById(R.id.ll_header2);
		ll_header2.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		sv_main = (ScrollViewExtend) findViewById(R.id.sv_main);
		sv_main.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		progress = findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		pb_progress = (ProgressBar) progress.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progress.findViewById(R.id.tv_progress);
		iv_help_guide = (ImageView) findViewById(R.id.iv_help_guide);
		iv_help_guide2 = (ImageView) findViewById(R.id.iv_help_guide2);
		ViewRoot = getWindow().getDecorView();
	}

	private View generateCalendarMain(RoomPQ roomPQ) {
		LinearLayout layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		layContent.setTag("ll_main");
		// Row n pairs the nth status entry with the nth label entry. Both maps must iterate in the
		// same room order, and map needs at least as many entries as childMap.
		Iterator<Map.Entry<String, ArrayList<RoomStatus>>> iter = roomPQ.map.entrySet().iterator();
		Iterator<Map.Entry<String, String>> iterChild = roomPQ.childMap.entrySet().iterator();
		int size = roomPQ.childMap.size();
		for (int iRow = 0; iRow < size; iRow++) {
			layContent.addView(generateCalendarRow(iter.next(), iterChild.next()));
		}
		// More than six rooms adds a 38dp white strip below the last row.
		if (roomPQ.childMap.size() > 6) {
			View layBottom = createBottomView();
			layContent.addView(layBottom);
		}
		return layContent;
	}

	private View generateCalendarRow(Map.Entry<String, ArrayList<RoomStatus>> entry, Map.Entry<String, String> entryChild) {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		List<RoomStatus> list = entry.getValue();
		int Cell_Height = mHouseViewHeight;
		// Index -1 builds the room-label cell, which is not added to days; this keeps days at
		// exactly seven cells per row.
		for (int iDay = -1; iDay < 7; ++iDay) {
			if (iDay == -1) {
				String subID = entryChild.getValue();
				CalendarHouseView day = new CalendarHouseView(this, Cell_Width, Cell_Height);
				day.setData(-1, subID);
				day.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekFontColor));
				layRow.addView(day);
			} else {
				CalendarHouseView day = new CalendarHouseView(this, Cell_Width, Cell_Height);
				// The state text must parse as an int and the list needs seven entries, or this
				// throws on the UI thread.
				int status = Integer.parseInt(list.get(iDay).state);
				day.setData(status, "");
				day.setBackgroundColor(getResources().getColor(R.color.border_color));
				days.add(day);
				layRow.addView(day);
			}
		}
		return layRow;
	}

	private View generateCalendarHeader2(ArrayList<RoomStatus> list, String taoshu, String isyuding) {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		// taoshu and isyuding are comma-separated with one value per day; an isyuding of "0" means
		// not scheduled.
		String[] taoshus = taoshu.split(",");
		String[] isyudings = isyuding.split(",");
		int Cell_Height = (int) (32 * UtilsVar.density);
		// Cleared so header2 index i is always weekday column i of the current week.
		header2.clear();
		for (int iDay = -1; iDay < 7; ++iDay) {
			if (iDay == -1) {
				CalendarSurView day = new CalendarSurView(this, Cell_Width, Cell_Height);
				day.setData(-1, false);
				layRow.addView(day);
			} else {
				CalendarSurView day = new CalendarSurView(this, Cell_Width, Cell_Height);
				int price = Integer.parseInt(list.get(iDay).price);
				int iSur = Integer.parseInt(taoshus[iDay]);
				boolean isScheduled = isyudings[iDay].equals("0") ? false : true;
				day.setData(price, iSur, isScheduled);
				layRow.addView(day);
				header2.add(day);
			}
		}
		return layRow;
	}

	private View generateCalendarHeader(ArrayList<RoomStatus> list) {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		int Cell_Height = (int) (32 * UtilsVar.density);
		for (int iDay = -1; iDay < 7; ++iDay) {
			if (iDay == -1) {
				CalendarDateView day = new CalendarDateView(this, Cell_Width, Cell_Height);
				// The label column gets fixed placeholder values.
				day.setData("-1", "07.07");
				layRow.addView(day);
			} else {
				CalendarDateView day = new CalendarDateView(this, Cell_Width, Cell_Height);
				UtilLog.i("Calendar", "" + iDay);
				String iWeekDay = list.get(iDay).week;
				String SDay = list.get(iDay).date;
				day.setData(iWeekDay, SDay);
				layRow.addView(day);
			}
		}
		return layRow;
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	private View createBottomView() {
		View view = new View(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (38 * UtilsVar.density)));
		view.setBackgroundColor(getResources().getColor(R.color.white));
		return view;
	}

	private void setTopDate(Calendar calendar) {
		// Does nothing while locked; the lock stays set until MainHandler gets the reply or
		// showException runs.
		if (isTouch) {
			isTouch = false;
			current_year = calendar.get(Calendar.YEAR);
			current_month = (calendar.get(Calendar.MONTH) + 1);
			current_day = calendar.get(Calendar.DAY_OF_MONTH);
			// Steps forward 6 days to read the week's last day, then back, so calendar itself ends
			// where it started.
			calendar.add(Calendar.DATE, 6);
			int next_year = calendar.get(Calendar.YEAR);
			int next_month = (calendar.get(Calendar.MONTH) + 1);
			int next_day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.add(Calendar.DATE, -6);
			tv_date.setText(String.format("%d年%d月%d日 -%d年%d月%d日", current_year, current_month, current_day, next_year,
					next_month, next_day));
			// Week start sent to the server as year-month-day without zero padding.
			selectedDate = String.format("%d-%d-%d", current_year, current_month, current_day);
			asyncTask(STATE.GET);
		}
	}

	private void asyncTask(int state) {
		// A fetch discards the old grid first so the reply can add a fresh one.
		if (state == STATE.GET) {
			clearView();
		}
		progress.setVisibility(View.VISIBLE);
		Message m = mHandler.obtainMessage();
		m.what = state;
		mHandler.sendMessage(m);
	}

	protected void asyncTask(int mRow1, int mColumn1, int mColumn2) {
		progress.setVisibility(View.VISIBLE);
		Message m = mHandler.obtainMessage();
		m.what = STATE.UPDATE;
		// The range travels in a Bundle because a Message has only two int args.
		Bundle b = new Bundle();
		b.putInt("mRow1", mRow1);
		b.putInt("mColumn1", mColumn1);
		b.putInt("mColumn2", mColumn2);
		m.obj = b;
		mHandler.sendMessage(m);
	}

	private void refresh() {
		if (isTouch) {
			setTopDate(calendar);
			isTouch = false;
		}
	}

	/**
	 * 清除之前的view,供刷新使用
	 */

	public void clearView() {
		ll_header.removeAllViews();
		ll_header2.removeAllViews();
		sv_main.removeAllViews();
		CalendarHouseView view;
		int size = days.size();
		for (int i = 0; i < size; i++) {
			view = days.get(i);
		}
		days.clear();
	}

	@Override
	protected void onDestroy() {
		// MainHandler checks this flag, so a reply to a request still in flight is dropped after
		// the screen closes.
		isCancel = true;
		if (mainHandler != null) {
			mainHandler.removeMessages(STATE.UPDATE);
			mainHandler.removeMessages(STATE.GET);
		}
		if (mHandler != null) {
			mHandler.removeMessages(STATE.GET);
			mHandler.removeMessages(STATE.UPDATE);
		}
		// Stops the worker looper after queued GET and UPDATE messages are removed.
		handlerThread.getLooper().quit();
		super.onDestroy();
	}

	class MyHandlerThread extends HandlerThread implements Handler.Callback {
		/**
		 * Last week fetched on this thread; UPDATE uses it to get the room id of the selected row.
		 */
		private RoomPQ roomPQ;

		public MyHandlerThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			if (this != null) {
				switch (msg.what) {
				case STATE.GET:
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("houseid", "" + houseid);
						map.put("date", selectedDate);
						map.put("messagename", "roomspq");
						roomPQ = HttpApi.getRoomPQByPullXml(map, "rooms", "weekpq");
						Message m = mainHandler.obtainMessage();
						m.what = STATE.GET;
						m.obj = roomPQ;
						mainHandler.sendMessage(m);
					} catch (Exception e) {
						// A failed fetch shows the retry text instead of a grid.
						showException();
						e.printStackTrace();
					}
					break;
				case STATE.UPDATE:
					try {
						Bundle b = (Bundle) msg.obj;
						int mRow1 = b.getInt("mRow1");
						int mColumn1 = b.getInt("mColumn1");
						int mColumn2 = b.getInt("mColumn2");
						int status=0;
						// The new state is derived from the start cell, since the touch checks
						// make the whole range share one status.
						selectedStatus = days.get(mRow1 * 7 + mColumn1).getStatus();
						// USE is sent as type 0 and NOT_USE as type 1; any other status leaves 0.
						switch (selectedStatus) {
						case ROOM_STATE.USE:
							status=0;
							break;
						case ROOM_STATE.NOT_USE:
							status=1;
							break;
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("houseid", "" + houseid);
						// Start and end dates are the week start plus each column offset, e.g.
						// column 3 is three days after the shown start.
						map.put("stime", getSelectedDate(mColumn1));
						map.put("jtime", getSelectedDate(mColumn2));
						map.put("roomids", roomPQ.getHouseID(mRow1));
						map.put("type", status+"");
						map.put("messagename", "setpqnew");
						ResultMessage mResult = HttpApi.getBeanByPullXml(map, ResultMessage.class);
						Message m = mainHandler.obtainMessage();
						m.what = STATE.UPDATE;
						m.arg1 = Integer.parseInt(mResult.result);
						mainHandler.sendMessage(m);
					} catch (Exception e) {
						Message m = mainHandler.obtainMessage();
						m.what = STATE.UPDATE;
						m.arg1 = 4;
						mainHandler.sendMessage(m);
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			return true;
		}

		private void showException() {
			// Posting through a view runs the UI changes on the main thread.
			progress.post(new Runnable() {
				@Override
				public void run() {
					tv_progress.setVisibility(View.VISIBLE);
					pb_progress.setVisibility(View.GONE);
					isTouch = true;
				}
			});
		}

		private String getSelectedDate(int mColumn1) {
			// Works on a clone so the shown week start is not moved.
			Calendar c = (Calendar) calendar.clone();
			c.add(Calendar.DATE, mColumn1);
			return String.format("%d-%d-%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
		}
	}

	class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (isCancel) {
				return;
			}
			// Every reply releases the touch lock, success or not.
			isTouch = true;
			super.handleMessage(msg);
			switch (msg.what) {
			case STATE.GET:
				RoomPQ roomPQ = (RoomPQ) msg.obj;
				// The first room's list supplies the dates and prices for both headers.
				ArrayList<RoomStatus> statusList = roomPQ.getFirstList();
				progress.setVisibility(View.GONE);
				ll_header.setVisibility(View.VISIBLE);
				ll_header2.setVisibility(View.VISIBLE);
				ll_header.addView(generateCalendarHeader(statusList));
				ll_header2.addView(generateCalendarHeader2(statusList, roomPQ.taoshu, roomPQ.isyuding));
				sv_main.addView(generateCalendarMain(roomPQ));
				// Rebinds listeners to the new grid; the arrow and retry listeners are replaced
				// rather than added.
				initListeners();
				if (isFirst ) {
					iv_help_guide.setVisibility(View.VISIBLE);
					iv_help_guide.setOnClickListener(onClicker);
					iv_help_guide2.setOnClickListener(onClicker);
				}
				break;
			case STATE.UPDATE:
				progress.setVisibility(View.GONE);
				int result = msg.arg1;
				switch (result) {
				// Codes 1 and 2 mean success; cells flip to the opposite of the state they had,
				// USE to NOT_USE and back.
				case 1:
				case 2:
					int resultStatus = selectedStatus == ROOM_STATE.USE ? ROOM_STATE.NOT_USE : ROOM_STATE.USE;
					UtilLog.i("resultStatus", resultStatus + " " + daysSelected.size());
					Iterator<CalendarHouseView> iter1 = daysSelected.iterator();
					while (iter1.hasNext()) {
						iter1.next().setStatus(resultStatus);
					}
					// Walks columns mColumn1 to mColumn2 inclusive, e.g. 2 to 4 touches three
					// header cells. Locking lowers each day's surplus and unlocking raises it.
					int size = header2.size();
					for (int i = mColumn1; i < size; i++) {
						if (i > mColumn2) {
							break;
						}
						if (resultStatus == ROOM_STATE.NOT_USE) {
							header2.get(i).minusSur();
						} else if (resultStatus == ROOM_STATE.USE) {
							header2.get(i).addSur();
						}
					}
					// The message follows the state before the change, so a former USE range
					// reports locked.
					switch (selectedStatus) {
					case ROOM_STATE.USE:
						showAlertDialog("排期已锁定");
						break;
					case ROOM_STATE.NOT_USE:
						showAlertDialog("排期已解锁");
						break;
					default:
						break;
					}
					break;
				// Code 3 means the room is booked; the cells keep their old state.
				case 3:
					Iterator<CalendarHouseView> iter2 = daysSelected.iterator();
					while (iter2.hasNext()) {
						iter2.next().setNormal();
					}
					showAlertDialog("房间已被预订,不能解锁");
					break;

				default:
					Iterator<CalendarHouseView> iter = daysSelected.iterator();
					while (iter.hasNext()) {
						iter.next().setNormal();
					}
					showAlertDialog("网络异常，请稍后再试");
					break;
				}
				break;
			}
		}
	}

	/**
	 * Message what codes shared by the worker and UI handlers.
	 */
	public final class STATE {
		public static final int GET = 1;
		public static final int UPDATE = 2;
	}

	/**
	 * These match CalendarHouseView.getStatus() codes.
	 */
	public final class ROOM_STATE {
		public static final int USE = 1;
		public static final int NOT_USE = 2;
		public static final int HAVE_ORDER = 3;
	}

	/**
	 * Two-step guide: the first tap swaps to the second image, and the second tap stores the flag
	 * so later loads skip the guide.
	 */
	private View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_help_guide:
				iv_help_guide.setVisibility(View.GONE);
				iv_help_guide2.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_help_guide2:
				iv_help_guide2.setVisibility(View.GONE);
				share.edit().putBoolean("isMoreHouseViewFirst", false).commit();
				isFirst = false;
				break;
			default:
				break;
			}
		}
	};

	private final class paiqiTask extends AsyncTask<String, Void, Object> {
		@Override
		protected void onPreExecute() {
			clearView();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected RoomPQ doInBackground(String... params) {
			RoomPQ pq = null;
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("houseid", "" + houseid);
					map.put("date", selectedDate);
					map.put("messagename", "roomspq");
					pq = HttpApi.getRoomPQByPullXml(map, "rooms", "weekpq");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return pq;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (!isCancel && !isFinishing()) {
				statusList = new ArrayList<RoomStatus>();
				RoomPQ roomPQ = ((RoomPQ) result);
				if (result != null) {
					if (roomPQ.map != null) {
						statusList = roomPQ.getFirstList();
						progress.setVisibility(View.GONE);
						ll_header.setVisibility(View.VISIBLE);
						ll_header2.setVisibility(View.VISIBLE);
						ll_header.addView(generateCalendarHeader(statusList));
						ll_header2.addView(generateCalendarHeader2(statusList, roomPQ.taoshu, roomPQ.isyuding));
						sv_main.addView(generateCalendarMain(roomPQ));
						sv_main.requestLayout();
						UtilLog.i("sv_main", "" + sv_main.getMeasuredHeight());
						initListeners();
					}
				} else {
					Common.createCustomToast(mContext, "网络请求失败");
				}
			}
		}
	}
}
