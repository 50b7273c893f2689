/*
 * Exercises the landlord's house list. setUp logs in, starts ManageHouseActivity and waits until
 * the list's wrapped adapter holds four houses. The helpers find a house's row by id and build a
 * fresh row view for it on each call, so every check reads the adapter's current data. One test
 * unlists, relists and deletes houses; the other opens a house for editing and saves a new address
 * from the location screen.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.LandlordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HouseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class ManageHouseActivityTest {
	private ManageHouseActivity manage;
	private BaseAdapter adapter;

	@Before
	public void setUp() throws Exception {
		server();
		login(LANDLORD, LANDLORD_PW);
		manage = start(ManageHouseActivity.class, new Intent());
		ListView lv = (ListView) manage.findViewById(R.id.lv_house_list);
		// The list has header or footer views, so the ListView's adapter is a
		// HeaderViewListAdapter; the house rows come from the adapter it wraps.
		adapter = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 4);
	}

	/**
	 * Searches linearly by houseid and returns -1 when no row matches, which the delete check
	 * relies on.
	 */
	private int row(String houseid) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (houseid.equals(((HouseState) adapter.getItem(i)).houseid)) {
				return i;
			}
		}
		return -1;
	}

	private View view(String houseid) {
		// Builds a new row view on each call from the adapter's current item, so labels read after
		// a state change are current.
		return adapter.getView(row(houseid), null, null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Unlist and list again, delete after confirming; a draft shows as being created. */
	@Test
	public void listUnlistAndDelete() throws Exception {
		// Seed states: 20006 is a draft shown as 创建中 with no unlist button, and 20002 is listed
		// and offers 下架.
		assertEquals("创建中", text(view("20006"), R.id.tv_prepare_state));
		assertEquals(View.GONE, view("20006").findViewById(R.id.tv_down_house).getVisibility());
		assertEquals("上架中", text(view("20002"), R.id.tv_prepare_state));
		assertEquals("下架", text(view("20002"), R.id.tv_down_house));

		view("20002").findViewById(R.id.tv_down_house).performClick();
		// Waits on the item's housestate rather than on the toast, because the row changes only
		// once the server's reply has been applied.
		waitFor(() -> "已下架".equals(((HouseState) adapter.getItem(row("20002"))).housestate));
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		assertEquals("上架", text(view("20002"), R.id.tv_down_house));
		view("20002").findViewById(R.id.tv_down_house).performClick();
		waitFor(() -> "上架中".equals(((HouseState) adapter.getItem(row("20002"))).housestate));
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());

		// a house with an order still open is refused; the draft goes
		view("20003").findViewById(R.id.tv_delete_house).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定删除胡同小院小区房源吗", ((TextView) d.findViewById(R.id.tv_delete_text)).getText().toString());
		d.findViewById(R.id.tv_delete_yes).performClick();
		// House 20003 holds an open order, so the server refuses and the list keeps four rows.
		waitFor(() -> "该房源有未完成的订单，不能删除".equals(ShadowToast.getTextOfLatestToast()));
		view("20006").findViewById(R.id.tv_delete_house).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_yes).performClick();
		// Deleting the draft takes the adapter from four rows to three.
		waitFor(() -> adapter.getCount() == 3);
		assertEquals(-1, row("20006"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Edit opens the house in the step-two screen; its location is edited and saved from there. */
	@Test
	public void editOpensTheHouseAndSavesItsLocation() throws Exception {
		view("20002").findViewById(R.id.tv_modify_house).performClick();
		Intent toTwo = next(manage);
		// The from extra 1 puts PublishHouseTwoActivity in edit mode: the header reads 编辑房源 and
		// the next-step button is hidden.
		assertEquals(1, toTwo.getIntExtra("from", 0));
		PublishHouseTwoActivity two = start(PublishHouseTwoActivity.class, toTwo);
		assertEquals("编辑房源", ((TextView) two.findViewById(R.id.tv_header)).getText().toString());
		// Waits for the house detail load to fill the screen; the first detail tick turning
		// visible is its sign.
		waitFor(() -> two.findViewById(R.id.iv_detail_finish0).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, two.findViewById(R.id.tv_go_next).getVisibility());

		two.findViewById(R.id.ll_house_location).performClick();
		Intent toLoc = next(two);
		PublishHouseLocationActivity loc = start(PublishHouseLocationActivity.class, toLoc);
		assertEquals("地理位置", ((TextView) loc.findViewById(R.id.tv_header)).getText().toString());
		assertEquals("建外SOHO", ((TextView) loc.findViewById(R.id.tv_community_name)).getText().toString());
		((EditText) loc.findViewById(R.id.et_address)).setText("B座2201");
		loc.findViewById(R.id.btn_right1).performClick();
		waitFor(() -> loc.isFinishing());
		// Saving ends the location screen with result code 100 and starts nothing further, so
		// control returns to the step-two screen.
		assertEquals(100, shadowOf(loc).getResultCode());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertNull(next(loc));
	}
}
