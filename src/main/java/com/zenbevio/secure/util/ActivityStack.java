/*
 * Keeps a static registry of live activities so they can all be closed at once. Adding and
 * removing run under a shared lock, and finishAll calls finish on each registered activity.
 */
package com.zenbevio.secure.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityStack {

	private final static Map activities = new HashMap();
	private final static Object lock = new Object();

	/**
	 * Entries stay in the map after finish; only removeActivity takes them out.
	 */
	public final static void finishAll() {
		Activity activity = null;
		Iterator keys = activities.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			activity = (Activity) activities.get(key);
			if (activity != null) {
				try {
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final static void addActivity(Activity act) {
		synchronized (lock) {
			if (act != null)
				activities.put(act, act);
		}
	}

	public final static void removeActivity(Activity act) {
		synchronized (lock) {
			if (act != null && activities != null)
				activities.remove(act);
		}
	}
}
