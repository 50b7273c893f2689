/*
 * Signs in the tenant and goes from AccountHomeActivity to MyAssetActivity. It switches that
 * screen's tab, then opens InAndOutDetailActivity twice. From rl_item1 it expects a single points
 * row with its way, points and balance. From rl_item2 it expects the prize-record header and the
 * empty message.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The points tab of the assets page: points in and out, and the (empty) prize records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class InAndOutDetailActivityTest {

	@Test
	public void pointsInAndOutAndNoPrizes() throws Exception {
		server();
		signIn(TENANT_TEL, TENANT_PW);
		click(start(AccountHomeActivity.class), R.id.ll_yue);
		final MyAssetActivity asset = open(MyAssetActivity.class);
		click(asset, R.id.tv_ytx_money);
		// The tab title must change before its items are clicked.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(asset, R.id.tv_title1).equals("收支明细");
			}
		});

		click(asset, R.id.rl_item1);
		final InAndOutDetailActivity points = open(InAndOutDetailActivity.class);
		final ListView list = (ListView) points.findViewById(R.id.lv_detail);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header and footer views, so they are subtracted to
				// count real rows only.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
			}
		});
		// The first real row sits just after the headers.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("入住赠送", shown(row, R.id.tv_fangshi));
		assertEquals("300积分", shown(row, R.id.tv_jifen));
		assertEquals("余额300", shown(row, R.id.tv_yue));

		click(asset, R.id.rl_item2);
		final InAndOutDetailActivity prizes = open(InAndOutDetailActivity.class);
		assertEquals("中奖记录", text(prizes, R.id.tv_header));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(prizes, R.id.tv_progress).equals("暂无中奖记录");
			}
		});
	}

	/**
	 * Reads text from a row built by getView, which is not attached to any activity, so an
	 * activity-based lookup would not find it.
	 */
	private static String shown(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
