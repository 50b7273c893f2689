// Stand-in for the AMap search SDK's bus stop (com.amap.api.services.route): name and place.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/**
 * Keeps only a name and a point, while the AMap class also gives the station id, city code and the
 * lines serving it.
 */
public class BusStationItem implements Parcelable {
	private final String name;
	private final LatLonPoint point;

	BusStationItem(String name, LatLonPoint point) {
		this.name = name;
		this.point = point;
	}

	public String getBusStationName() {
		return name;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeParcelable(point, flags);
	}

	public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
		@Override
		public BusStationItem createFromParcel(Parcel in) {
			return new BusStationItem(in.readString(), (LatLonPoint) in.readParcelable(BusStationItem.class.getClassLoader()));
		}

		@Override
		public BusStationItem[] newArray(int size) {
			return new BusStationItem[size];
		}
	};
}
