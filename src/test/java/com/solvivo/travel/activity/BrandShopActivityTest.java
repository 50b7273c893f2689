/*
 * Drives the brand shop screen in two ways. One is from a house page through its shop link,
 * checking the shop's houses, reviews and nearby food. The other is with an unknown shop id,
 * checking the error path. The helpers (server, click, show, started, rows and the rest) come
 * statically from AccountTests and HomeTests. started() hands each test the intent that the
 * previous screen launched, so the tests follow the app's own navigation.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static com.solvivo.travel.activity.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.view.LinearLayoutForListView;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A landlord's brand shop from the house page: its houses, reviews and what is around; a shop that isn't there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class BrandShopActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test needs the stub server running before any screen makes a request.
		server();
	}

	@Test
	public void theHousePageLeadsToTheLandlordsShop() throws Exception {
		// House 20001 is opened for a one-night stay starting today.
		HouseDetailActivity detail = HouseDetailActivityTest.open("20001", LocalDate.now(), LocalDate.now().plusDays(1));
		assertEquals("品牌店铺：王房东的小店", text(detail, R.id.tv_shop_name));
		click(detail, R.id.tv_shop_name);
		// The shop is built from the exact intent the house page launched, so it gets whatever
		// shop id that page passes.
		final BrandShopActivity shop = show(BrandShopActivity.class, started());
		// The shop's name arrives with the server's answer, so wait for it before asserting.
		waitUntil(() -> text(shop, R.id.tv_mallname).length() > 0);
		assertEquals("王房东的小店", text(shop, R.id.tv_mallname));
		ListView houses = (ListView) shop.findViewById(R.id.lv_homepage);
		assertEquals(Arrays.asList("三里屯精装一居室", "国贸商务两居", "王府井胡同四合院"), rows(houses, R.id.tv_title));
		// Tapping the third house should launch a house page for id 20003.
		tapRow(houses, R.id.tv_title, "王府井胡同四合院");
		assertEquals("20003", started().getStringExtra("houseid"));

		// The reviews tab loads its rows asynchronously into a LinearLayoutForListView, so the
		// test waits for a first child.
		click(shop, R.id.ll_evalution1);
		final LinearLayoutForListView reviews = (LinearLayoutForListView) shop.findViewById(R.id.lv_shop_assess);
		waitUntil(() -> reviews.getChildCount() > 0);
		assertEquals("房间干净，位置很好，房东很热情。", text(reviews.getChildAt(0), R.id.tv_shop_assess_text));

		// The nearby tab lists the food around the shop.
		click(shop, R.id.ll_nearby1);
		ListView food = (ListView) shop.findViewById(R.id.lv_arround_food);
		assertEquals(Arrays.asList("三里屯小吃"), rows(food, R.id.tv_name));
	}

	@Test
	public void aShopThatIsNotThereSaysSoAndLeadsHome() throws Exception {
		// The server has no shop with id M99999.
		BrandShopActivity shop = show(BrandShopActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrandShopActivity.class).putExtra("mallid", "M99999"));
		waitForToast("店铺不存在！");
		assertTrue(shop.isFinishing());
		// After finishing itself, the shop launches the scan-failed screen, and that screen's
		// button leads back to the main tab activity.
		ScanFailedActivity failed = show(ScanFailedActivity.class, started());
		click(failed, R.id.btn_smfailed);
		assertEquals(TravelMainTabActivity.class.getName(), started().getComponent().getClassName());
	}
}
