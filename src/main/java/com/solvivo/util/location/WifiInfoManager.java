/*
 * Returns a list holding one entry with the MAC address of the current Wi-Fi connection, or an
 * empty list when no WifiManager is available.
 */
package com.solvivo.util.location;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

public class WifiInfoManager {
	public ArrayList<WifiInfo> getWifiInfo(Context context) {
		ArrayList<WifiInfo> wifi = new ArrayList<WifiInfo>();
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo info = new WifiInfo();
			info.mac = wm.getConnectionInfo().getMacAddress();
			wifi.add(info);
		}
		return wifi;
	}
}
