/*
 * Opens HouseSearchActivity with a Sift for Beijing of type "1". It checks the filter panel and
 * the sort list, both shown as fragments in fl_container over the result list. panel() and
 * choose() reach into whichever fragment is there now. They idle the main looper first so pending
 * fragment changes are applied. The filter test narrows the list by guest count and then by a
 * feature until nothing matches. The sort test orders it by price, highest first.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The result list's filter panel and sort list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class HouseSearchActivityTest {
	private HouseSearchActivity list;
	private ListView houses;

	@Before
	public void setUp() throws Exception {
		server();
		Sift beijing = new Sift();
		beijing.type = "1";
		beijing.city = "北京";
		list = show(HouseSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), HouseSearchActivity.class)
				.putExtra("SIFT", beijing));
		houses = (ListView) list.findViewById(R.id.list);
		// The list becomes visible once the first results have come.
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
	}

	/** The top panel over the list (the filter panel, or a choice list opened from it). */
	private View panel() {
		// Fragment transactions run only when the main looper does, so without idling the lookup
		// could return the previous panel.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getFragmentManager().findFragmentById(R.id.fl_container).getView();
	}

	/** Picks the entry showing text in a choice list panel. */
	private void choose(String text) {
		ListView choices = (ListView) panel().findViewById(R.id.listView);
		// A row is matched only when its full text equals the given text.
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			TextView row = (TextView) choices.getAdapter().getView(i, null, choices);
			if (text.equals(row.getText().toString())) {
				// Position and id are both passed as i.
				choices.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An absent choice fails the test at once instead of leaving the panel unchanged.
		throw new AssertionError("no choice " + text);
	}

	/** Opens the filter panel (until the city's house types and features have come, the screen says it is loading them). */
	private void openFilters() throws Exception {
		// The click is repeated inside the wait, because a click made before the data arrives does
		// not add the "SIFT" fragment.
		waitUntil(() -> {
			click(list, R.id.tv_sift_sift);
			return list.getFragmentManager().findFragmentByTag("SIFT") != null;
		});
	}

	@Test
	public void guestsAndAFeatureFromTheFilterPanelNarrowTheList() throws Exception {
		openFilters();
		panel().findViewById(R.id.rl_mannum).performClick();
		choose("5");
		assertEquals("5", text(panel(), R.id.tv_mannum));
		panel().findViewById(R.id.tv_positive).performClick();
		// Five guests leave a single house in the list.
		waitUntil(() -> rows(houses, R.id.tv_title).equals(Arrays.asList("王府井胡同四合院")));

		openFilters();
		// The reopened panel still shows the guest count chosen before.
		assertEquals("5", text(panel(), R.id.tv_mannum));
		panel().findViewById(R.id.rl_bathnum).performClick();
		choose("近地铁");
		panel().findViewById(R.id.tv_positive).performClick();
		// Five guests plus that feature match no house. The progress area stays visible and shows
		// the empty message.
		waitUntil(() -> "暂无相关房源数据".equals(text(list, R.id.tv_progress)) && list.findViewById(R.id.progress).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theSortListOrdersByPrice() throws Exception {
		click(list, R.id.tv_sift_sort);
		choose("价格从高到低");
		// The sort button then shows a short label for the chosen order.
		assertEquals("价格最高", text(list, R.id.tv_sift_sort));
		waitUntil(() -> rows(houses, R.id.tv_title).get(0).equals("王府井胡同四合院"));
		// The prices 880, 560 and 380 come in falling order.
		assertEquals(Arrays.asList("880", "560", "380"), rows(houses, R.id.tv_price));
	}
}
