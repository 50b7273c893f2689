/*
 * Drives the landlord's order list and the tenant's trip list, each a five-page ViewPager whose
 * pages list CustomerOrder items. pages() collects the page adapters once all five are attached.
 * row() picks a page by its contents, so the tests never depend on page order. Some tests set up
 * server state with the same calls the app's screens send, through HttpApi.getString with a
 * "messagename" map, and expect result "1". The tests cover accepting with a time limit and
 * discount, rejecting and cancelling, deleting and reviewing, refreshing an empty list on resume,
 * and loading more.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.CustomerOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class LandLordOrderListActivityTest {

	@Before
	public void setUp() throws Exception {
		server();
	}

	/** The lists of the order pager pages (each page is a list of orders). */
	private static List<BaseAdapter> pages(Activity a) throws InterruptedException {
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewpager);
		// All five pages must be attached before their lists are read.
		waitFor(() -> vp.getChildCount() == 5);
		List<BaseAdapter> lists = new ArrayList<BaseAdapter>();
		for (int i = 0; i < vp.getChildCount(); i++) {
			ListView lv = (ListView) vp.getChildAt(i).findViewById(R.id.lv);
			// Unwraps the header adapter to reach the CustomerOrder items.
			lists.add((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter());
		}
		return lists;
	}

	/** The row of an order on the page that lists every order tagged tag (or on the "all" page, tag null). */
	private static View row(List<BaseAdapter> pages, String orderid, String tag) {
		for (BaseAdapter list : pages) {
			boolean allTagged = true;
			int at = -1;
			for (int i = 0; i < list.getCount(); i++) {
				CustomerOrder o = (CustomerOrder) list.getItem(i);
				// allTagged stays true only while every order seen has the tag. A null tag makes
				// it false on the first order.
				allTagged &= tag != null && tag.equals(o.orderstatetag);
				if (orderid.equals(o.orderid)) {
					at = i;
				}
			}
			// With a tag, the first page that holds the order and has only that tag wins. With
			// null, allTagged is false on any non-empty page, so the first page holding the order
			// with at least two orders wins. For example, a page with 30001 waiting and 30002
			// accepted is taken for null, but not for the waiting tag.
			if (at >= 0 && (tag == null ? list.getCount() > 1 && !allTagged : allTagged)) {
				// getView with no parent builds a detached row, and its buttons' click handlers
				// still run.
				return list.getView(at, null, null);
			}
		}
		// Null when no page fits, which callers either assert on or fail on when they use the row.
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Accepting with a time limit and a discount moves the order to "to pay" in the tenant's list. */
	@Test
	public void acceptedOrderShowsToPayForTheTenant() throws Exception {
		login(LANDLORD, LANDLORD_PW);
		LandLordOrderListActivity orders = startShown(LandLordOrderListActivity.class, new Intent());
		// The list opens on its "all" button.
		assertTrue(((RadioButton) orders.findViewById(R.id.tv_order_manage_all)).isChecked());
		View waiting = row(pages(orders), "30001", "待接受");
		assertEquals("接受", ((TextView) waiting.findViewById(R.id.btn)).getText().toString());
		waiting.findViewById(R.id.btn).performClick();
		final Intent[] toPrice = new Intent[1];
		// A one-element array lets the lambda hand back the intent started by the accept button.
		waitFor(() -> (toPrice[0] = next(orders)) != null);
		// The accept flow proposes a 12-hour limit.
		assertEquals("12", toPrice[0].getStringExtra("limitTime"));

		OrderPriceDetailActivity price = start(OrderPriceDetailActivity.class, toPrice[0]);
		assertEquals("760元", text(price, R.id.tv_order_allprice));
		price.findViewById(R.id.et_pay_limit).performClick();
		Dialog limit = ShadowDialog.getLatestDialog();
		ListView hours = (ListView) limit.findViewById(R.id.lv_refuse);
		// The fourth entry of the hours list, once confirmed, sets the limit field to 24.
		hours.getAdapter().getView(3, null, hours).performClick();
		limit.findViewById(R.id.btn_true).performClick();
		assertEquals("24", text(price, R.id.et_pay_limit));

		price.findViewById(R.id.et_pay_youhui).performClick();
		((EditText) price.findViewById(R.id.et_pay_youhui)).setText("760");
		price.findViewById(R.id.iv_btn_price).performClick();
		// A discount equal to the 760 price is refused with a toast.
		assertEquals("优惠金额要大于0小于成交价", ShadowToast.getTextOfLatestToast());
		((EditText) price.findViewById(R.id.et_pay_youhui)).setText("60");
		price.findViewById(R.id.iv_btn_price).performClick();
		// A discount of 60 brings the total to 700, and the old price view is shown.
		waitFor(() -> "700元".equals(text(price, R.id.tv_order_allprice)));
		assertEquals(View.VISIBLE, price.findViewById(R.id.tv_order_allprice_past).getVisibility());

		price.findViewById(R.id.tv_accept_order).performClick();
		waitFor(() -> price.isFinishing());
		assertEquals("处理成功！", ShadowToast.getTextOfLatestToast());
		// The price screen finishes with op "accept" in its result.
		assertEquals("accept", shadowOf(price).getResultIntent().getStringExtra("op"));

		login(TENANT, TENANT_PW);
		CustomerOrderListActivity trips = startShown(CustomerOrderListActivity.class, new Intent());
		// Signed in as the tenant, the same order must be on the page whose orders are all in the
		// to-pay state.
		View toPay = row(pages(trips), "30001", "待付款");
		assertTrue("the accepted order is on the tenant's to-pay page", toPay != null);
	}

	/** Reject with a reason from the order detail; cancel an accepted order through its own screen. */
	@Test
	public void rejectWithReasonAndCancelAcceptedOrder() throws Exception {
		login(LANDLORD, LANDLORD_PW);
		LandLordOrderListActivity orders = startShown(LandLordOrderListActivity.class, new Intent());
		// A null tag finds the order on the "all" page, and its detail area opens
		// OrderDetailActivity.
		row(pages(orders), "30001", null).findViewById(R.id.ll_orderdetail).performClick();
		Intent toDetail = next(orders);
		OrderDetailActivity detail = start(OrderDetailActivity.class, toDetail);
		waitFor(() -> text(detail, R.id.tv_house_title).length() > 0);
		// For a waiting order, the cancel button shows the reject label.
		assertEquals("拒绝订单", text(detail, R.id.tv_cancel_order));

		detail.findViewById(R.id.rl_contact).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		contact.findViewById(R.id.ll_dialog_contact_view_group1).performClick();
		// The first entry of the contact dialog must start the chat screen.
		assertEquals(com.calderel.zxchat.activity.ChatActivity.class.getName(), next(detail).getComponent().getClassName());

		detail.findViewById(R.id.rl_cancel_order).performClick();
		Dialog reject = ShadowDialog.getLatestDialog();
		reject.findViewById(R.id.btn_true).performClick();
		// Confirming with no reason picked is refused with a toast. Then the second reason is
		// picked and confirmed.
		assertEquals("请选择拒绝理由", ShadowToast.getTextOfLatestToast());
		ListView reasons = (ListView) reject.findViewById(R.id.lv_refuse);
		reasons.getAdapter().getView(1, null, reasons).performClick();
		reject.findViewById(R.id.btn_true).performClick();
		// The detail refreshes to the landlord-rejected state.
		waitFor(() -> text(detail, R.id.tv_scrollview).contains("房东拒绝"));

		// Order 30002 is opened by id and is already accepted. Its cancel button starts
		// CancelOrderActivity instead of a reason dialog.
		OrderDetailActivity accepted = start(OrderDetailActivity.class, new Intent().putExtra("orderid", "30002"));
		waitFor(() -> text(accepted, R.id.tv_house_title).length() > 0);
		assertEquals("取消订单", text(accepted, R.id.tv_cancel_order));
		accepted.findViewById(R.id.rl_cancel_order).performClick();
		Intent toCancel = next(accepted);
		CancelOrderActivity cancel = start(CancelOrderActivity.class, toCancel);
		cancel.findViewById(R.id.tv_cancel_order).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.negativeButton).performClick();
		// The reason dialog needs a radio button checked. After it, a second dialog's
		// negativeButton completes the cancel.
		assertEquals("请选择原因！", ShadowToast.getTextOfLatestToast());
		((RadioButton) reason.findViewById(R.id.rb_cancel_reason_2)).setChecked(true);
		reason.findViewById(R.id.negativeButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		waitFor(() -> cancel.isFinishing());
		assertEquals("取消订单成功！", ShadowToast.getTextOfLatestToast());
		// The result is handed back to the detail by hand, after which the detail is expected to
		// show the landlord-cancelled state.
		shadowOf(accepted).receiveResult(toCancel, Activity.RESULT_OK, null);
		waitFor(() -> text(accepted, R.id.tv_scrollview).contains("房东取消"));
	}

	/** Finished orders are deleted from the list; orders to review open the tenant review. */
	@Test
	public void deleteAndReviewFromTheList() throws Exception {
		login(LANDLORD, LANDLORD_PW);
		// the waiting order refused first, with the call the detail screen sends
		java.util.HashMap<String, String> op = new java.util.HashMap<String, String>();
		op.put("messagename", "op");
		op.put("oid", "30001");
		op.put("type", "1");
		op.put("reason", "其他");
		op.put("uid", "10001");
		// Order 30001 is refused as user 10001 with op type "1", so the list then holds no waiting
		// order.
		assertEquals("1", com.solvivo.travel.util.Common.getRegText(com.solvivo.travel.net.HttpApi.getString(op), "result"));
		LandLordOrderListActivity orders = startShown(LandLordOrderListActivity.class, new Intent());
		List<BaseAdapter> lists = pages(orders);
		View review = null;
		String reviewId = null;
		BaseAdapter all = null;
		for (BaseAdapter l : lists) {
			// The page with the most orders is taken to be the "all" page.
			if (all == null || l.getCount() > all.getCount()) {
				all = l;
			}
		}
		String doneId = null;
		for (int i = 0; i < all.getCount(); i++) {
			CustomerOrder o = (CustomerOrder) all.getItem(i);
			// The last order to review and the last order in none of the four open states are kept
			// as the rows to act on.
			if ("待评价".equals(o.orderstatetag)) {
				reviewId = o.orderid;
				review = all.getView(i, null, null);
			} else if (!"待接受".equals(o.orderstatetag) && !"待付款".equals(o.orderstatetag)
					&& !"待入住".equals(o.orderstatetag) && !"入住中".equals(o.orderstatetag)) {
				doneId = o.orderid;
			}
		}
		assertEquals("评价", ((TextView) review.findViewById(R.id.btn)).getText().toString());
		review.findViewById(R.id.btn).performClick();
		final Intent[] toReview = new Intent[1];
		waitFor(() -> (toReview[0] = next(orders)) != null);
		// The review button must start TenantAssessActivity for that order.
		assertEquals(TenantAssessActivity.class.getName(), toReview[0].getComponent().getClassName());
		assertEquals(reviewId, toReview[0].getStringExtra("orderid"));

		int before = all.getCount();
		View done = row(lists, doneId, null);
		assertEquals("删除", ((TextView) done.findViewById(R.id.btn)).getText().toString());
		done.findViewById(R.id.btn).performClick();
		// Deletion is confirmed through the popup window's tv1 entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv1).performClick();
		final BaseAdapter allList = all;
		// The "all" list must shrink by exactly one.
		waitFor(() -> allList.getCount() == before - 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** A landlord whose list was empty finds the order booked meanwhile when he comes back to it. */
	@Test
	public void anOrderBookedWhileTheListWasEmptyShowsOnReturn() throws Exception {
		StubServer server = server();
		// Every order of landlord 10003 is flagged fddel "1" in the store. This makes the next
		// landlord's list come back empty, so the pager is hidden.
		for (Map<String, String> o : server.store().where("orders", "fdid", "10003")) {
			o.put("fddel", "1");
		}
		login("host2@example.com", "host123");
		ActivityController<LandLordOrderListActivity> ctl = Robolectric.buildActivity(LandLordOrderListActivity.class, new Intent()).setup();
		ViewPager vp = (ViewPager) ctl.get().findViewById(R.id.viewpager);
		waitFor(() -> vp.getVisibility() == View.GONE);
		// Books house 20005 for one night from day 30 as user 10004, as the booking screen would.
		java.util.HashMap<String, String> ab = new java.util.HashMap<String, String>();
		ab.put("messagename", "ab");
		ab.put("houseid", "20005");
		ab.put("intime", java.time.LocalDate.now().plusDays(30).toString());
		ab.put("outtime", java.time.LocalDate.now().plusDays(31).toString());
		ab.put("rooms", "1");
		ab.put("uid", "10004");
		assertEquals("1", com.solvivo.travel.util.Common.getRegText(com.solvivo.travel.net.HttpApi.getString(ab), "result"));
		// Pausing and resuming the same screen makes it load again. One page then holds the new
		// order, and the pager and its indicator show.
		ctl.pause().resume();
		assertTrue(pages(ctl.get()).stream().anyMatch(list -> list.getCount() == 1));
		assertEquals(View.VISIBLE, vp.getVisibility());
		assertEquals(View.VISIBLE, ctl.get().findViewById(R.id.indicator).getVisibility());
	}

	/** More orders than a page: the foot of the "all" list loads the next page; at the last one it goes. */
	@Test
	public void loadMoreAddsTheNextPage() throws Exception {
		// nine stays booked by a tenant at the second landlord's house, as the booking screen sends them
		for (int i = 0; i < 9; i++) {
			// Booking i covers nights 30+i to 31+i, so the nine stays never overlap (from 30–31 up
			// to 38–39).
			java.util.HashMap<String, String> ab = new java.util.HashMap<String, String>();
			ab.put("messagename", "ab");
			ab.put("houseid", "20005");
			ab.put("intime", java.time.LocalDate.now().plusDays(30 + i).toString());
			ab.put("outtime", java.time.LocalDate.now().plusDays(31 + i).toString());
			ab.put("rooms", "1");
			ab.put("uid", "10004");
			assertEquals("1", com.solvivo.travel.util.Common.getRegText(com.solvivo.travel.net.HttpApi.getString(ab), "result"));
		}
		login("host2@example.com", "host123");
		LandLordOrderListActivity orders = startShown(LandLordOrderListActivity.class, new Intent());
		ViewPager vp = (ViewPager) orders.findViewById(R.id.viewpager);
		waitFor(() -> vp.getChildCount() == 5);
		ListView all = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			ListView lv = (ListView) vp.getChildAt(i).findViewById(R.id.lv);
			// The page with the most rows is the "all" list.
			if (all == null || lv.getAdapter().getCount() > all.getAdapter().getCount()) {
				all = lv;
			}
		}
		BaseAdapter list = (BaseAdapter) ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter();
		// The first load shows 10 orders, and the footer offers more.
		assertEquals(10, list.getCount());
		View more = all.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> list.getCount() == 11);
		// The eleventh order, 30003, arrives with the next page. The footer is then hidden because
		// nothing is left to load.
		assertEquals("30003", ((CustomerOrder) list.getItem(10)).orderid);
		assertEquals(View.GONE, more.getVisibility());
	}
}
