/*
 * A push message with four string fields that can pass between Android components as a Parcel.
 * writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.solvivo.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityPush implements Parcelable {

	public String typeid;

	public String url;

	public String pushmessage;

	public String pushtaskid;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel; swapping two lines
		// would put values into the wrong fields on the receiving side.
		dest.writeString(this.typeid);
		dest.writeString(this.url);
		dest.writeString(this.pushmessage);
		dest.writeString(this.pushtaskid);
	}

	public static final Parcelable.Creator<ActivityPush> CREATOR = new Creator<ActivityPush>() {

		@Override
		public ActivityPush createFromParcel(Parcel source) {
			ActivityPush notifi = new ActivityPush();
			notifi.typeid = source.readString();
			notifi.url = source.readString();
			notifi.pushmessage = source.readString();
			notifi.pushtaskid = source.readString();
			return notifi;
		}

		@Override
		public ActivityPush[] newArray(int size) {
			return new ActivityPush[size];
		}
	};

}
