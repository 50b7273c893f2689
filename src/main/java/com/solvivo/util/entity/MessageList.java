/*
 * Carries one chat message as fifteen public string fields and is Parcelable so it can be passed
 * between Android components. writeToParcel writes the fields in a fixed order, and CREATOR reads
 * them back in exactly that order into a fresh instance.
 */
package com.solvivo.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageList implements Parcelable {
	public String _id;
	public String ficon;
	public String firstname;
	public String lastname;
	public String ctime;
	public String content;
	public String houseid;
	public String touid;
	public String fromuid;
	public String tousername;
	public String fromusername;
	public String newcount;
	public String command;
	public String isComMsg;
	public String userKey;
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	/**
	 * Parcel strings are positional and carry no names, so adding, removing or reordering a write
	 * here without the matching read below shifts every later value into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(ficon);
		dest.writeString(firstname);
		dest.writeString(lastname);
		dest.writeString(ctime);
		dest.writeString(content);                         
		dest.writeString(houseid);
		dest.writeString(touid);
		dest.writeString(fromuid);
		dest.writeString(tousername);
		dest.writeString(fromusername);
		dest.writeString(newcount);
		dest.writeString(command);
		dest.writeString(isComMsg);
		dest.writeString(userKey);
	}
	
	/**
	 * Android finds this static field by name when unparcelling, and a null string written above
	 * comes back as null.
	 */
	public static final Parcelable.Creator<MessageList> CREATOR = new Creator<MessageList>() {
		
		@Override
		public MessageList[] newArray(int size) {
			
			return new MessageList[size];
		}
		
		@Override
		public MessageList createFromParcel(Parcel source) {
			MessageList msg = new MessageList();
			msg._id = source.readString();
			msg.ficon = source.readString();
			msg.firstname = source.readString();
			msg.lastname = source.readString();
			msg.ctime = source.readString();
			msg.content = source.readString();
			msg.houseid = source.readString();
			msg.touid = source.readString();
			msg.fromuid = source.readString();
			msg.tousername = source.readString();
			msg.fromusername = source.readString();
			msg.newcount = source.readString();
			msg.command = source.readString();
			msg.isComMsg = source.readString();
			msg.userKey = source.readString();
			
			return msg;
		}
	};
}
