/*
 * A date entry that can travel either by Java serialization or as an Android Parcel. writeToParcel
 * and createFromParcel move the same seven strings in the same order, so a new field must be added
 * at the same position in both. HouseDetail keeps a list of these entries.
 */
package com.solvivo.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CzDate implements Serializable , Parcelable{
	

	private static final long serialVersionUID = -5686286385256743201L;
	public String riqi;
	public String taoshu;
	public String youhuitype;
	public String youhuiname;
	public String pqprice;
	public String state;
	public String mytaoshu;
	
	public static final Parcelable.Creator<CzDate> CREATOR = new Creator<CzDate>() {

		@Override
		public CzDate createFromParcel(Parcel source) {
			// The local variable takes the class's name. From here on, CzDate.riqi and similar
			// names refer to this new object, not to a static member.
			CzDate CzDate = new CzDate();
			CzDate.riqi = source.readString();
			CzDate.taoshu = source.readString();
			CzDate.youhuitype = source.readString();
			CzDate.youhuiname = source.readString();
			CzDate.pqprice = source.readString();
			CzDate.state = source.readString();
			CzDate.mytaoshu = source.readString();
			return CzDate;
		}
		
		public CzDate[] newArray(int size) {
			return new CzDate[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is the same field order as createFromParcel. Parcel.writeString accepts null, so
		// unset fields round-trip as null.
		dest.writeString(this.riqi);
		dest.writeString(this.taoshu);
		dest.writeString(this.youhuitype);
		dest.writeString(this.youhuiname);
		dest.writeString(this.pqprice);
		dest.writeString(this.state);
		dest.writeString(this.mytaoshu);
	}
}
