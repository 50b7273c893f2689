/*
 * Shows one month of a listing's rental schedule as a six-by-seven grid of day cells, loads that
 * month's per-day records from the server, and lets the user drag across days to pick a date
 * range. The static flags isTouch and isPrice choose the behaviour: with isTouch on and isPrice
 * off, releasing a drag sends a lock or unlock request for the range; with both on, releasing
 * opens a popup to adjust the range and enter a price, which is checked against promotions before
 * it is submitted; with isTouch off the grid is only displayed. The cell list, the fetched day
 * records and the selection fields are shared by the touch handler, the popup listener and the
 * background tasks. Each write task ends in a dialog or toast, and successful writes reload the
 * month through CalendarTask, which rebuilds the grid by calling updateMonth and then
 * updateCalendar.
 */
package com.solvivo.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.DateListItem;
import com.solvivo.travel.entity.Punishment;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarActivity extends BaseActivity{
	/**
	 * Set from the intent item's housecount in initDatas; being static, the value is shared by
	 * every instance of this activity.
	 */
	public static String houseount;
	/**
	 * Mode flags read by onCreate, onTouchEvent and the tasks; they are static, so whoever starts
	 * this activity must set them first. isTouch enables drag selection, and isPrice turns a
	 * release into the price popup instead of a lock or unlock request.
	 */
	public static boolean isTouch = true;
	public static boolean isPrice = false;
	/**
	 * Gates the drag handling in ACTION_MOVE and the actions on ACTION_UP. It is cleared when a
	 * selection is rejected with a dialog and set back to true when that dialog is confirmed.
	 */
	public static boolean isLock = true;
	private TextView tv_date,tv_price1,tv_taoshu1,tv_taoshu2,tv_houseid,tv_ordered,tv_progress,tv_house_title,
	tv_start_date,tv_end_date;
	private ImageView  iv_pre_month,iv_next_month,iv_houseimage,iv_help_guide,iv_ordered,iv_start_pre,iv_start_next
	    ,iv_end_pre,iv_end_next;
	private LinearLayout mainLayout,ll_header,ll_check,ll_manage,ll_part1;
	private RelativeLayout  ll_major;
	private LinearLayout ll_price;
	private Button btn_submit,btn_cancel;
	private EditText et_price;
	private View progress;
	/**
	 * Screen y of the grid's top row. It is recomputed on every ACTION_DOWN from the heights of
	 * the views above the grid plus the status bar, and ACTION_MOVE reuses it.
	 */
	private int titleHeight;
	private ProgressBar pb_progress;
	/**
	 * Selected range formatted by getDayTime; these are the stime and jtime values sent by the
	 * lock, promotion-check and price tasks.
	 */
	private String beginDate,endDate;
	private float x1,y1;
	/**
	 * Server day records for the shown month; updateCalendar reads entry n - 1 for day n.
	 */
	private List<CzDate> czList = new ArrayList<CzDate>();
	/**
	 * The 42 grid cells in row-major order, so the cell at row r and column c is days.get(r * 7 +
	 * c).
	 */
	private ArrayList<DayCell> days = new ArrayList<DayCell>();
	private DateListItem dateItem;
	private Calendar calendarStart = Calendar.getInstance(); // 起始日期
	private Calendar calendarEnd = Calendar.getInstance(); // 终止日期
	private Calendar calendarMonth = Calendar.getInstance(); // 排期日历一直显示的月份
	private Calendar calendarToday = Calendar.getInstance(); // 系统当前日期
	private Calendar calendarDayCell = Calendar.getInstance();    // 每个DayCell内显示的日期
	private DayCell beginDayCell = null;
	private DayCell endDayCell = null;
	private String lockOrNot = "0";   //0为锁定    1为解锁
	private boolean isFirst=true,isSetPrice=true;
	private SharedPreferences share;
	private PopupWindow mpopupWindow;
	/**
	 * Cell_Width is used as both the width and the height of each cell, and the touch handler
	 * divides by it to find rows and columns.
	 */
	private int Calendar_Width = 0,Cell_Width = 0;
	/**
	 * Picks the header title and page-view event from the mode flags. initDatas must run before
	 * initViews because the views are filled from dateItem, and the first month load starts only
	 * after both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.calendar_main, LAYOUT_TYPE_HEADER);
		if(isTouch&&!isPrice){
			setHeaderBar("设定排期日期");
			Analytics.showPageView("游天下-1.5.2-设定排期日期页");
		}
		else {
			if(isPrice) setHeaderBar("设定价格");
			else{
				setHeaderBar("出租排期");
				Analytics.showPageView("游天下-1.5.0-出租排期页");
			}
		}
		initDatas();
		initViews();
		tv_progress.setOnClickListener(this);
		iv_help_guide.setOnClickListener(this);
		iv_next_month.setOnClickListener(this);
		iv_pre_month.setOnClickListener(this);
		new CalendarTask().execute();
	}

	/**
	 * Maps a touch point to a grid cell with row = (y - titleHeight) / Cell_Width and column = x /
	 * Cell_Width. For example, with Cell_Width 155, a touch 320 px below the grid top at x = 500
	 * gives row 2 and column 3, so index 17. State "4", which updateCalendar gives to cells
	 * outside the shown month, is never selectable, and state "1" is refused with a dialog. The
	 * handler always returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        if(isTouch){
        switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
                y1 = event.getY();  //获取纵坐标
                x1 = event.getX();  //获取横坐标
            	Rect frame = new Rect();
            	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            	int statusBarHeight = frame.top;
            	View header_bar = baseLayout.findViewById(R.id.header_bar);
                titleHeight = ll_part1.getHeight()+header_bar.getHeight()+statusBarHeight+ll_header.getHeight();    //获取最底部top的值,为了获取到最底部的MonthView图
				// A new press discards any earlier selection before the touched cell is tested.
				beginDate = "";
				endDate = "";
				beginDayCell = null;
				endDayCell = null;
                int mRow = (int) ((y1 - titleHeight) / Cell_Width);   //根据点击位置确定Row
                int mColumn = (int) (x1 / Cell_Width);   //确定Row中第几个Column
                // Only touches inside the six-row band are mapped; a press above or below the grid
                // leaves beginDayCell null.
                if(y1>=titleHeight&&y1<=titleHeight+Cell_Width*6){
                	DayCell dayCell = days.get(mRow * 7 + mColumn);
                	String mState = dayCell.czDate.state;
                	if("4".equals(mState)) return false;
                	else if("1".equals(mState)&&isPrice==false){
                		showDialog2(getResources().getString(R.string.jiesuo_error));
                		isLock=false;
                		return false;
                	}
                	else if("1".equals(mState)&&isPrice==true){
                		showDialog2(getResources().getString(R.string.priceupdate_error));
                		isLock=false;
                		return false;
                	}
            		else {
            			// A valid press starts a one-day range whose begin and end are the same
            			// cell.
            			isLock=true;
            			dayCell.invalidate();
                		beginDayCell = dayCell;
                		beginDate = getDayTime(beginDayCell.getDate());
                		endDayCell = beginDayCell;
                		endDate = beginDate;
            		}
                }										               	
            	break;
		case MotionEvent.ACTION_MOVE:
			float x2 = event.getX();
			float y2 = event.getY();
			if (isLock) {
				if (y2 >= titleHeight && y2 <= titleHeight + Cell_Width * 6) {
					
					int mRow1 = (int) ((y2 - titleHeight) / Cell_Width); // 根据点击位置确定Row
					int mColumn1 = (int) (x2 / Cell_Width); // 确定Row中第几个Column
					DayCell dayCell = days.get(mRow1 * 7 + mColumn1); // 活动的DayCell
					// If the press set no begin cell, one is chosen by comparing each cell with
					// today when the shown month number equals today's, or else with the first of
					// the shown month.
					if (beginDayCell == null) {
						Calendar calendarTemp = null;
						if (calendarToday.get(Calendar.MONTH) == calendarMonth.get(Calendar.MONTH)) {
							calendarTemp = calendarToday;
						} else {
							calendarTemp = calendarMonth;
						}
						for (int p = 0; p < days.size(); p++) {
							DayCell c = days.get(p);
							Calendar c1 = days.get(p).getDate();
							if (c.equals(calendarTemp) ) {
								beginDayCell = days.get(p);
								beginDate = getDayTime(c1);
							}
						}
					}
					String beginState = beginDayCell.czDate.state;
					String dayState = dayCell.czDate.state;
					if ("4".equals(dayState)) // 大于终止日期不需要处理
						return false;
					isLock = true;
					endDayCell = dayCell;
					endDate = getDayTime(dayCell.getDate());

					// Range membership compares only days of the month. Cells from the
					// neighbouring months carry state "4" and are excluded by the first test, so
					// their matching day numbers do not leak into the range.
					int mEndDay = dayCell.getDate().get(Calendar.DAY_OF_MONTH);
					int mBeginDay = beginDayCell.getDate().get(
							Calendar.DAY_OF_MONTH);
					for (int j = 0; j < days.size(); j++) {
						DayCell d = days.get(j);
						int mDay = d.getDate().get(Calendar.DAY_OF_MONTH);
						String state = d.czDate.state;
						// 首选日期与终止日期相等时，或者滑动时DayCell在首选日期和终止日期的范围内,则重新画DayCell
						if (!"4".equals(state) && ((mDay <= mEndDay && mDay >= mBeginDay)
								|| (mDay >= mEndDay && mDay <= mBeginDay))) {
							// In schedule mode every day in the range must share the begin day's
							// state, so a single request covers days of one kind. In price mode,
							// any day in state "1" ends the drag.
							if (isPrice == false && !beginState.equals(state)) {
								showDialog2(getResources().getString(R.string.housestate_error));
								isLock = false;
								return false;
							}
							else if(isPrice==true&&"1".equals(state)){
								showDialog2(getResources().getString(R.string.priceupdate_error));
								isLock = false;
								return false;
							}
							// Cells in the range and the other same-month cells are all redrawn
							// after each move, so cells that fall out of a shrinking range are
							// repainted too.
							d.invalidate();
						} else if (calendarMonth.get(Calendar.MONTH) == d.getDate().get(Calendar.MONTH)) {
							// 同月的DayCell才需重新画
							d.invalidate();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (beginDayCell == null || endDayCell == null)
				return false;
			// A drag that ends before where it started is swapped so that begin is the earlier
			// day. For example, a drag from day 20 back to day 12 sends 12 as stime and 20 as
			// jtime.
			int begin = beginDayCell.getDate().get(Calendar.DAY_OF_MONTH);
			int end = endDayCell.getDate().get(Calendar.DAY_OF_MONTH);
			if(begin>end){
				DayCell d = beginDayCell;
				beginDayCell = endDayCell;
				endDayCell = d;
				beginDate = getDayTime(beginDayCell.getDate());
				endDate = getDayTime(endDayCell.getDate());
			}
			String beginState = beginDayCell.czDate.state;
			String endState = endDayCell.czDate.state;
			
			// In price mode the popup takes over, and the range is edited and submitted from
			// there.
			if (isPrice&&isLock&&!"4".equals(beginState)&&!"4".equals(endState)) {
				showPopMenu();
				return false;
			}
			if (isTouch&&isLock&&!isPrice) {
				// The begin day's state picks the request type: "2" sends "0" (lock) and "3" sends
				// "1" (unlock). Any other state keeps the previous value of lockOrNot.
				if ("2".equals(beginState))
					lockOrNot = "0";
				else if ("3".equals(beginState))
					lockOrNot = "1";
				new CalendarPaiQiSetTask().execute();
				// With beginDayCell cleared, a move that follows without a new press uses the
				// fallback begin cell.
				beginDayCell = null;
			}
			break;
		}
		}
		return false;
	}
	
	/**
	 * Formats a day as yyyy-MM-dd, the form every server request in this class uses.
	 */
	private String getDayTime(Calendar calendar){
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		return sFormat.format(new Date(calendar.getTimeInMillis()));
	}
	
	/**
	 * Produces the long Chinese year-month-day text shown in the popup. It is for display only;
	 * request dates come from getDayTime.
	 */
	private String getDayTimeShow(Calendar calendar){
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
		return sFormat.format(new Date(calendar.getTimeInMillis()));
	}
	
	/**
	 * Copies the selected cells' dates into calendarStart and calendarEnd, which the popup arrows
	 * then change independently of the grid. The PopupWindow is built once and reused, but a fresh
	 * content view is inflated and its controls are rebound on every call.
	 */
	private void showPopMenu() {
		View view = View.inflate(mContext, R.layout.pricemanage, null);
		btn_submit = (Button) view.findViewById(R.id.btn_set_price_submit);
		btn_cancel = (Button) view.findViewById(R.id.btn_set_price_cancle);
		et_price = (EditText) view.findViewById(R.id.et_set_price);
		iv_start_pre = (ImageView) view.findViewById(R.id.start_left);
		iv_start_next = (ImageView) view.findViewById(R.id.start_right);
		tv_start_date = (TextView) view.findViewById(R.id.start_date);
		iv_end_pre = (ImageView) view.findViewById(R.id.end_left);
		iv_end_next = (ImageView) view.findViewById(R.id.end_right);
		tv_end_date = (TextView) view.findViewById(R.id.end_date);
		btn_submit.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
		iv_start_pre.setOnClickListener(listener);
		iv_start_next.setOnClickListener(listener);
		iv_end_pre.setOnClickListener(listener);
		iv_end_next.setOnClickListener(listener);
		calendarStart.clear();
		calendarStart.setTimeInMillis(beginDayCell.getDate().getTimeInMillis());
		tv_start_date.setText(getDayTimeShow(calendarStart));
		calendarEnd.clear();
		calendarEnd.setTimeInMillis(endDayCell.getDate().getTimeInMillis());
		tv_end_date.setText(getDayTimeShow(calendarEnd));
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setAnimationStyle(R.style.AnimBottom);
			mpopupWindow.setFocusable(true);
			mpopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    
		}
		mpopupWindow.setContentView(view);
		mpopupWindow.showAtLocation(iv_houseimage, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}
	/**
	 * Popup controls. The arrows move calendarStart and calendarEnd one day at a time. Start
	 * cannot step back once it equals today or step forward once it equals the end, end cannot
	 * step back once it equals the start, and end can move forward without limit. Submit writes
	 * the final range into beginDate and endDate before any request is made.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_left:
				{	Calendar mCalendarStart = Calendar.getInstance();
					// Year, month and day are compared field by field, so the time of day plays no
					// part in the check.
					if(calendarStart.get(Calendar.YEAR)==mCalendarStart.get(Calendar.YEAR)&&calendarStart.get(Calendar.MONTH)==mCalendarStart.get(Calendar.MONTH)
							&&calendarStart.get(Calendar.DAY_OF_MONTH)==mCalendarStart.get(Calendar.DAY_OF_MONTH)){
						Common.createCustomToast(CalendarActivity.this, "已是当天日期了，不能再向前调整！");
					}else{
					calendarStart.add(Calendar.DAY_OF_MONTH, -1);
					tv_start_date.setText(getDayTimeShow(calendarStart));
					}
				}
				break;
			case R.id.start_right:
				if(calendarStart.get(Calendar.YEAR)==calendarEnd.get(Calendar.YEAR)&&calendarStart.get(Calendar.MONTH)==calendarEnd.get(Calendar.MONTH)
						&&calendarStart.get(Calendar.DAY_OF_MONTH)==calendarEnd.get(Calendar.DAY_OF_MONTH)){
					Common.createCustomToast(CalendarActivity.this, "不能跨越终止日期！");
				}else{
				calendarStart.add(Calendar.DAY_OF_MONTH, 1);
				tv_start_date.setText(getDayTimeShow(calendarStart));
				}
				break;
			case R.id.end_left:
				if(calendarStart.get(Calendar.YEAR)==calendarEnd.get(Calendar.YEAR)&&calendarStart.get(Calendar.MONTH)==calendarEnd.get(Calendar.MONTH)
						&&calendarStart.get(Calendar.DAY_OF_MONTH)==calendarEnd.get(Calendar.DAY_OF_MONTH)){
					Common.createCustomToast(CalendarActivity.this, "不能跨越起始日期！");
				}else{
				calendarEnd.add(Calendar.DAY_OF_MONTH, -1);
				tv_end_date.setText(getDayTimeShow(calendarEnd));
				}
				break;
			case R.id.end_right:
				calendarEnd.add(Calendar.DAY_OF_MONTH, 1);
				tv_end_date.setText(getDayTimeShow(calendarEnd));
				break;
			case R.id.btn_set_price_submit:
				beginDate = getDayTime(calendarStart);
				endDate = getDayTime(calendarEnd);
				// The typed price is stored on dateItem, which CalendarPriceSetTask later sends.
				dateItem.houseprice = et_price.getText().toString();
				if (!Common.isNullOrEmpty(dateItem.houseprice)) {
					// Accepts values above 0 and up to 100000. For example, "0" and "100000.5" are
					// refused while "99.5" and "100000" pass, and text that does not parse as a
					// number is refused by the catch.
					try {
						if (dateItem.houseprice != null
								&& Double.parseDouble(dateItem.houseprice) <= 0
								|| Double.parseDouble(dateItem.houseprice) > 100000) {
							Common.createCustomToast(CalendarActivity.this, "价格要大于0小于10万");
							return;
						}
					} catch (NumberFormatException e) {
						Common.createCustomToast(CalendarActivity.this, "价格要大于0小于10万");
						return;
					}
					Utils.hideSoftKeyBoard(CalendarActivity.this);
					// The promotion check runs first and decides whether the price request is sent
					// directly or only after the user confirms.
					new CheckCuXiaoTask().execute();
				} else
				Common.createCustomToast(CalendarActivity.this, "请输入价格");
				break;
			case R.id.btn_set_price_cancle:
				// Cancelling sends nothing; the adjusted dates stay in calendarStart and
				// calendarEnd until the next popup overwrites them.
				for (int i = 0; i < days.size(); i++) {
					DayCell d = days.get(i);
					d.invalidate();
				}
				Utils.hideSoftKeyBoard(CalendarActivity.this);
				mpopupWindow.dismiss();
				break;
			}
		}
	};

	AlertDialog mAlertDialog2;
	/**
	 * Shows an error that can only be closed with its button. Confirming redraws all cells and
	 * sets isLock back to true so that the next drag is handled.
	 */
	public void showDialog2(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mAlertDialog2 = builder
				.setMessage(msg)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								for (int i = 0; i < days.size(); i++) {
									DayCell d = days.get(i);
									d.invalidate();
								}
								mAlertDialog2.dismiss();
								isLock = true;
							}
						}).show();
		mAlertDialog2.setCanceledOnTouchOutside(false);
	}
	
	AlertDialog mAlertDialog3;
	/**
	 * Works like showDialog2, but confirming reloads the month through CalendarTask so the grid
	 * shows the states after a lock or unlock.
	 */
	public void showDialog3(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mAlertDialog3 = builder
				.setMessage(msg)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								new CalendarTask().execute();
								mAlertDialog3.dismiss();
								isLock = true;
							}
						}).show();
		mAlertDialog3.setCanceledOnTouchOutside(false);
	}

	/**
	 * Both calendars are cleared before they are set, so their time fields are zero: calendarMonth
	 * becomes midnight on the first of the current month and calendarToday becomes midnight today.
	 */
	private void initDatas() {
		dateItem = (DateListItem) getIntent().getSerializableExtra("datelistitem");
		houseount = dateItem.housecount;
		share = getSharedPreferences("paiqi_help_view", MODE_PRIVATE);
		Calendar cal = Calendar.getInstance();
		final int year = cal.get(Calendar.YEAR);
		final int month = cal.get(Calendar.MONTH) ;
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		calendarMonth.clear();
		calendarToday.clear();
		calendarMonth.set(year,month,1);
		calendarToday.set(year,month,day);
	}

	private void initViews() {
		Calendar_Width = getResources().getDisplayMetrics().widthPixels;
		// Adding one pixel rounds the division up. For example, a 1080 px screen gives 1080 / 7 =
		// 154, plus 1 = 155, so seven cells span 1085 px and cover the whole width.
		Cell_Width = Calendar_Width/7+1;
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		ll_major = (RelativeLayout) findViewById(R.id.ll_major);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_part1 = (LinearLayout) findViewById(R.id.ll_part1);
		progress =findViewById(R.id.progress);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) progress.findViewById(R.id.tv_progress);
		tv_house_title = (TextView) findViewById(R.id.tv_house_title);
		tv_house_title.setText(dateItem.housetitle);
		tv_houseid = (TextView) findViewById(R.id.tv_houseid);
		tv_houseid.setText("房间编号："+dateItem.houseid);
		tv_taoshu1 = (TextView) findViewById(R.id.tv_taoshu1);
		tv_taoshu2 = (TextView) findViewById(R.id.tv_taoshu2);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_ordered = (TextView) findViewById(R.id.tv_ordered);
		iv_ordered = (ImageView) findViewById(R.id.iv_ordered);
		tv_price1.setText(dateItem.houseprice);
		// The span colours the count inside the label. It starts after the first character and
		// covers housecount.length() characters, so a count of "12" colours characters 1 and 2.
		String str = "共"+dateItem.housecount+"套";
        SpannableStringBuilder style=new SpannableStringBuilder(str);   
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)),1,dateItem.housecount.length()+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
		tv_taoshu1.setText(str);
        tv_taoshu2.setText(style);
		// Both branches hide ll_price; they differ only in whether the plain count or the coloured
		// count is shown.
		if(isPrice){
			tv_taoshu2.setVisibility(View.GONE);
			tv_taoshu1.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.GONE);
		}else {
			tv_taoshu2.setVisibility(View.VISIBLE);
			tv_taoshu1.setVisibility(View.GONE);
			ll_price.setVisibility(View.GONE);
		}
		iv_help_guide = (ImageView) findViewById(R.id.iv_help_guide);
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_pre_month = (ImageView) findViewById(R.id.iv_pre_month);
		iv_next_month = (ImageView) findViewById(R.id.iv_next_month);
		iv_houseimage = (ImageView) findViewById(R.id.iv_houseimage);
		// The previous-month arrow starts hidden because the first month shown is the current one;
		// GoPreMonth and GoNextMonth update its visibility afterwards.
		iv_pre_month.setVisibility(View.INVISIBLE);
		LoaderImageExpandUtil.displayImage(Common.getImgPathC(dateItem.housepic,110, 80), iv_houseimage);
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		ll_header.setBackgroundColor(Color.argb(255, 255, 255, 255));
        ll_header.addView(generateCalendarHeader());
		ll_check = (LinearLayout) findViewById(R.id.ll_check);
		ll_manage = (LinearLayout) findViewById(R.id.ll_manage);
		// generateCalendarMain fills days, so the 42 cells exist before the first CalendarTask
		// result is bound to them.
		mainLayout.removeAllViews();
		mainLayout.addView(generateCalendarMain());
	}
	
    /**
     * The help overlay is dismissed for the current mode, and the choice is saved under
     * "isSetPrice" or "isFirst" in the paiqi_help_view preferences; CalendarTask reads these keys
     * to decide whether to show the overlay again. A tap on the progress text retries the month
     * load.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.iv_pre_month:
        		GoPreMonth();
        		break;
        	case R.id.iv_next_month:
        		GoNextMonth();
        		break;
        	case R.id.iv_help_guide:
        		iv_help_guide.setVisibility(View.GONE);
        		if(isPrice)	
        			share.edit().putBoolean("isSetPrice", false).commit();
        		else share.edit().putBoolean("isFirst", false).commit();
        		break;
        	case R.id.tv_progress:
        		new CalendarTask().execute();
        		break;
        }
        super.onClick(v);
    }
    
    /**
     * Ignored while the progress view is shown, which covers both a running load and a failed load
     * waiting for a retry. The previous arrow is shown only when the first of the new month is
     * after the current moment, so navigation cannot go back before the current month.
     */
    private void GoNextMonth() {
        if(!progress.isShown()){
        	calendarMonth.add(Calendar.MONTH, 1);
        	Calendar cal = Calendar.getInstance();
        	if(calendarMonth.after(cal)){
        		iv_pre_month.setVisibility(View.VISIBLE);
        	}else{
        		iv_pre_month.setVisibility(View.INVISIBLE);
        	}
        	new CalendarTask().execute();
    		if (isTouch) {
				Analytics.trackEvent("游天下-1.5.2-设定排期日期页",
						"点击", "向右,1");
			} else {
				Analytics.trackEvent("游天下-1.5.0-出租排期页",
						"点击", "向右,1");
			}
        }
	}
	/**
	 * Mirrors GoNextMonth. When this step lands on the current month the arrow hides, because the
	 * first of that month is not after now.
	 */
	private void GoPreMonth() {
		if(!progress.isShown()){
			calendarMonth.add(Calendar.MONTH, -1);
			Calendar cal = Calendar.getInstance();
			if(calendarMonth.after(cal)){
				iv_pre_month.setVisibility(View.VISIBLE);
			}else{
				iv_pre_month.setVisibility(View.INVISIBLE);
			}
			new CalendarTask().execute();
			if (isTouch) {
				Analytics.trackEvent("游天下-1.5.2-设定排期日期页",
						"点击", "向左,1");
			} else {
				Analytics.trackEvent("游天下-1.5.0-出租排期页",
						"点击", "向左,1");
			}
		}
	}
	
    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(this);
        lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        lay.setOrientation(iOrientation);
        return lay;
    }
    /**
     * days has to be cleared first; otherwise the new cells would be appended after the old ones
     * and break the row * 7 + column index.
     */
    private View generateCalendarMain() {
        LinearLayout layContent = createLayout(LinearLayout.VERTICAL);
        layContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
        days.clear();
        // 6 rows
        for (int iRow = 0; iRow < 6; iRow++){
            layContent.addView(generateCalendarRow());
        	}
        return layContent;
    }
    
    /**
     * Seven weekday labels, each 70 px high, starting from Sunday to match the Sunday-first offset
     * in updateMonth.
     */
    private View generateCalendarHeader() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        DayHeader day;
        for (int iDay = 0; iDay < 7; iDay++) {
            day = new DayHeader(this,Cell_Width, 70);
            int iWeekDay = DayStyle.getWeekDay(iDay,Calendar.SUNDAY);
            day.setData(iWeekDay);
            layRow.addView(day);
        }
        return layRow;
    }
    
    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        for (int iDay = 0; iDay < 7; iDay++) {
        	DayCell dayCell = new DayCell(this, Cell_Width,Cell_Width);
	        days.add(dayCell);
	        layRow.addView(dayCell);
    }
        return layRow;
    }
    /**
     * Sets the title and moves calendarDayCell back to the Sunday on or before the first of the
     * shown month. iStartDay is 1, which is the value of Calendar.SUNDAY, so only the second
     * branch runs. For example, a month whose first falls on a Wednesday (DAY_OF_WEEK 4) gives
     * iDay 3 and moves the start back three days. This must run before updateCalendar, which walks
     * forward from that point.
     */
    private void updateMonth() {
			String date = calendarMonth.get(Calendar.YEAR) + "年" +(calendarMonth.get(Calendar.MONTH) + 1)+"月";
			tv_date.setText(date);
		int year = calendarMonth.get(Calendar.YEAR);
		int month = calendarMonth.get(Calendar.MONTH);
		int day = calendarMonth.get(Calendar.DAY_OF_MONTH);
		calendarDayCell.clear();
		calendarDayCell.set(year, month, day);
        int iDay = 0;
        int iStartDay = 1;
        if (iStartDay == Calendar.MONDAY) {
            iDay = calendarDayCell.get(Calendar.DAY_OF_WEEK) - 2;
            if (iDay < 0) iDay = 6;
        }
        if (iStartDay == Calendar.SUNDAY){
            iDay = calendarDayCell.get(Calendar.DAY_OF_WEEK) - 1;
            if (iDay < 0) iDay = 6;
        }
        calendarDayCell.add(Calendar.DAY_OF_MONTH, -iDay);
    }
    
    /**
     * Walks 42 consecutive days from the grid start and advances calendarDayCell by one day for
     * each cell. A day in the shown month takes czList entry day - 1 when the list is long enough;
     * every other day gets a new CzDate with state "4", which the touch handler treats as
     * unselectable.
     */
    private void updateCalendar() {
        for (int i = 0; i < days.size(); i++) {    
            int iYear = calendarDayCell.get(Calendar.YEAR);
            int iMonth = calendarDayCell.get(Calendar.MONTH);
            int iDay = calendarDayCell.get(Calendar.DAY_OF_MONTH);
            DayCell dayCell = days.get(i);
            if (iYear == calendarMonth.get(Calendar.YEAR)&& 
            		iMonth == calendarMonth.get(Calendar.MONTH)&&
            		czList.size()>=iDay) {
            	dayCell.setData(calendarDayCell,czList.get(iDay-1));
            }
            else {
            	CzDate date = new CzDate();
            	date.state="4";
            	dayCell.setData(calendarDayCell,date);
            }
            calendarDayCell.add(Calendar.DATE, 1);
            dayCell.invalidate();
        }
    }

	/**
	 * Loads the shown month. The grid is hidden and the progress view shown; the request carries
	 * the year, the month plus one (Calendar months start at 0), the house id and the message name
	 * "pq".
	 */
	private class CalendarTask extends AsyncTask<String,Void,QueryResult<CzDate>>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
			tv_progress.setVisibility(View.GONE);
			mainLayout.setVisibility(View.GONE);
			progress.setClickable(false);
		}

		@Override
		protected QueryResult<CzDate> doInBackground(String... params) {
			QueryResult<CzDate> calendarResult = null;
			// Any exception is printed and produces a null result, which onPostExecute reports as
			// a failed request.
			try{
				Map<String, String> param = new HashMap<String, String>();
				param.put("year", String.valueOf(calendarMonth.get(Calendar.YEAR)));
				param.put("month", String.valueOf(calendarMonth.get(Calendar.MONTH)+1));
				param.put("houseid",dateItem.houseid);
				param.put("messagename", "pq");
				calendarResult = HttpApi.getQueryResultByPullXml(param,
						"threedays", CzDate.class);
			}catch(Exception e){e.printStackTrace();}
			return calendarResult;
		}

		@Override
		protected void onPostExecute(QueryResult<CzDate> result) {
			super.onPostExecute(result);
			// Nothing is updated if the task was cancelled or the activity is finishing.
			if(isCancelled() || isFinishing()) return;
			if(result != null){
				if(result.getList()!=null){
					czList = result.getList();
					// The help image and its show-once flag depend on the mode. The flag defaults
					// to true, so the overlay keeps appearing until the user taps it.
					if(isPrice){
						iv_help_guide.setBackgroundResource(R.drawable.help_set_price);
						isSetPrice = share.getBoolean("isSetPrice", true);
						UtilLog.i("ishelp", "---"+isSetPrice);
						if(isSetPrice) iv_help_guide.setVisibility(View.VISIBLE);
						else iv_help_guide.setVisibility(View.GONE);
					}
					else if(isTouch&&!isPrice){
						iv_help_guide.setBackgroundResource(R.drawable.help_set_pq);
						isFirst = share.getBoolean("isFirst", true);
						UtilLog.i("ishelp", "---"+isFirst);
						if(isFirst) iv_help_guide.setVisibility(View.VISIBLE);
						else iv_help_guide.setVisibility(View.GONE);
					}
					// In touch modes the legend marks booked days with a solid colour when
					// housecount is "1" and with a drawable otherwise.
					if(isTouch){
						ll_check.setVisibility(View.GONE);
						ll_manage.setVisibility(View.VISIBLE);
						if(dateItem.housecount.equals("1")){
							iv_ordered.setBackgroundColor(getResources().getColor(R.color.cell_Scheduled));
							tv_ordered.setText("已预订");
						}	
						else{
							iv_ordered.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_price_has_order_small));
							tv_ordered.setText("有订单");
						}
					}else {
						ll_check.setVisibility(View.VISIBLE);
						ll_manage.setVisibility(View.GONE);
					}
					progress.setVisibility(View.GONE);
					ll_header.setVisibility(View.VISIBLE);
					mainLayout.setVisibility(View.VISIBLE);
					ll_major.setVisibility(View.VISIBLE);
					updateMonth();
					updateCalendar();
				}else  {
					// A response without a list leaves the progress view in its retry state: the
					// spinner hides, and the now clickable text re-runs this task.
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
					progress.setClickable(true);
				}
			}else {
				pb_progress.setVisibility(View.GONE);
				tv_progress.setVisibility(View.VISIBLE);
				progress.setClickable(true);
				Common.createCustomToast(mContext,"网络请求失败");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}
	
	}
	/**
	 * Sends the lock or unlock request for beginDate to endDate, with its type taken from
	 * lockOrNot. Cancelling the loading dialog also closes the activity.
	 */
	private class CalendarPaiQiSetTask extends AsyncTask<String, Void, QueryResult<CzDate>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							finish();
						}
					});
		}

		@Override
		protected QueryResult<CzDate> doInBackground(String... params) {
			QueryResult<CzDate> paiqiResult = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid",dateItem.houseid);
				param.put("roomids","");
				param.put("stime",beginDate);
				param.put("jtime",endDate);
				param.put("type",lockOrNot);
				param.put("messagename", "SetPQ");
				paiqiResult = HttpApi.getQueryResultByPullXml(param,"threedays", CzDate.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return paiqiResult;
		}

		@Override
		protected void onPostExecute(QueryResult<CzDate> result) {
			super.onPostExecute(result);
			if(isCancelled() || isFinishing()) return;
			Common.cancelLoading();
			if(result != null){
				// A result of "1" or "2" with a list counts as success, and the dialog it opens
				// reloads the month when confirmed. Any other result shows the server's message.
				if(("1".equals(result.result) || "2".equals(result.result))&&result.getList()!=null){
					if(lockOrNot.equals("0")){
						showDialog3("排期已锁定");
					}
					else if(lockOrNot.equals("1")){
						showDialog3("排期已解锁");
					}					
				} else {
					Common.createCustomToast(mContext,result.message);
				}
			}else{
				Common.createCustomToast(mContext, "网络请求失败");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}
	
	}
	
	/**
	 * Submits the price for the range set in the popup. On result "1", a dialog confirms the
	 * change and its button reloads the month and closes the popup; other results show the
	 * server's message.
	 */
	private final class CalendarPriceSetTask extends AsyncTask<Void, Void, Punishment> {
		private Exception mException;
		@Override
		protected void onPreExecute() {
			Common.showLoading(CalendarActivity.this, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
						}
					});
		}

		@Override
		protected Punishment doInBackground(Void... params) {
			Punishment priceSet = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid",dateItem.houseid);
				param.put("stime",beginDate);
				param.put("jtime",endDate);
				param.put("price",dateItem.houseprice);
				param.put("messagename", "SetPrice");
				priceSet = HttpApi.getBeanByPullXml(param, Punishment.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Kept so that a null result can print its cause again in onPostExecute.
				mException = e;
			}
			return priceSet;
		}

		@Override
		protected void onPostExecute(Punishment result) {
			if(isCancelled() || isFinishing()) return;
			Common.cancelLoading();
			if (result != null) {
				if ("1".equals(result.result)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CalendarActivity.this);
					builder.setMessage("价格修改成功")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											new CalendarTask().execute();
											mpopupWindow.dismiss();
										}
									});
					builder.create().show();
				} else {
					Common.createCustomToast(CalendarActivity.this,result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				if (mException != null) mException.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}
	}
	
	/**
	 * Asks whether the range overlaps a promotion before the price is changed. Result "1" asks the
	 * user to confirm leaving the promotion, "0" goes straight to CalendarPriceSetTask, and any
	 * other result starts nothing.
	 */
	private final class CheckCuXiaoTask extends AsyncTask<Void, Void, Punishment> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Punishment doInBackground(Void... params) {
			Punishment cuxiao = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid",dateItem.houseid);
				param.put("stime",beginDate);
				param.put("jtime",endDate);
				param.put("messagename", "IsCuxiao");
				cuxiao = HttpApi.getBeanByPullXml(param, Punishment.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cuxiao;
		}

		@Override
		protected void onPostExecute(Punishment result) {
			if(isCancelled() || isFinishing()) return;
			Common.cancelLoading();
			if (result != null) {
				if("1".equals(result.result)){
					AlertDialog.Builder builder = new AlertDialog.Builder(CalendarActivity.this); 
					builder.setMessage("您选定的日期内该房源参加了促销活动，改变价格将退出促销活动")
					   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
							   
						   }
					   })
					   .setPositiveButton("继续", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
							   new CalendarPriceSetTask().execute();
						   }
					   });
					builder.create().show();
				}else if("0".equals(result.result)){
					new CalendarPriceSetTask().execute();
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}
	}
	
}
