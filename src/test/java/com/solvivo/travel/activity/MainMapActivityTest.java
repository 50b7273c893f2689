package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Sift;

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
		Sift beijing = new Sift();
		beijing.type = "1";
		beijing.city = "北京";
		final HouseSearchActivity list = show(HouseSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HouseSearchActivity.class).putExtra("SIFT", beijing));
		final ListView houses = (ListView) list.findViewById(R.id.list);
		waitUntil(() -> houses.getVisibility() == View.VISIBLE);
		click(list, R.id.iv_map);
		MainMapActivity map = show(MainMapActivity.class, started());
		assertEquals("当前共有3条房源,没有更多房源了", text(map, R.id.tv_map_title));

		MapView view = (MapView) map.findViewById(R.id.map);
		tapMap(view, 39.9080, 116.4590);
		View window = view.getChildAt(view.getChildCount() - 1);
		assertEquals("国贸商务两居", text(window, R.id.title));
		assertEquals("￥560", text(window, R.id.price));
		window.performClick();
		Intent house = started();
		assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("20002", house.getStringExtra("houseid"));
	}
}
