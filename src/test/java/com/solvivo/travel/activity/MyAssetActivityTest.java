/*
 * Walks the three tabs of MyAssetActivity, opened from the Account tab's balance tile. Each tab
 * click reloads the detail line and relabels the rows below it, so the test waits for a label that
 * belongs to the new tab before reading anything. The figures are compared with the server's seed
 * rows. Each list row is opened to check the extras or the first row its screen gets.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The assets page from the Account tab's tiles: wallet, vouchers and cashback with their lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class MyAssetActivityTest {

	@Test
	public void tabsShowTheServersFiguresAndOpenTheirLists() throws Exception {
		StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		click(start(AccountHomeActivity.class), R.id.ll_yue);
		final MyAssetActivity asset = open(MyAssetActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return asset.findViewById(R.id.ll_load).getVisibility() == View.VISIBLE;
			}
		});
		// The wallet tab shows the tenant's balance, 2000 in the seed data, in its detail line.
		assertTrue(text(asset, R.id.tv_account_detail).contains("2000"));
		assertEquals("充值记录", text(asset, R.id.tv_title1));
		click(asset, R.id.rl_item2);
		assertEquals("2", open(CZXFListActivity.class).getIntent().getStringExtra("type"));

		// Counts the tenant's vouchers whose kind is ticket and keeps the last such row; its money
		// and source are compared with the list's first row.
		int tickets = 0;
		Map<String, String> ticket = null;
		for (Map<String, String> v : server.store().where("vouchers", "uid", TENANT_UID)) {
			tickets += "ticket".equals(v.get("kind")) ? 1 : 0;
			ticket = "ticket".equals(v.get("kind")) ? v : ticket;
		}
		click(asset, R.id.tv_dj_ticket);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(asset, R.id.tv_title1).equals("我的代金券");
			}
		});
		assertTrue(text(asset, R.id.tv_account_detail).startsWith("可用代金券：" + tickets + "张"));
		click(asset, R.id.rl_item1);
		VoucherListActivity vouchers = open(VoucherListActivity.class);
		final ListView list = (ListView) vouchers.findViewById(R.id.lv_list);
		final int shown = tickets;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Data rows are the adapter count less headers and footers; the wait ends when
				// that equals the ticket count.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == shown;
			}
		});
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		TextView money = (TextView) row.findViewById(R.id.tv_money1);
		// Checks that the money view's parent is shown, not only that its text is set.
		assertEquals(View.VISIBLE, ((View) money.getParent()).getVisibility());
		assertEquals("￥" + ticket.get("money"), money.getText().toString());
		assertEquals("代金券", ((TextView) row.findViewById(R.id.tv_type1)).getText().toString());
		assertEquals("来源:" + ticket.get("source"), ((TextView) row.findViewById(R.id.tv_source1)).getText().toString());

		click(asset, R.id.tv_cashback);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(asset, R.id.tv_title4).equals("提现记录");
			}
		});
		assertEquals("可用余额：\u00a5 50元", text(asset, R.id.tv_account_detail));
		click(asset, R.id.rl_item1);
		CashbackListActivity all = open(CashbackListActivity.class);
		// The first row opens the unfiltered list, passing cashtype as the literal string null.
		assertEquals("null", all.getIntent().getStringExtra("cashtype"));
		assertEquals("返现", firstRecordType(all));
		click(asset, R.id.rl_item2);
		// The second row opens a list filtered to review cashback, whose first row reads 评价返现.
		assertEquals("评价返现", firstRecordType(open(CashbackListActivity.class)));
	}

	/** The type text of the first row that the cashback list shows. */
	private static String firstRecordType(CashbackListActivity records) throws Exception {
		// Used for both cashback lists; waits until at least one data row sits past the headers
		// and footers, then builds the first data row's view.
		final ListView list = (ListView) records.findViewById(R.id.lv_cashback);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(R.id.tv_cb_type)).getText().toString();
	}
}
