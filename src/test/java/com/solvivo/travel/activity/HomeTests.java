package com.solvivo.travel.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.solvivo.calendar.extend.Day;
import com.solvivo.calendar.extend.ExtendedCalendarActivity;
import com.amap.api.maps.model.LatLng;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * What the home part's tests share beside AccountTests: the tab screens as the main tab screen
 * hosts them, the location setting, and reading and tapping list rows, map markers and calendar days.
 */
public final class HomeTests {
	/** Where the location stand-in puts the phone: near the Sanlitun house (20001) in Beijing. */
	public static final String BEIJING = "39.9330,116.4540,北京市,北京市朝阳区三里屯路";

	private HomeTests() {
	}

	/**
	 * The Home or Search tab's screen as the program's main tab screen shows it (tests using this
	 * run with core's EmbeddedTabs shadows in their @Config).
	 */
	public static <T extends Activity> T tab(Class<T> screen) {
		TravelMainTabActivity main = Robolectric.buildActivity(TravelMainTabActivity.class).setup().visible().get();
		((RadioButton) main.findViewById(screen == SearchActivity.class ? R.id.rb_search : R.id.rb_home)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen.cast(main.getLocalActivityManager().getCurrentActivity());
	}

	/** Opens a screen with the Intent the app built for it, shown (laid out) like on a device. */
	public static <T extends Activity> T show(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().visible().get();
	}

	/** The phone's position as the location stand-in reads it (null: no fix), with no position known to the app yet. */
	public static void located(String where) {
		if (where == null) {
			System.clearProperty("travel.location");
		} else {
			System.setProperty("travel.location", where);
		}
		UtilsVar.LOCATION_CITY = null;
		UtilsVar.CITY = "北京";
		UtilsVar.LatLng = null;
	}

	/** The text the view with this id shows in each row of a list (header and footer rows left out). */
	public static List<String> rows(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) >= 0) {
				View row = adapter.getView(i, null, list);
				TextView text = (TextView) row.findViewById(id);
				if (text != null) {
					out.add(text.getText().toString());
				}
			}
		}
		return out;
	}

	/** Taps the row of a list whose view with this id shows text, as a finger does (the list's item click). */
	public static void tapRow(AdapterView<?> list, int id, String text) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView t = (TextView) row.findViewById(id);
			if (t != null && text.equals(t.getText().toString())) {
				if (!row.performClick()) {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A finger tap on a view at (x, y) of the view. */
	public static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down at fromX on a view and moved to toX along its middle. */
	public static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger tap on the map where it shows this point. */
	public static void tapMap(MapView map, double lat, double lng) {
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		touch(map, p.x, p.y);
	}

	/** Taps a day on the date picker (its month is drawn first, as the screen does). */
	public static void day(ExtendedCalendarActivity calendar, LocalDate date) {
		ListView months = (ListView) calendar.findViewById(R.id.lv_calendar);
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		int month = (int) ChronoUnit.MONTHS.between(first, date.withDayOfMonth(1));
		View row = months.getAdapter().getView(month, null, months);
		GridView grid = (GridView) row.findViewById(R.id.gv_calender);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			Day day = (Day) grid.getAdapter().getItem(i);
			Calendar c = Calendar.getInstance();
			c.setTime(day.getDate());
			if (day.getDay() != 0 && c.get(Calendar.YEAR) == date.getYear() && c.get(Calendar.MONTH) + 1 == date.getMonthValue()
					&& c.get(Calendar.DAY_OF_MONTH) == date.getDayOfMonth()) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no cell for " + date);
	}
}
