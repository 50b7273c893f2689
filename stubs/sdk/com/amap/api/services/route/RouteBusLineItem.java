// Stand-in for the AMap search SDK's ride within a bus path (com.amap.api.services.route): line name, the stops where
// it is boarded and left, how many stops it passes, and its line.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Carries a count of stops passed but no list of them, unlike the AMap class, whose
 * getPassStations lists each stop between boarding and alighting.
 */
public class RouteBusLineItem implements Parcelable {
	private final String name;
	private final BusStationItem departure;
	private final BusStationItem arrival;
	private final int passStationNum;
	private final List<LatLonPoint> polyline;

	RouteBusLineItem(String name, BusStationItem departure, BusStationItem arrival, int passStationNum,
			List<LatLonPoint> polyline) {
		this.name = name;
		this.departure = departure;
		this.arrival = arrival;
		this.passStationNum = passStationNum;
		this.polyline = polyline;
	}

	public String getBusLineName() {
		return name;
	}

	public BusStationItem getDepartureBusStation() {
		return departure;
	}

	public BusStationItem getArrivalBusStation() {
		return arrival;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeParcelable(departure, flags);
		dest.writeParcelable(arrival, flags);
		dest.writeInt(passStationNum);
		dest.writeTypedList(polyline);
	}

	public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
		@Override
		public RouteBusLineItem createFromParcel(Parcel in) {
			ClassLoader loader = RouteBusLineItem.class.getClassLoader();
			return new RouteBusLineItem(in.readString(), (BusStationItem) in.readParcelable(loader),
					(BusStationItem) in.readParcelable(loader), in.readInt(), in.createTypedArrayList(LatLonPoint.CREATOR));
		}

		@Override
		public RouteBusLineItem[] newArray(int size) {
			return new RouteBusLineItem[size];
		}
	};
}
