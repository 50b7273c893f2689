/*
 * Starts an activity from the given one through one static helper.
 */
package com.solvivo.util.common;

import android.app.Activity;
import android.content.Intent;

public class ActivityAnimaUtils {
	
	public static void startActivity(Intent intent, Activity activity) {
		
		activity.startActivity(intent);
	}
}
