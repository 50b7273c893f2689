/*
 * Carries one notification as strings: its id, house title, time, read flag, type and type name,
 * and the house, zkid, fdid, order and recipient ids. It implements Parcelable. writeToParcel
 * writes all 11 fields in declaration order, from nid to sendto, and CREATOR reads them back in
 * that same order into a new Notifi. Because the parcel is positional, adding a field means adding
 * it at the same spot in both methods.
 */
package com.solvivo.travel.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Notifi implements Parcelable {

    public String nid;
    public String housetitle;
    public String ctime;
    public String isread;
    public String ntype;
    public String typename;
    public String houseid;
    public String zkid;
    public String fdid;
    public String orderid;
    public String sendto;

    /**
     * Returns 0 because the parcel holds only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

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
        dest.writeString(sendto);
    }

    /**
     * Static creator that Android requires to rebuild Notifi objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Notifi> CREATOR = new Parcelable.Creator<Notifi>() {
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
            notifi.sendto = source.readString();
            return notifi;
        }

        // Gives a null-filled array of the requested size.
        public Notifi[] newArray(int size) {
            return new Notifi[size];
        }
    };
}
