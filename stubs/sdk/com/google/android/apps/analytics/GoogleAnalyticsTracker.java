/*
 * Stand-in for the old Google Analytics for Android tracker (GoogleAnalyticsTracker), which no
 * registry serves. Only the members the app calls. Page views and events are queued in memory
 * while a session is open; dispatch() hands them to the log and empties the queue.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private final List<String> pending = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		pending.clear();
	}

	public synchronized void trackPageView(String page) {
		if (accountId != null) {
			pending.add("page " + page);
		}
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (accountId != null) {
			pending.add("event " + category + "/" + action + "/" + label + "/" + value);
		}
	}

	public synchronized boolean dispatch() {
		if (accountId == null || pending.isEmpty()) {
			return false;
		}
		for (String hit : pending) {
			Log.d(TAG, accountId + " " + hit);
		}
		pending.clear();
		return true;
	}

	public synchronized void stopSession() {
		accountId = null;
		pending.clear();
	}
}
