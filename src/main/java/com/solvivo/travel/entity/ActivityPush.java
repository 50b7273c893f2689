/*
 * Parcelable carrier for four push strings, so an instance can be passed between Android
 * components. writeToParcel and CREATOR.createFromParcel must write and read the fields in the
 * same order.
 */
package com.solvivo.travel.entity;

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
		// This write order is the parcel layout: typeid, url, pushmessage, pushtaskid. Any change
		// here must be mirrored in createFromParcel.
		dest.writeString(typeid);
		dest.writeString(url);
		dest.writeString(pushmessage);
		dest.writeString(pushtaskid);
	}

	public static final Parcelable.Creator<ActivityPush> CREATOR = new Parcelable.Creator<ActivityPush>() {
		@Override
		public ActivityPush createFromParcel(Parcel source) {
			ActivityPush push = new ActivityPush();
			push.typeid = source.readString();
			push.url = source.readString();
			push.pushmessage = source.readString();
			push.pushtaskid= source.readString();
			return push;
		}

		@Override
		public ActivityPush[] newArray(int size) {
			return new ActivityPush[size];
		}
	};
}
