package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Search tab: a city's houses with a price filter, and the houses near the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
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
		waitUntil(() -> "北京".equals(text(search, R.id.search_city)));
		click(search, R.id.bt_search);
		final HouseSearchActivity list = show(HouseSearchActivity.class, started());
		final ListView houses = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("三里屯精装一居室", "国贸商务两居", "王府井胡同四合院"), rows(houses, R.id.tv_title));

		click(list, R.id.tv_sift_price);
		View panel = list.getFragmentManager().findFragmentById(R.id.fl_container).getView();
		View seek = panel.findViewById(R.id.seek);
		// the upper thumb from the right end to the middle of the bar (250 yuan), then on past 380
		drag(seek, seek.getWidth() - 1, seek.getWidth() / 2f);
		assertEquals("￥0 - ￥250", text(panel, R.id.tv_price));
		drag(seek, seek.getWidth() / 2f, seek.getWidth() * 0.8f);
		String range = text(panel, R.id.tv_price);
		panel.findViewById(R.id.tv_positive).performClick();
		waitUntil(() -> rows(houses, R.id.tv_title).size() == 1);
		assertEquals("三里屯精装一居室", rows(houses, R.id.tv_title).get(0));
		assertEquals(range.replace("￥", ""), text(list, R.id.tv_sift_price));
	}

	@Test
	public void nearbyListsTheHousesAroundThePhoneNearestFirst() throws Exception {
		located(BEIJING);
		SearchActivity search = tab(SearchActivity.class);
		click(search, R.id.btn_right1);
		Intent near = started();
		assertEquals("near", near.getStringExtra("from"));
		final HouseSearchActivity list = show(HouseSearchActivity.class, near);
		final ListView houses = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("三里屯精装一居室", "国贸商务两居"), rows(houses, R.id.tv_title));
		assertEquals("当前位置：朝阳区三里屯路", text(list, R.id.tv_location));
		assertTrue(rows(houses, R.id.tv_distance).get(0).endsWith("km"));
		Sift sift = (Sift) near.getSerializableExtra("SIFT");
		assertEquals("3.0", sift.distance);
	}
}
