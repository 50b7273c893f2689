/*
 * Fetches a house's details and a booking quote from the stub server through HttpApi, then opens
 * the bill screen with both, the dates and the guest counts as intent extras. The test checks the
 * day count, the total and the price type label. It also checks how the nights are split over the
 * ViewPager's grid pages, with a dot for each page and hidden padding cells at the end.
 */
package com.solvivo.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseScheduled;
import com.solvivo.travel.net.HttpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.HashMap;

/** The night-by-night bill the booking form opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class BillListActivityTest {

	@Test
	public void everyNightOfTheStayIsListed() throws Exception {
		// Start the fixture before either HttpApi call, because both requests below are answered
		// by the stub server it starts.
		TripFixture.start();
		// Check-in is 30 days from today and check-out 40, so the stay is 10 nights, which matches
		// the dateNum extra "10" and the "共10天" asserted below.
		String in = LocalDate.now().plusDays(30).toString(), out = LocalDate.now().plusDays(40).toString();
		// what the house page (hd) and the booking form (yb) hold before the bill is opened
		HashMap<String, String> hd = new HashMap<String, String>();
		hd.put("houseid", "20001");
		hd.put("intime", in);
		hd.put("outtime", out);
		hd.put("messagename", "hd");
		// The response carries a "threedays" list of CzDate and a "housedetail" bean; only the
		// bean is passed on to the bill.
		HouseDetail house = HttpApi.getQueryBeanAndList(hd, CzDate.class, "threedays", HouseDetail.class, "housedetail").getBean();
		HashMap<String, String> yb = new HashMap<String, String>();
		yb.put("houseid", "20001");
		yb.put("intime", in);
		yb.put("outtime", out);
		yb.put("mannum", "2");
		yb.put("uid", TripFixture.TENANT);
		yb.put("rooms", "1");
		yb.put("messagename", "yb");
		// This quote's orderfee is the figure the bill must show as its total.
		HouseScheduled scheduled = HttpApi.getBeanByPullXml(yb, HouseScheduled.class);

		Intent intent = new Intent().putExtra("begintime", in).putExtra("endtime", out).putExtra("houseid", "20001")
				.putExtra("dateNum", "10").putExtra("livenum", "2").putExtra("rooms", "1")
				.putExtra("housescheduled", scheduled).putExtra("housedetail", house);
		// setup() drives the activity through create, start, resume and visible, so its views can
		// be queried straight away.
		final BillListActivity bill = Robolectric.buildActivity(BillListActivity.class, intent).setup().get();
		assertEquals("共10天", ((TextView) bill.findViewById(R.id.bill_datanum)).getText().toString());
		assertEquals(scheduled.orderfee + "元", ((TextView) bill.findViewById(R.id.bill_total)).getText().toString());

		final ViewPager pages = (ViewPager) bill.findViewById(R.id.bill_windows);
		// The grid pages fill only after the screen is shown, so poll until the pager holds both
		// pages before reading them.
		TripFixture.waitUntil(() -> pages.getAdapter().getCount() == 2);
		// There is one indicator dot for each page, so two pages give two dots.
		assertEquals(2, ((LinearLayout) bill.findViewById(R.id.b_dots)).getChildCount());
		GridView first = (GridView) pages.getChildAt(0).findViewById(R.id.gv_bill);
		View night = first.getAdapter().getView(0, null, first);
		// The first cell of the first page is the check-in night itself.
		assertEquals(in, ((TextView) night.findViewById(R.id.bill_note_time)).getText().toString());
		assertTrue(Double.parseDouble(((TextView) night.findViewById(R.id.bill_note_cost)).getText().toString()) > 0);
		// 10 nights on two pages of 8: the last 6 cells of page 2 are padding and stay hidden
		GridView second = (GridView) pages.getChildAt(1).findViewById(R.id.gv_bill);
		// Page 2 holds nights 9 and 10 at indexes 0 and 1, so index 1 is the last real cell and
		// index 2 is the first padding cell.
		assertEquals(View.VISIBLE, second.getAdapter().getView(1, null, second).getVisibility());
		assertEquals(View.INVISIBLE, second.getAdapter().getView(2, null, second).getVisibility());
		// The bill labels this 10-night stay with the weekly price type.
		assertEquals("周价", ((TextView) bill.findViewById(R.id.bill_type)).getText().toString());
	}
}
