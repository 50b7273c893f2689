/*
 * Robolectric tests of the search tab against the stub server, with the located position cleared
 * after each test. Each test opens the tab, starts every picker screen with the intent the tab
 * launched, and passes that screen's result back with receiveResult before searching. The result
 * list is started from the intent the search button sends, so checks on its SIFT extra cover
 * exactly what the list receives.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solvivo.calendar.extend.ExtendedCalendarActivity;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Search tab: a city's houses with a price filter, the houses near the phone, the city, place and date pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class, shadows = { EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
		EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.TabActivityManager.class })
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	@After
	public void tearDown() {
		located(null);
	}

	@Test
	public void beijingWithAPriceFilterListsOnlyTheHousesInThatRange() throws Exception {
		located(null);
		final SearchActivity search = tab(SearchActivity.class);
		// With no position the city field is filled with 北京 asynchronously, so the test waits for
		// it before searching.
		waitUntil(() -> "北京".equals(text(search, R.id.search_city)));
		click(search, R.id.bt_search);
		final HouseSearchActivity list = show(HouseSearchActivity.class, started());
		final ListView houses = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		// Unfiltered, the list shows all three houses in this order.
		assertEquals(Arrays.asList("三里屯精装一居室", "国贸商务两居", "王府井胡同四合院"), rows(houses, R.id.tv_title));

		click(list, R.id.tv_sift_price);
		View panel = list.getFragmentManager().findFragmentById(R.id.fl_container).getView();
		View seek = panel.findViewById(R.id.seek);
		// the upper thumb from the right end to the middle of the bar (250 yuan), then on past 380
		drag(seek, seek.getWidth() - 1, seek.getWidth() / 2f);
		assertEquals("￥0 - ￥250", text(panel, R.id.tv_price));
		// The second drag starts where the first left the thumb, at half the width, and moves it
		// to 80% of the width.
		drag(seek, seek.getWidth() / 2f, seek.getWidth() * 0.8f);
		// The exact range text is not asserted, only kept to compare with the list's filter label
		// and the reopened panel.
		String range = text(panel, R.id.tv_price);
		panel.findViewById(R.id.tv_positive).performClick();
		// The filter is applied on confirm, and the list reloads to a single house.
		waitUntil(() -> rows(houses, R.id.tv_title).size() == 1);
		assertEquals("三里屯精装一居室", rows(houses, R.id.tv_title).get(0));
		// The list's filter label shows the same range without the yuan signs.
		assertEquals(range.replace("￥", ""), text(list, R.id.tv_sift_price));
		// reopened, the panel shows the range, and confirming it untouched keeps the filter
		click(list, R.id.tv_sift_price);
		panel = list.getFragmentManager().findFragmentById(R.id.fl_container).getView();
		assertEquals(range, text(panel, R.id.tv_price));
		panel.findViewById(R.id.tv_positive).performClick();
		assertEquals(range.replace("￥", ""), text(list, R.id.tv_sift_price));
	}

	@Test
	public void nearbyListsTheHousesAroundThePhoneNearestFirst() throws Exception {
		located(BEIJING);
		SearchActivity search = tab(SearchActivity.class);
		click(search, R.id.btn_right1);
		Intent near = started();
		// The top-right button opens the list in near mode, with a distance of 3.0 in the SIFT
		// extra.
		assertEquals("near", near.getStringExtra("from"));
		final HouseSearchActivity list = show(HouseSearchActivity.class, near);
		final ListView houses = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		// Only two of the three city houses are listed, nearest first.
		assertEquals(Arrays.asList("三里屯精装一居室", "国贸商务两居"), rows(houses, R.id.tv_title));
		assertEquals("当前位置：朝阳区三里屯路", text(list, R.id.tv_location));
		assertTrue(rows(houses, R.id.tv_distance).get(0).endsWith("km"));
		Sift sift = (Sift) near.getSerializableExtra("SIFT");
		assertEquals("3.0", sift.distance);
	}

	@Test
	public void aCityFromTheLettersAndAKeywordSuggestion() throws Exception {
		located(null);
		final SearchActivity search = tab(SearchActivity.class);
		waitUntil(() -> "北京".equals(text(search, R.id.search_city)));
		click(search, R.id.search_city);
		// The city picker is started for a result, so its intent is taken from
		// getNextStartedActivityForResult to match the later receiveResult.
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		assertEquals("search", pick.intent.getStringExtra("from"));
		SearchCityActivity cities = show(SearchCityActivity.class, pick.intent);
		GridView letters = (GridView) cities.findViewById(R.id.gv_abc);
		// Position 15 in the letter grid shows "S"; the first city under it is picked, which
		// finishes the picker with that choice.
		letters.performItemClick(letters.getAdapter().getView(15, null, letters), 15, 15);
		assertEquals("S", text(cities, R.id.tv_abc));
		GridView sCities = (GridView) cities.findViewById(R.id.gv_city_sort);
		sCities.performItemClick(sCities.getAdapter().getView(0, null, sCities), 0, 0);
		assertTrue(cities.isFinishing());
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("上海", text(search, R.id.search_city));

		// typing a place offers what the server knows by that name; the first one opens its houses
		SearchCityActivity again = show(SearchCityActivity.class, new Intent(search, SearchCityActivity.class));
		((EditText) again.findViewById(R.id.et_search)).setText("国贸");
		final ListView words = (ListView) again.findViewById(R.id.lv_associated_word);
		waitUntil(() -> words.getAdapter().getCount() > 0);
		// Suggestions show city, district and place; the chosen one sets the search path checked
		// below.
		assertEquals("北京 朝阳区 国贸", rows(words, R.id.tv_text).get(0));
		tapRow(words, R.id.tv_text, "北京 朝阳区 国贸");
		Sift sift = (Sift) started().getSerializableExtra("SIFT");
		assertEquals("a:国贸", sift.path);
	}

	@Test
	public void aMetroStationNarrowsTheSearchToTheHousesNearIt() throws Exception {
		located(null);
		final SearchActivity search = tab(SearchActivity.class);
		waitUntil(() -> "北京".equals(text(search, R.id.search_city)));
		click(search, R.id.tv_site);
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		final SearchKeywordActivity keywords = show(SearchKeywordActivity.class, pick.intent);
		final ListView groups = (ListView) keywords.findViewById(R.id.lv_groups);
		// Three keyword groups arrive from the server; the third is the metro group.
		waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
		View subway = groups.getAdapter().getView(2, null, groups);
		assertEquals("地铁", text(subway, R.id.tv_type));
		GridView lines = (GridView) subway.findViewById(R.id.gv_keywords);
		lines.getAdapter().getView(0, null, lines).performClick();
		// The first line opens its stations as another picker started for a result.
		ShadowActivity.IntentForResult line = shadowOf(keywords).getNextStartedActivityForResult();
		MetroStationActivity stations = show(MetroStationActivity.class, line.intent);
		final ListView list = (ListView) stations.findViewById(R.id.lv_stations);
		waitUntil(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The station result goes to the keyword screen first, which finishes and passes it on to
		// the tab.
		shadowOf(keywords).receiveResult(line.intent, Activity.RESULT_OK, shadowOf(stations).getResultIntent());
		assertTrue(keywords.isFinishing());
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(keywords).getResultIntent());
		assertEquals("国贸", text(search, R.id.tv_site));
		// The station's path is kept to check that it survives the city being picked again.
		String station = ((Sift) shadowOf(keywords).getResultIntent().getSerializableExtra("SIFT")).path;
		// the same city picked again keeps the station
		click(search, R.id.search_city);
		ShadowActivity.IntentForResult city = shadowOf(search).getNextStartedActivityForResult();
		SearchCityActivity cities = show(SearchCityActivity.class, city.intent);
		GridView hot = (GridView) cities.findViewById(R.id.gv_hotcity);
		// The first hot city, the one already chosen, is picked again.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		shadowOf(search).receiveResult(city.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		click(search, R.id.bt_search);
		Intent toList = started();
		assertEquals(station, ((Sift) toList.getSerializableExtra("SIFT")).path);
		final HouseSearchActivity result = show(HouseSearchActivity.class, toList);
		final ListView houses = (ListView) result.findViewById(R.id.list);
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		// Only the house near that station remains.
		assertEquals(Arrays.asList("国贸商务两居"), rows(houses, R.id.tv_title));
	}

	@Test
	public void twoDaysPickedOnTheCalendarAreTheStay() throws Exception {
		located(null);
		SearchActivity search = tab(SearchActivity.class);
		click(search, R.id.rl_calendar);
		ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
		ExtendedCalendarActivity calendar = show(ExtendedCalendarActivity.class, pick.intent);
		// Check-in is three days ahead so every day the test taps later on is in the future.
		LocalDate in = LocalDate.now().plusDays(3);
		// Yesterday is tapped only when it lies in the current month, that is not on the 1st, and
		// tapping it must be refused.
		if (LocalDate.now().getDayOfMonth() > 1) {
			day(calendar, LocalDate.now().minusDays(1));
			assertEquals("该日期不可选", ShadowToast.getTextOfLatestToast());
		}
		// A first tap on in + 2 becomes the check-in, and the calendar asks for the check-out.
		day(calendar, in.plusDays(2));
		assertEquals("请选择退房日期", ShadowToast.getTextOfLatestToast());
		// a day before the chosen one moves the check-in there
		day(calendar, in);
		// A second tap on in + 2 is the check-out: two days after in gives dayCount "2", and the
		// calendar finishes.
		day(calendar, in.plusDays(2));
		assertTrue(calendar.isFinishing());
		Intent stay = shadowOf(calendar).getResultIntent();
		assertEquals("2", stay.getStringExtra("dayCount"));
		shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, stay);
		assertEquals("共2天", text(search, R.id.tv_daynum));
		click(search, R.id.bt_search);
		Sift sift = (Sift) started().getSerializableExtra("SIFT");
		// The dates travel in the SIFT extra in the form LocalDate.toString gives.
		assertEquals(in.toString(), sift.inTime);
		assertEquals(in.plusDays(2).toString(), sift.outTime);
	}
}
