/*
 * Tests the help list reached from the assets page. The account's help comes from the stub server
 * and is expected to be cached, so a second open after the server's row is edited still shows the
 * old text and shows no loading dialog. The red-packet help lists three questions, and each of
 * their rows opens a policy page. A second test seeds a fresh cache and checks that its twelve
 * entries come out in number order.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HelpList;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** "使用帮助" of the assets page: the account's help from the server (kept for a while), the red packets' own help. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class HelpAssetActivityTest {

	/**
	 * Waits until the adapter holds exactly the given number of rows, then returns the list so
	 * callers can read its rows.
	 */
	private static ListView listed(HelpAssetActivity help, final int rows) throws Exception {
		final ListView list = (ListView) help.findViewById(R.id.lt_help_asset);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	private static String shown(ListView list, int row, int id) {
		// Builds the row's view straight from the adapter, so its text can be read without layout
		// or scrolling.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void accountHelpIsKeptAndRedPacketHelpOpensItsAnswer() throws Exception {
		StubServer server = server();
		signIn(TENANT_TEL, TENANT_PW);
		click(start(AccountHomeActivity.class), R.id.ll_yue);
		final MyAssetActivity asset = open(MyAssetActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return asset.findViewById(R.id.ll_load).getVisibility() == View.VISIBLE;
			}
		});
		click(asset, R.id.rl_item3);
		// Keeps the intent that opened the help screen, so a second instance can be started from
		// the same intent later.
		Intent toHelp = peekStarted();
		ListView account = listed(open(HelpAssetActivity.class), 1);
		assertEquals("支付订单时可选择使用账户余额抵扣。", shown(account, 0, R.id.tv_content));

		// fetched help is kept: a change on the server shows only after hours
		Map<String, String> row = server.store().find("help", "type", "4");
		row.put("content", "余额可提现到银行卡。");
		// A second instance started from the same intent tests the cache: the server's row has
		// changed, yet the old text must still show.
		HelpAssetActivity again = org.robolectric.Robolectric.buildActivity(HelpAssetActivity.class, toHelp).setup().get();
		assertFalse("no request, no loading", ShadowDialog.getLatestDialog().isShowing());
		assertEquals("支付订单时可选择使用账户余额抵扣。", shown(listed(again, 1), 0, R.id.tv_content));
		account.performItemClick(null, 0, 0);
		// Rows of the account help open nothing when tapped.
		assertNull(started());

		click(asset, R.id.tv_hongbao);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(asset, R.id.tv_title1).equals("我的红包");
			}
		});
		click(asset, R.id.rl_item3);
		ListView redPackets = listed(open(HelpAssetActivity.class), 3);
		assertEquals("1、什么是红包？", shown(redPackets, 0, R.id.tv_title));
		redPackets.performItemClick(null, 0, 0);
		Intent answer = started();
		assertEquals(PolicyActivity.class.getName(), answer.getComponent().getClassName());
		// The answer page receives type 2 together with the tapped entry itself.
		assertEquals(2, answer.getIntExtra("type", 0));
		assertEquals("1、什么是红包？", ((HelpList) answer.getSerializableExtra("helplist")).title);
	}

	@Test
	public void freshCachedHelpShowsInNumberOrder() throws Exception {
		server();
		// Seeds type 1's help cache with a current timestamp, so the screen shows the cached
		// entries instead of the server's.
		HelpHomeActivityTest.cacheTwelveNumberedEntries();
		ListView list = listed(start(HelpAssetActivity.class), 12);
		for (int i = 0; i < 12; i++) {
			// The entries were written into preferences, whose keys do not keep insertion order,
			// so this checks that the screen sorts by the leading number: "10、问题10" must come
			// after "9、问题9", not after "1、问题1".
			assertEquals((i + 1) + "、问题" + (i + 1), shown(list, i, R.id.tv_title));
		}
	}
}
