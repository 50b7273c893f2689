/*
 * Drives the tenant's order list, a ViewPager of five list pages, against orders held in the stub
 * server's store. The open helper shows the window before it resumes the screen, because resuming
 * is what starts the order request. list, orderIds and row all read pages through the pager's
 * children and the screen's own adapter, so a row is built exactly as the screen would build it.
 * Some tests change the store's orders table before opening the screen to create the case they
 * need: more than one page of orders, or an empty list. The fields hold the current server, screen
 * and pager for the helpers.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.CustomerOrder;
import com.solvivo.travel.entity.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** "I am tenant": the order list with its five tabs, load more, pay, review and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class CustomerOrderListActivityTest {
	private StubServer server;
	private CustomerOrderListActivity screen;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		server = TripFixture.start();
	}

	/**
	 * On a device the window is laid out before the list's answer arrives (the first traversal runs
	 * ahead of other messages); the test keeps that order by showing the window before onResume starts
	 * the request.
	 */
	private void open() throws Exception {
		// Build the activity up to visible, stopping short of resume, so the window exists before
		// any request has been made.
		ActivityController<CustomerOrderListActivity> c = Robolectric.buildActivity(CustomerOrderListActivity.class, new Intent())
				.create().start().postCreate(null).visible();
		// Draining the main looper runs the pending layout pass before resume queues the request.
		shadowOf(Looper.getMainLooper()).idle();
		screen = c.resume().get();
		pager = (ViewPager) screen.findViewById(R.id.viewpager);
		// The pager gets its adapter and its five page views only after the list has arrived.
		TripFixture.waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 5);
	}

	/**
	 * Page indexes follow the order of the pager's children: 0 is all orders and 1 to 4 are the
	 * state tabs.
	 */
	private ListView list(int page) {
		return (ListView) pager.getChildAt(page).findViewById(R.id.lv);
	}

	/**
	 * Keeps only the items that are CustomerOrder, so any other items the adapter returns are left
	 * out of the ids.
	 */
	private List<String> orderIds(int page) {
		List<String> ids = new ArrayList<String>();
		ListAdapter a = list(page).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof CustomerOrder) {
				ids.add(((CustomerOrder) a.getItem(i)).orderid);
			}
		}
		return ids;
	}

	/** The row the list shows for an order on a page (made by the screen's own adapter). */
	private View row(int page, String orderid) {
		ListView lv = list(page);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof CustomerOrder && orderid.equals(((CustomerOrder) a.getItem(i)).orderid)) {
				return a.getView(i, null, lv);
			}
		}
		// Fail the test when the order is not on that page at all, rather than returning null.
		throw new AssertionError("no row for " + orderid);
	}

	@Test
	public void tabsSortTheOrdersByState() throws Exception {
		open();
		// The tenant has six orders in all, and each state tab holds one of them.
		assertEquals(6, orderIds(0).size());
		assertEquals("[30001]", orderIds(1).toString());
		assertEquals("[30002]", orderIds(2).toString());
		assertEquals("[30003]", orderIds(3).toString());
		assertEquals("[30004]", orderIds(4).toString());
		screen.findViewById(R.id.tv_order_manage_topay).performClick();
		// The to-pay shortcut selects the pager's third page.
		assertEquals(2, pager.getCurrentItem());
		View row = row(2, "30002");
		assertEquals("待付款", ((TextView) row.findViewById(R.id.tv_orderstate)).getText().toString());
		assertEquals("付款", ((TextView) row.findViewById(R.id.btn)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_sum)).getText().toString().startsWith("共1套3天 合计：￥"));
	}

	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		// Nine copies of order 30007, with ids 30101 to 30109 and matching paycodes, raise the
		// tenant's orders from 6 to 15.
		Map<String, String> refused = TripFixture.row(server, "orders", "oid", "30007");
		for (int i = 1; i <= 9; i++) {
			Map<String, String> copy = new LinkedHashMap<String, String>(refused);
			copy.put("oid", String.valueOf(30100 + i));
			copy.put("paycode", "Y" + (30100 + i));
			server.store().rows("orders").add(copy);
		}
		open();
		// The first load shows 10 of the 15 orders.
		assertEquals(10, orderIds(0).size());
		View more = list(0).findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Load more fetches the remaining 5, and the footer hides once nothing is left to load.
		TripFixture.waitUntil(() -> orderIds(0).size() == 15);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void ordersPlacedAfterAnEmptyListShowOnReturn() throws Exception {
		// Removing all of the tenant's orders makes the first load come back empty.
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : server.store().rows("orders")) {
			if (TripFixture.TENANT.equals(o.get("uid"))) {
				mine.add(o);
			}
		}
		server.store().rows("orders").removeAll(mine);
		ActivityController<CustomerOrderListActivity> c = Robolectric.buildActivity(CustomerOrderListActivity.class, new Intent())
				.setup();
		screen = c.get();
		pager = (ViewPager) screen.findViewById(R.id.viewpager);
		// An empty answer hides the pager.
		TripFixture.waitUntil(() -> pager.getVisibility() == View.GONE);
		server.store().rows("orders").addAll(mine);
		// The orders are put back, then a pause and a resume makes the screen request its list
		// again.
		c.pause().resume();
		TripFixture.waitUntil(() -> pager.getAdapter() != null);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.indicator).getVisibility());
	}

	@Test
	public void payAndReviewOpenTheirScreensWithTheOrder() throws Exception {
		open();
		row(2, "30002").findViewById(R.id.btn).performClick();
		TripFixture.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(TravelDetailPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the order under OrderDetail's class name; 840 is order 30002's cash
		// pledge.
		assertEquals("840", ((OrderDetail) pay.getSerializableExtra(OrderDetail.class.getName())).cashpledge);

		row(4, "30004").findViewById(R.id.btn).performClick();
		TripFixture.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent review = shadowOf(screen).getNextStartedActivity();
		assertEquals(HouseAssessActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("30004", review.getStringExtra("orderid"));
		// The review is addressed to the landlord, user 10001, and sent from the tenant.
		assertEquals("10001", review.getStringExtra("touserid"));
		assertEquals(TripFixture.TENANT, review.getStringExtra("uid"));
	}

	@Test
	public void aFinishedOrderIsDeleted() throws Exception {
		open();
		View row = row(0, "30007");
		assertEquals("删除", ((TextView) row.findViewById(R.id.btn)).getText().toString());
		row.findViewById(R.id.btn).performClick();
		// Delete asks for confirmation in a PopupWindow, and tv1 is its confirm entry.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.tv1).performClick();
		TripFixture.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server marks the order with zkdel "1", and the all tab drops from 6 orders to 5.
		assertEquals("1", TripFixture.row(server, "orders", "oid", "30007").get("zkdel"));
		assertEquals(5, orderIds(0).size());
	}
}
