package com.solvivo.travel.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.net.HttpApi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the trip tests share: the stand-in server with a fresh seed, the tenant logged in, waiting on the app's tasks. */
final class TripFixture {
	static final String TENANT = "10002";

	private TripFixture() {
	}

	/** The server with the seed reloaded and the tenant (uid 10002) logged in as login does it. */
	static StubServer start() throws Exception {
		StubServer server = StubServer.forTests();
		login(TENANT);
		return server;
	}

	static void login(String uid) {
		Member member = new Member();
		member.result = uid;
		member.uid = uid;
		TravelApplication.getSelf().setUserInfo(member);
	}

	/** Runs the main looper until done holds (the app's AsyncTasks answer on it). */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tenant's OrderDetail as the list and detail screens fetch it (od, type 2) before opening a screen. */
	static OrderDetail order(String oid) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		map.put("type", "2");
		map.put("messagename", "od");
		return HttpApi.getBeanByPullXml(map, OrderDetail.class);
	}

	static Map<String, String> row(StubServer server, String table, String field, String value) {
		return server.store().find(table, field, value);
	}
}
