/*
 * Holds one MAC address read from the current Wi-Fi connection.
 */
package com.solvivo.travel.location;

/**
 * 存储获取到的WifiId信息
 */
public class WifiInfo {
	public String mac; // 存储mac地址
}
