package com.solvivo.util.location;

/**
 * wifi参数类
 * 
 */
public class WifiInfo {
	/** wifiMac地址 */
	public String mac;
}
