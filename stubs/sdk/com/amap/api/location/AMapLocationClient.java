// Stand-in for the AMap location SDK's client (com.amap.api.location). There is no device: the position comes from the
// system property travel.location = "lat,lng,city[,address]". startLocation posts the fix to the main looper (once, or
// every interval when the option is not once-only); with no setting there is no fix, as on a device without a signal.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocation location = readSetting();
			if (location == null) {
				return;
			}
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(deliver);
		started = true;
		handler.post(deliver);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	static AMapLocation readSetting() {
		String value = System.getProperty("travel.location");
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",", 4);
		if (parts.length < 3) {
			return null;
		}
		AMapLocation location = new AMapLocation(parts[2].trim());
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", parts.length > 3 ? parts[3].trim() : parts[2].trim());
		location.setExtras(extras);
		return location;
	}
}
