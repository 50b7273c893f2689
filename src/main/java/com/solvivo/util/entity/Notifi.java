/*
 * Holds one notification record as ten strings and is Parcelable so it can be passed between
 * Android components. writeToParcel and createFromParcel use the same order, which differs from
 * the order the fields are declared in.
 */
package com.solvivo.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Notifi implements Parcelable{
	public String nid,housetitle,typename,zkid,orderid;
	public String ctime,isread,ntype,houseid,fdid;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order (nid, housetitle, ctime, isread and so on) is the wire order, so the reader below
	 * must mirror it field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nid);
		dest.writeString(housetitle);
		dest.writeString(ctime);
		dest.writeString(isread);
		dest.writeString(ntype);
		dest.writeString(typename);
		dest.writeString(houseid);
		dest.writeString(zkid);
		dest.writeString(fdid);
		dest.writeString(orderid);
	}
	
	public static final Parcelable.Creator<Notifi> CREATOR = new Creator<Notifi>() {
		
		@Override
		public Notifi[] newArray(int size) {
			return new Notifi[size];
		}
		
		@Override
		public Notifi createFromParcel(Parcel source) {
			Notifi notifi = new Notifi();
			notifi.nid = source.readString();
			notifi.housetitle = source.readString();
			notifi.ctime = source.readString();
			notifi.isread = source.readString();
			notifi.ntype = source.readString();
			notifi.typename = source.readString();
			notifi.houseid = source.readString();
			notifi.zkid = source.readString();
			notifi.fdid = source.readString();
			notifi.orderid = source.readString();
			return notifi;
		}
	};
}
