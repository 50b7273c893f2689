// Stand-in for the AMap search SDK's walk within a bus path (com.amap.api.services.route): length (m) and line.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Gives only a length and a line, while the AMap walk item is a full walking path that also has a
 * duration and walking steps.
 */
public class RouteBusWalkItem implements Parcelable {
	private final float distance;
	private final List<LatLonPoint> polyline;

	RouteBusWalkItem(float distance, List<LatLonPoint> polyline) {
		this.distance = distance;
		this.polyline = polyline;
	}

	public float getDistance() {
		return distance;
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
		dest.writeFloat(distance);
		dest.writeTypedList(polyline);
	}

	public static final Creator<RouteBusWalkItem> CREATOR = new Creator<RouteBusWalkItem>() {
		@Override
		public RouteBusWalkItem createFromParcel(Parcel in) {
			return new RouteBusWalkItem(in.readFloat(), in.createTypedArrayList(LatLonPoint.CREATOR));
		}

		@Override
		public RouteBusWalkItem[] newArray(int size) {
			return new RouteBusWalkItem[size];
		}
	};
}
