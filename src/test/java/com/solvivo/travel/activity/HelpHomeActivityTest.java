/*
 * Tests the help home opened from "More". Tapping a group opens a question list whose header is
 * built from the group's label, and tapping a question opens the policy page. A shared helper
 * writes a fresh cache of twelve numbered entries to the "help1" preferences, plus a timestamp in
 * "help" under key "1". This test and HelpAssetActivityTest both use that cache to check that
 * lists keep number order.
 */
package com.solvivo.travel.activity;

import static com.solvivo.travel.activity.AccountTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.HelpList;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Help from "More": a group opens its questions, a question opens its answer page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TravelApplication.class)
public class HelpHomeActivityTest {

	/** A fresh cache of type 1's help: "1、问题1" to "12、问题12". */
	static void cacheTwelveNumberedEntries() {
		Context app = RuntimeEnvironment.getApplication();
		// Each question title is a key and its answer is the value, so the titles must all differ
		// for the twelve entries to survive.
		SharedPreferences.Editor cache = app.getSharedPreferences("help1", Context.MODE_PRIVATE).edit();
		for (int i = 1; i <= 12; i++) {
			cache.putString(i + "、问题" + i, "回答" + i);
		}
		// commit writes synchronously, so the cache is in place before any screen reads it.
		cache.commit();
		// Storing the current time under key "1" marks type 1's cache as just fetched, so the
		// screens treat it as fresh.
		app.getSharedPreferences("help", Context.MODE_PRIVATE).edit().putLong("1", System.currentTimeMillis()).commit();
	}

	@Test
	public void groupListsItsQuestions() throws Exception {
		server();
		start(MoreActivity.class).findViewById(R.id.account_more_help).performClick();
		HelpHomeActivity home = open(HelpHomeActivity.class);
		click(home, R.id.group_renter);
		String label = ((TextView) ((ViewGroup) home.findViewById(R.id.group_renter)).getChildAt(0)).getText().toString();
		// The expected header is derived from the label shown on screen rather than from a fixed
		// string.
		assertEquals(label.replace("我是", "") + "指南", text(open(HelpListActivity.class), R.id.tv_header));
		click(home, R.id.group_come_in);
		HelpListActivity help = open(HelpListActivity.class);
		final ListView list = (ListView) help.findViewById(R.id.lt_help_details);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Taps the first question once the server's entries have filled the list.
		list.performItemClick(null, 0, 0);
		assertEquals(PolicyActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void reopenedGroupShowsCachedQuestionsInNumberOrder() throws Exception {
		server();
		cacheTwelveNumberedEntries();
		click(start(HelpHomeActivity.class), R.id.group_come_in);
		ListView list = (ListView) open(HelpListActivity.class).findViewById(R.id.lt_help_details);
		// No wait is needed here, because the cached entries are already listed when the screen
		// opens.
		assertEquals(12, list.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			assertEquals((i + 1) + "、问题" + (i + 1), ((HelpList) list.getAdapter().getItem(i)).title);
		}
	}
}
