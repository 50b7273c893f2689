// Stand-in for the AMap search SDK's bus path (com.amap.api.services.route): length (m), time (s), fare and steps.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Read-only and built only in this package, while the AMap class has setters plus separate walking
 * and bus distances.
 */
public class BusPath implements Parcelable {
	private final float distance;
	private final long duration;
	private final float cost;
	private final List<BusStep> steps;

	BusPath(float distance, long duration, float cost, List<BusStep> steps) {
		this.distance = distance;
		this.duration = duration;
		this.cost = cost;
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public float getCost() {
		return cost;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(distance);
		dest.writeLong(duration);
		dest.writeFloat(cost);
		dest.writeTypedList(steps);
	}

	public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
		@Override
		public BusPath createFromParcel(Parcel in) {
			return new BusPath(in.readFloat(), in.readLong(), in.readFloat(), in.createTypedArrayList(BusStep.CREATOR));
		}

		@Override
		public BusPath[] newArray(int size) {
			return new BusPath[size];
		}
	};
}
