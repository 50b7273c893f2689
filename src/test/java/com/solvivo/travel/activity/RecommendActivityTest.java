/*
 * Robolectric tests of the home tab against the stub server, with the located position set to
 * Beijing before each test and cleared after so no test inherits it. home() opens the tab and
 * waits for the house rows, and the tests then read list sections and tap rows, tiles, banners and
 * buttons, checking the intent each one starts. The last test clears the position itself and lets
 * the looper run through the location wait.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home tab: the located city's themes, houses and landlords, the city tiles and shortcuts, a theme's pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class, shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
		EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
public class RecommendActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
		located(BEIJING);
	}

	@After
	public void tearDown() {
		// Runs after each test, including the one that clears the position itself.
		located(null);
	}

	/** The home screen once its list has come for the located city. */
	static RecommendActivity home() throws Exception {
		final RecommendActivity home = tab(RecommendActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.lv_recommend);
		// The list fills asynchronously; non-empty house titles mark it as loaded, so callers can
		// read every section.
		waitUntil(() -> !rows(list, R.id.gtv_title).isEmpty());
		return home;
	}

	@Test
	public void homeListsTheCitysThemesHousesAndLandlordsAndOpensTheirSearches() throws Exception {
		RecommendActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.lv_recommend);
		// the houses of the located city, nearest first, with their distance
		List<String> houses = rows(list, R.id.gtv_title);
		assertEquals("三里屯精装一居室", houses.get(0));
		assertEquals(3, houses.size());
		// Two spaces separate the area from the distance, which starts with "0."; the timeout test
		// shows the same row without any distance.
		assertTrue(rows(list, R.id.gtv_count).get(0).startsWith("朝阳区三里屯  0."));
		// the themes with the number of their houses in the city
		assertTrue(rows(list, R.id.tv_count).contains("2套房源"));
		// The landlord strip's first child is a LinearLayout whose children are the landlord
		// cards.
		LinearLayout landlords = (LinearLayout) ((android.view.ViewGroup) home.findViewById(R.id.hl_main_fangdong)).getChildAt(0);
		assertEquals("王房东", text(landlords.getChildAt(0), R.id.tv_name));

		GridView cities = (GridView) home.findViewById(R.id.gv_cities);
		// getView builds the tile at position 1 and clicks it; the started search carries city 上海
		// and type "1".
		cities.getAdapter().getView(1, null, cities).performClick();
		Sift city = (Sift) started().getSerializableExtra("SIFT");
		assertEquals("上海", city.city);
		assertEquals("1", city.type);

		click(home, R.id.tv_long_rent);
		Intent longRent = started();
		assertEquals(HouseSearchActivity.class.getName(), longRent.getComponent().getClassName());
		Sift sift = (Sift) longRent.getSerializableExtra("SIFT");
		assertEquals("北京", sift.city);
		assertEquals("1", sift.islongrent);

		click(home, R.id.tv_favorite_house);
		// No login happens in these tests, so the favourites shortcut leads to the login screen.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aThemeShowsItsHousesAsPicturesThatOpenTheHouse() throws Exception {
		RecommendActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.lv_recommend);
		// tapRow picks the row by its count text, here the theme with two houses.
		tapRow(list, R.id.tv_count, "2套房源");
		Intent theme = started();
		assertEquals(PictureActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("近地铁", theme.getStringExtra("keyword"));

		final PictureActivity pictures = show(PictureActivity.class, theme);
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.vp_pics);
		waitUntil(() -> pager.getAdapter() != null);
		int count = pager.getAdapter().getCount();
		// The pager's first child is the first page, numbered 1 out of the adapter count.
		View page = pager.getChildAt(0);
		assertEquals("1/" + count, text(page, R.id.tv_number));
		assertEquals("三里屯精装一居室", text(page, R.id.tv_picture_title));
		page.performClick();
		Intent house = started();
		assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("20001", house.getStringExtra("houseid"));

		assertEquals(View.VISIBLE, pictures.findViewById(R.id.img_right1).getVisibility());
		click(pictures, R.id.img_right1);
		assertEquals(MainMapActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void theAdPagerTurnsByItselfAndItsBannersOpenTheHouseAndTheDreams() throws Exception {
		// The server URL is read first because the banner's target URL is built on it.
		String server = server().url();
		RecommendActivity home = home();
		ViewPager ads = (ViewPager) home.findViewById(R.id.ad_window);
		int first = ads.getCurrentItem();
		// the first banner opens its house's page
		current(ads).performClick();
		assertEquals(server + "/room/20001", started().getStringExtra("url"));
		// the banner moves on every 2.5 s: the second ad is the dream campaign
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(first + 1, ads.getCurrentItem());
		current(ads).performClick();
		assertEquals(DreamShowActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void withoutAFixTheHomeListIsTheDefaultCitysAfterTheTimeout() throws Exception {
		// With no position the location wait runs to its timeout before the list loads for the
		// default city.
		located(null);
		final RecommendActivity home = tab(RecommendActivity.class);
		final ListView list = (ListView) home.findViewById(R.id.lv_recommend);
		// The progress view stays visible while the position is awaited.
		assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());
		// the location manager gives up after 30 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitUntil(() -> !rows(list, R.id.gtv_title).isEmpty());
		assertEquals(3, rows(list, R.id.gtv_title).size());
		assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
		// no distance without a position
		assertEquals("朝阳区三里屯", rows(list, R.id.gtv_count).get(0));
	}

	/** The pager's current page (where it scrolls to). */
	private static View current(ViewPager pager) {
		// Pages sit one pager width apart, so the current page is the child whose left edge equals
		// currentItem × width; for example item 2 on a 480 px pager sits at 960.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return page;
			}
		}
		throw new AssertionError("no page on screen");
	}
}
