// Stand-in for the AMap search SDK's walking step (com.amap.api.services.route): what to do and the line it follows.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * This stub carries only the instruction and polyline, while the AMap class also reports road,
 * orientation, distance, duration and action.
 */
public class WalkStep implements Parcelable {
	private final String instruction;
	private final List<LatLonPoint> polyline;

	WalkStep(String instruction, List<LatLonPoint> polyline) {
		this.instruction = instruction;
		this.polyline = polyline;
	}

	public String getInstruction() {
		return instruction;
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
		dest.writeString(instruction);
		dest.writeTypedList(polyline);
	}

	public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
		@Override
		public WalkStep createFromParcel(Parcel in) {
			return new WalkStep(in.readString(), in.createTypedArrayList(LatLonPoint.CREATOR));
		}

		@Override
		public WalkStep[] newArray(int size) {
			return new WalkStep[size];
		}
	};
}
