/*
 * Per-date record that is both Serializable and Parcelable, holding a day's state, counts,
 * discount type and name, and a price. Java serialization keeps every field. The parcel path
 * writes and reads only seven fields in one fixed order, so disabled and yudingcount come back as
 * false and null after a parcel round trip.
 */
package com.solvivo.travel.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CzDate implements Serializable,Parcelable {
	private static final long serialVersionUID = -5686286385256743201L;
	public String riqi;	 
	public String state;	 
	public String taoshu;	 
	public String youhuitype;	
	public String youhuiname;
	public String pqprice;
	public boolean disabled;	
	public String mytaoshu;
	public String yudingcount;
		
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These writes must match the reads in createFromParcel field for field; reordering any
		// line shifts every later value.
		dest.writeString(riqi);
		dest.writeString(taoshu);
		dest.writeString(youhuitype);
		dest.writeString(youhuiname);
		dest.writeString(pqprice);
		dest.writeString(state);
		dest.writeString(mytaoshu);
	}
	public static final Parcelable.Creator<CzDate> CREATOR = new Parcelable.Creator<CzDate>() {
		@Override
		public CzDate createFromParcel(Parcel source) {
			CzDate czDate = new CzDate();
			czDate.riqi = source.readString();
			czDate.taoshu = source.readString();
			czDate.youhuitype = source.readString();
			czDate.youhuiname = source.readString();
			czDate.pqprice = source.readString();
			czDate.state = source.readString();
			czDate.mytaoshu = source.readString();
			
			
			return czDate;
		}

		@Override
		public CzDate[] newArray(int size) {
			return new CzDate[size];
		}
	};
	
	
}
