/*
 * Checks the map view of search results in two ways. The first test loads the Beijing list in
 * HouseSearchActivity, switches to the map and taps where the Guomao house sits. It then reads the
 * info window, which the map view holds as its last child, and clicks it to open the house. The
 * second test starts the map directly, turns on draw-search and drags a small closed square over
 * the drawing pad around that house, expecting the search to narrow to that one house.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The result list on the map: a marker per house, its window opens the house. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class MainMapActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@Test
	public void theListsHousesAreMarkersWhoseWindowOpensTheHouse() throws Exception {
		// A Sift with type 1 and city 北京 is the search both tests run; the title then counts three
		// houses for it.
		Sift beijing = new Sift();
		beijing.type = "1";
		beijing.city = "北京";
		final HouseSearchActivity list = show(HouseSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HouseSearchActivity.class).putExtra("SIFT", beijing));
		final ListView houses = (ListView) list.findViewById(R.id.list);
		// The list becomes visible only once results arrive, so its visibility marks the end of
		// the load.
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		click(list, R.id.iv_map);
		MainMapActivity map = show(MainMapActivity.class, started());
		assertEquals("当前共有3条房源,没有更多房源了", text(map, R.id.tv_map_title));

		MapView view = (MapView) map.findViewById(R.id.map);
		tapMap(view, 39.9080, 116.4590);
		// After the tap, the last child the map view holds is taken as the info window.
		View window = view.getChildAt(view.getChildCount() - 1);
		assertEquals("国贸商务两居", text(window, R.id.title));
		assertEquals("￥560", text(window, R.id.price));
		window.performClick();
		Intent house = started();
		assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("20002", house.getStringExtra("houseid"));
	}

	@Test
	public void anAreaDrawnWithAFingerSearchesTheHousesInsideIt() throws Exception {
		Sift beijing = new Sift();
		beijing.type = "1";
		beijing.city = "北京";
		MainMapActivity map = show(MainMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainMapActivity.class)
				.putExtra("SIFT", beijing).putExtra("from", "RecommendActivity"));
		final MapView view = (MapView) map.findViewById(R.id.map);
		waitUntil(() -> text(map, R.id.tv_map_title).startsWith("当前共有"));
		click(map, R.id.btn_draw_search);
		assertEquals("动动手指,画出你的找房范围", text(map, R.id.tv_map_title));
		final View pad = ((android.view.ViewGroup) map.findViewById(R.id.fl_drawsearch)).getChildAt(0);
		// Advances the main looper by 100 ms so work posted with a delay after the button click
		// runs before drawing starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// a loop around the Guomao house only
		Point p = view.getMap().getProjection().toScreenLocation(new LatLng(39.9080, 116.4590));
		// Half side 12 pixels: with the house at, say, (200, 300), the finger starts at (188,
		// 288), goes round the four corners and ends back at (188, 288).
		loop(pad, p.x, p.y, 12);
		waitUntil(() -> text(map, R.id.tv_map_title).equals("当前共有1条房源,没有更多房源了"));
		tapMap(view, 39.9080, 116.4590);
		assertEquals("国贸商务两居", text(view.getChildAt(view.getChildCount() - 1), R.id.title));
	}

	/** A finger drawing a closed square of half side r around (x, y). */
	private static void loop(View pad, int x, int y, int r) {
		// All events share down time t. The moves to the other four points follow at t+50 to
		// t+200, the last of them back at the start, and the up at t+300 lifts there.
		long t = SystemClock.uptimeMillis();
		int[][] corners = { { x - r, y - r }, { x + r, y - r }, { x + r, y + r }, { x - r, y + r }, { x - r, y - r } };
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
		for (int i = 1; i < corners.length; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, corners[i][0], corners[i][1], 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, corners[0][0], corners[0][1], 0));
	}
}
