// Stand-in for the AMap location SDK's client options (com.amap.api.location): only once/interval change what the
// stand-in client does; the other settings are kept as given.
package com.amap.api.location;

public class AMapLocationClientOption {
	/**
	 * Only Hight_Accuracy exists in this stub; the SDK's enum also has battery-saving and
	 * device-sensor modes.
	 */
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	/**
	 * HTTP is the only value here; the SDK also offers HTTPS.
	 */
	public enum AMapLocationProtocol {
		HTTP
	}

	private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;
	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	boolean onceLocation = false;
	long interval = 2000;
	boolean gpsFirst, needAddress = true, onceLocationLatest, sensorEnable, wifiScan = true, cacheEnable = true;
	long httpTimeOut = 30000;

	public void setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
	}

	public void setOnceLocation(boolean once) {
		this.onceLocation = once;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
	}

	public void setHttpTimeOut(long httpTimeOut) {
		this.httpTimeOut = httpTimeOut;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocationLatest(boolean latest) {
		this.onceLocationLatest = latest;
	}

	public static void setLocationProtocol(AMapLocationProtocol p) {
		protocol = p;
	}

	public void setSensorEnable(boolean enable) {
		this.sensorEnable = enable;
	}

	public void setWifiScan(boolean scan) {
		this.wifiScan = scan;
	}

	public void setLocationCacheEnable(boolean enable) {
		this.cacheEnable = enable;
	}
}
