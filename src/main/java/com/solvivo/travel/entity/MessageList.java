/*
 * Carries one conversation entry as strings: the contact's icon and name, the last content and
 * time, the sender and receiver ids and names, the house, the unread count, a command, a user key
 * and a contact flag. It implements Parcelable: writeToParcel writes all 15 fields, and CREATOR
 * reads them back in the same order into a new MessageList.
 */
package com.solvivo.travel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人列表对象
 * 
 */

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
    public String newcount;// 未读数
    public String command;
    public String userKey;// 用户id和视频id的key值
    public String isComMsg;// 是否联系人消息，0：否；1：是

    /**
     * Returns 0 because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The last two fields are written as isComMsg and then userKey, the reverse of their
     * declaration order. The reader follows this write order, not the declarations, so any new
     * field must be added at matching positions in both methods.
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
        dest.writeString(newcount);// 未读数
        dest.writeString(command);
        dest.writeString(isComMsg);// 是否联系人消息，0：否；1：是
        dest.writeString(userKey);// 用户id和视频id的key值
    }

    /**
     * Static creator that Android requires to rebuild MessageList objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<MessageList> CREATOR = new Parcelable.Creator<MessageList>() {
        // Reads in the same order as writeToParcel, with isComMsg before userKey, so each value
        // lands back in its own field.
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
            msg.newcount = source.readString();// 未读数
            msg.command = source.readString();
            msg.isComMsg = source.readString();// 是否联系人消息，0：否；1：是
            msg.userKey = source.readString();// 用户id和视频id的key值
            return msg;
        }

        // Gives a null-filled array of the requested size.
        public MessageList[] newArray(int size) {
            return new MessageList[size];
        }
    };
}
