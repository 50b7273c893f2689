/*
 * Drives the landlord's house list into the week grid of one house, then sends raw touch events to
 * that grid. The overview must list house 20001, and tapping it must start the week screen; that
 * Intent is then started here by hand. Touches go to the grid container, which maps a point to a
 * room row and a day column. A drag that ends below the last row must change nothing, and a tap on
 * one cell must flip its status and show the reply in a dialog.
 */
package com.solvivo.calendar;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.HouseOverviewActivity;
import com.solvivo.travel.entity.DateListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class CalendarViewActivityTest {

	/** A house with several rooms opens the week grid; a drag slipping off the grid does nothing, a tap locks one room's day. */
	@Test
	public void lockARoomDayInTheWeekGrid() throws Exception {
		server();
		login(LANDLORD, LANDLORD_PW);
		HouseOverviewActivity overview = startShown(HouseOverviewActivity.class, new Intent().putExtra("positon", 1));
		ListView lv = (ListView) overview.findViewById(R.id.lv_date_manage);
		// The list carries header views, so its adapter is a HeaderViewListAdapter; the wait is on
		// the wrapped adapter, which has rows only once the houses are loaded.
		waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
		android.widget.ListAdapter houses = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < houses.getCount(); i++) {
			if ("20001".equals(((DateListItem) houses.getItem(i)).houseid)) {
				// Positions passed to performItemClick count the headers, so a house at data index
				// 2 behind one header is clicked at position 3.
				lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
			}
		}
		Intent toWeek = next(overview);
		assertEquals(CalendarViewActivity.class.getName(), toWeek.getComponent().getClassName());
		// 0 is the fallback, so a missing house id fails here rather than inside the week screen.
		assertEquals(20001, toWeek.getIntExtra("houseid", 0));

		CalendarViewActivity week = start(CalendarViewActivity.class, toWeek);
		ViewGroup sv = (ViewGroup) week.findViewById(R.id.sv_main);
		// Waiting for the progress view to be gone as well keeps the later GONE check from passing
		// while loading is still under way.
		waitFor(() -> sv.getChildCount() == 1 && week.progress.getVisibility() == View.GONE);
		ViewGroup grid = (ViewGroup) sv.findViewWithTag("ll_main");
		// first room, third day (column 0 holds the room names)
		CalendarHouseView cell = (CalendarHouseView) ((ViewGroup) grid.getChildAt(0)).getChildAt(3);
		int before = cell.getStatus();
		// Assumes each of the eight columns is an eighth of the screen width plus one pixel. On a
		// 480 px screen that is 61 px, so x = 3 × 61 + 30.5 = 213.5, which is the middle of column
		// 3 and matches the cell picked above.
		int cellWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 8 + 1;
		float x = 3 * cellWidth + cellWidth / 2f, y = 10;
		long t = SystemClock.uptimeMillis();
		// a sideways drag along the last room that slips below it changes nothing
		int rowHeight = cell.getLayoutParams().height, rooms = 0;
		// Room rows are the leading ViewGroup children of the grid, and counting stops at the
		// first child that is not one.
		while (rooms < grid.getChildCount() && grid.getChildAt(rooms) instanceof ViewGroup) {
			rooms++;
		}
		// With 3 rooms of 40 px this is 125. The down at 115 lies inside the last row, and each
		// move and the up lie 5 px below the grid.
		float below = rooms * rowHeight + 5;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, below - 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + cellWidth, below, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + 2 * cellWidth, below, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 2 * cellWidth, below, 0));
		// The progress view staying hidden shows that the drag started no lock request.
		assertEquals(View.GONE, week.progress.getVisibility());
		// y = 10 lies inside the first room's row, in the same column as the drag.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// Both the message and the new status follow from the status read before the tap: a cell
		// in USE becomes NOT_USE, and any other status becomes USE.
		assertEquals(before == CalendarViewActivity.ROOM_STATE.USE ? "排期已锁定" : "排期已解锁",
				shadowOf(done).getMessage().toString());
		assertEquals(before == CalendarViewActivity.ROOM_STATE.USE ? CalendarViewActivity.ROOM_STATE.NOT_USE
				: CalendarViewActivity.ROOM_STATE.USE, cell.getStatus());
	}
}
