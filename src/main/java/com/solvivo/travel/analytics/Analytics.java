/*
 * Wraps the Google Analytics tracker with static calls. Constructing an instance gets the tracker,
 * starts a session and stores the tracker in a static field. The static methods then record page
 * views and events, dispatch, or stop the session, and each does nothing while the tracker is
 * null. Every tracker call swallows its exceptions, so analytics failures never reach the caller.
 */
package com.solvivo.travel.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.solvivo.travel.util.Common;

/**
 * 谷歌统计调用的类
 * 
 * 
 */
public class Analytics {
    public final static boolean falg = true;
    public final static String GOOGLE_TRACKER_ID = "UA-00000000-0";

    public static GoogleAnalyticsTracker tracker = null;

    public Analytics(Context mContext) {
	    try {
	        tracker = GoogleAnalyticsTracker.getInstance();
	        tracker.startNewSession(GOOGLE_TRACKER_ID, 30, mContext);
	    } catch (Exception e) {
	    }
    }

    public static void showPageView(String name) {
	    if (!(Common.isNullOrEmpty(name)) && tracker != null) {
	        try {
	            tracker.trackPageView(name);
	        } catch (Exception e) {
	        }
	    }
    }

    public static void trackEvent(String Category, String Action, String Label) {
	    int Value = 1;
	    // A label can carry a value after a comma. For "click,5", Label becomes "click" and Value
	    // becomes 5; for "click,x", the parse fails, Value stays 1 and Label still becomes
	    // "click".
	    if (Label.indexOf(",") > -1) {
	        try {
	            Value = Integer.parseInt(Label.split(",")[1]);
	        } catch (Exception e) {

	        }
	        Label = Label.split(",")[0];
	    }
	    // The event is dropped when Category is empty, and Action is not checked.
	    if (!(Common.isNullOrEmpty(Category)) && tracker != null) {
	        try {
	            tracker.trackEvent(Category, Action, Label, Value);
	        } catch (Exception e) {
	        }
	    }
    }

    // 立即把统计上报内容发送到GoogleAnalytics服务器
    public static void dispatch() {
	    if (tracker != null) {
	        try {
	            tracker.dispatch();
	        } catch (Exception e) {
	        }
	    }
    }

    public static void stopSession() {
	    if (tracker != null) {
	        try {
	            tracker.stopSession();
	        } catch (Exception e) {
	        }
	    }
    }
}
