/*
 * Wraps one tracker object from the old Google Analytics SDK, held in a static field and shared by
 * the whole process. Constructing an Analytics object gets the tracker and starts a session. The
 * static methods then record page views and events, send queued hits, or end the session. Each
 * static method does nothing while the tracker is null, so an instance must be created first, and
 * any exception thrown by the tracker is swallowed.
 */
package com.solvivo.util.common.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.solvivo.util.common.Common;

public class Analytics {

    public static final String GOOGLE_TRACKER_ID = "UA-00000000-0";
    public static GoogleAnalyticsTracker tracker = null;
    /**
     * This is constant true, so every guarded block runs; if it were false, every tracker call
     * would be skipped.
     */
    public static final boolean falg = true;

    /**
     * Each new instance starts a new session on the same shared tracker. If startNewSession
     * throws, tracker has already been assigned and stays non-null.
     */
    public Analytics(Context mContext) {
        if (falg) {
            try {
                tracker = GoogleAnalyticsTracker.getInstance();
                // 30 is passed as the dispatch period argument of the SDK.
                tracker.startNewSession(GOOGLE_TRACKER_ID, 30, mContext);
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    public static void showPageView(String GaPageName) {
        if (falg) {
            if (Common.isNullOrEmpty(GaPageName) || tracker == null) {
                return;
            }
            try {
                tracker.trackPageView(GaPageName);
            } catch (Exception e) {
            }

        }
    }

    // Label may carry the event value after a comma, e.g. "name,80"
    public static void trackEvent(String Category, String Action, String Label) {
        // Label is used here before any check, so it must not be null. With "a,x" the parse fails
        // and the value stays 1. With "a," split drops the trailing empty string, the index throws
        // and the value stays 1. Both cases send the label "a".
        int Value = 1;
        if (Label.indexOf(",") > -1) {
            try {
                Value = Integer.parseInt(Label.split(",")[1]);
            } catch (Exception e) {
            }
            Label = Label.split(",")[0];
        }
        if (falg) {
            // Only Category is checked, so an empty Action or Label is still sent.
            if (Common.isNullOrEmpty(Category) || tracker == null) {
                return;
            }
            try {
                tracker.trackEvent(Category, Action, Label, Value);
            } catch (Exception e) {
            }
        }
    }

    public static void dispatch() {
        if (falg) {
            if (tracker == null) {
                return;
            }
            try {
                tracker.dispatch();
            } catch (Exception e) {
            }
        }
    }

    public static void stopSession() {
        if (falg) {
            if (tracker == null) {
                return;
            }
            try {
                // tracker is not cleared afterwards, so later calls still go to the stopped
                // tracker.
                tracker.stopSession();
            } catch (Exception e) {
            }
        }
    }
}
