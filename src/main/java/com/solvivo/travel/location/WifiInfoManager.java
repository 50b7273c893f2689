/*
 * Reads the MAC address of the current Wi-Fi connection into a one-entry list, or returns an empty
 * list when the Wi-Fi service is unavailable.
 */
package com.solvivo.travel.location;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * 获取WifiId信息
 */
public class WifiInfoManager {

	public ArrayList<WifiInfo> getWifiInfo(Context context) {
		ArrayList<WifiInfo> wifi = new ArrayList<WifiInfo>();
		WifiManager wm = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo info = new WifiInfo();
			info.mac = wm.getConnectionInfo().getMacAddress();
			wifi.add(info);
		}
		return wifi;
	}
}
