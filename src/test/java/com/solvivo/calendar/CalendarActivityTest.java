/*
 * Tests the landlord's day calendar of house 20002: setUp starts the server and logs in as
 * LANDLORD, and open goes through the house overview with positon 1 for schedules or 2 for prices.
 * The other helpers read the day grid as a flat list of DayCell, find a cell by czDate.state, tap
 * it through the activity's onTouchEvent and handle the dialog that follows. Each test taps the
 * first cell in state 2, answers the dialog or popup, and waits for the cell's state or price to
 * change.
 */
package com.solvivo.calendar;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.HouseOverviewActivity;
import com.solvivo.travel.entity.DateListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class CalendarActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		login(LANDLORD, LANDLORD_PW);
	}

	/** Schedule (positon 1) or price (2) management → the house list → the single-room house's calendar. */
	private CalendarActivity open(int positon) throws Exception {
		HouseOverviewActivity overview = startShown(HouseOverviewActivity.class, new Intent().putExtra("positon", positon));
		ListView lv = (ListView) overview.findViewById(R.id.lv_date_manage);
		waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
		android.widget.ListAdapter houses = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// at stays -1 if house 20002 is not listed.
		int at = -1;
		for (int i = 0; i < houses.getCount(); i++) {
			if ("20002".equals(((DateListItem) houses.getItem(i)).houseid)) {
				at = i;
			}
		}
		// Positions count the list's header views, so the adapter index is shifted by
		// getHeaderViewsCount; no view is passed.
		lv.performItemClick(null, at + lv.getHeaderViewsCount(), 0);
		Intent toCalendar = next(overview);
		assertEquals(CalendarActivity.class.getName(), toCalendar.getComponent().getClassName());
		CalendarActivity cal = start(CalendarActivity.class, toCalendar);
		// The calendar is ready once ll_main is visible.
		waitFor(() -> cal.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
		return cal;
	}

	/**
	 * Rows are read in order from the first child of ll_main, so flat index i is row i / 7 and
	 * column i % 7.
	 */
	private static List<DayCell> cells(CalendarActivity cal) {
		List<DayCell> cells = new ArrayList<DayCell>();
		ViewGroup grid = (ViewGroup) ((ViewGroup) cal.findViewById(R.id.ll_main)).getChildAt(0);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				cells.add((DayCell) row.getChildAt(c));
			}
		}
		return cells;
	}

	/**
	 * Returns -1 when no cell has the state.
	 */
	private static int firstIn(CalendarActivity cal, String state) {
		List<DayCell> cells = cells(cal);
		for (int i = 0; i < cells.size(); i++) {
			if (state.equals(cells.get(i).czDate.state)) {
				return i;
			}
		}
		return -1;
	}

	/** A tap (down and up) on grid cell i, in the window coordinates the screen measures from. */
	private static void tap(CalendarActivity cal, int i) {
		// A cell is the screen width over 7, plus 1 px. For a width of 480: 480 / 7 = 68, so 69;
		// cell 9 is column 2, row 1, tapped at x = 2 * 69 + 34.5 = 172.5, y = top + 69 + 34.5.
		int cell = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 7 + 1;
		// The grid starts below the three bars, whose heights are added to get from window
		// coordinates to the grid's top.
		int top = cal.findViewById(R.id.ll_part1).getHeight() + cal.findViewById(R.id.header_bar).getHeight()
				+ cal.findViewById(R.id.ll_header).getHeight();
		float x = (i % 7) * cell + cell / 2f, y = top + (i / 7) * cell + cell / 2f;
		// Both events share the down time t; the up comes 50 ms later at the same point, so it is
		// a single tap.
		long t = SystemClock.uptimeMillis();
		cal.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The next message dialog (not the loading one). */
	private static AlertDialog awaitDialog() throws InterruptedException {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is itself an AlertDialog, so it has to be excluded by type.
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Returns the dialog's message and closes it with the positive button.
	 */
	private static String confirm() throws InterruptedException {
		AlertDialog d = awaitDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		return msg;
	}

	/** Lock a day for rent, unlock it again; a day out of service is refused. */
	@Test
	public void lockAndUnlockADay() throws Exception {
		CalendarActivity cal = open(1);
		assertEquals("设定排期日期", ((TextView) cal.findViewById(R.id.tv_header)).getText().toString());
		int day = firstIn(cal, "2");
		tap(cal, day);
		assertEquals("排期已锁定", confirm());
		// State 3 is what a day in state 2 turns into once locked.
		waitFor(() -> "3".equals(cells(cal).get(day).czDate.state));

		// reset clears the latest dialog, so awaitDialog cannot return the one just confirmed.
		ShadowAlertDialog.reset();
		tap(cal, day);
		assertEquals("排期已解锁", confirm());
		waitFor(() -> "2".equals(cells(cal).get(day).czDate.state));

		// The refusal is checked only when the grid shows a day in state 1.
		int past = firstIn(cal, "1");
		if (past >= 0) {
			ShadowAlertDialog.reset();
			tap(cal, past);
			assertEquals(cal.getString(R.string.jiesuo_error), confirm());
		}
	}

	/** Set the price of a day through the price popup; an empty, zero or lone-point price is refused. */
	@Test
	public void setThePriceOfADay() throws Exception {
		CalendarActivity cal = open(2);
		assertEquals("设定价格", ((TextView) cal.findViewById(R.id.tv_header)).getText().toString());
		int day = firstIn(cal, "2");
		tap(cal, day);
		// The tap on a price-mode day opens a popup window, not a dialog.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_set_price_submit).performClick();
		// Submitting with no price gives this toast; 0 and a lone point give the range toast
		// below.
		assertEquals("请输入价格", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_set_price)).setText("0");
		popup.findViewById(R.id.btn_set_price_submit).performClick();
		assertEquals("价格要大于0小于10万", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_set_price)).setText(".");
		popup.findViewById(R.id.btn_set_price_submit).performClick();
		assertEquals("价格要大于0小于10万", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) popup.findViewById(R.id.et_set_price)).setText("666");
		popup.findViewById(R.id.btn_set_price_submit).performClick();
		AlertDialog done = awaitDialog();
		assertEquals("价格修改成功", shadowOf(done).getMessage().toString());
		// The success dialog is closed with its negative button, unlike in confirm.
		done.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		// The new price is read back from the cell's pqprice as the string 666.
		waitFor(() -> "666".equals(cells(cal).get(day).czDate.pqprice));
		assertTrue(cal.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
	}
}
