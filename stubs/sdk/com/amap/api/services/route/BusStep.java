// Stand-in for the AMap search SDK's bus step (com.amap.api.services.route): a walk to a stop, then a ride (either may
// be missing).
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only a walk and a ride, while the AMap step can also hold a railway leg, a taxi leg and a
 * station entrance or exit.
 */
public class BusStep implements Parcelable {
	private final RouteBusWalkItem walk;
	private final RouteBusLineItem busLine;

	BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(walk, flags);
		dest.writeParcelable(busLine, flags);
	}

	public static final Creator<BusStep> CREATOR = new Creator<BusStep>() {
		@Override
		public BusStep createFromParcel(Parcel in) {
			return new BusStep((RouteBusWalkItem) in.readParcelable(BusStep.class.getClassLoader()),
					(RouteBusLineItem) in.readParcelable(BusStep.class.getClassLoader()));
		}

		@Override
		public BusStep[] newArray(int size) {
			return new BusStep[size];
		}
	};
}
