/*
 * Carries a user's profile as strings: contact details and verification flags, accept and reply
 * rates, the newest house, comment and friend, and account and medal flags, along with a result
 * and message. It implements Parcelable so a Member can be passed between Android components.
 * writeToParcel writes the fields one at a time in a fixed order, and CREATOR builds a new Member
 * by reading them back in exactly that order. Because a Parcel has no field names, the two lists
 * must stay aligned.
 */
package com.solvivo.travel.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户数据对象
 * 
 */

public class Member implements Parcelable {
	public String mail;// 邮箱
	public String tel;// 手机号
	public String telephone;
	public String result;
	public String icon;// 头像地址
	public String firstname;
	public String lastname;
	public String ctime;
	public String papercheck;// 是否通过验证1：通过 0：未通过
	public String mailcheck;// 是否验证
	public String telephonecheck;// 是否验证
	public String message;

	public String acceptrate;
	public String replyrate;
	public String housecount;
	public String newhouseid;
	public String newhousepic;// 最新房源图片
	public String newhousetitle;
	public String newhousearea;

	public String commentcount;
	public String newcommentuid;
	public String newcommenticon;
	public String newcommentctime;
	public String newcommentcontent;
	public String newcommentlastname;
	public String newcommentfirstname;
	public String friendcount;
	public String newfrienduid;
	public String newfriendicon;
	public String newfriendctime;
	public String newfriendcontent;
	public String newfriendlastname;
	public String newfriendfirstname;
	public String verify;// 账号验证类型(0:正常 1:微博 2QQ)
	public String oauthid;
	public String isshanding;
	public String orderid; // 订单Id
	public String timelimit;
	public String email; // 邮箱
	public String uid;
	public String userid;
	public String onlineflag; // (1=在线 0=不在线)
	public String mxfdmedal;
	public String nationname;// 国家名
	public String callnum;// 来访人数
	public String mobiletalentmedal;

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 43 of the 46 fields. telephone, userid and nationname are not written, so a Member
	 * rebuilt from the parcel has those three as null. To add a field, put a writeString here and
	 * a readString in createFromParcel at the same position. For example, inserting a write before
	 * result without the matching read shifts every later value by one, so result would end up
	 * holding icon.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mail);
		dest.writeString(tel);
		dest.writeString(result);
		dest.writeString(icon);
		dest.writeString(firstname);
		dest.writeString(lastname);
		dest.writeString(ctime);
		dest.writeString(papercheck);
		dest.writeString(mailcheck);
		dest.writeString(telephonecheck);
		dest.writeString(message);

		dest.writeString(acceptrate);
		dest.writeString(replyrate);
		dest.writeString(housecount);
		dest.writeString(newhouseid);
		dest.writeString(newhousepic);// 最新房源图片
		dest.writeString(newhousetitle);
		dest.writeString(newhousearea);

		dest.writeString(commentcount);
		dest.writeString(newcommentuid);
		dest.writeString(newcommenticon);
		dest.writeString(newcommentctime);
		dest.writeString(newcommentcontent);
		dest.writeString(newcommentlastname);
		dest.writeString(newcommentfirstname);
		dest.writeString(friendcount);
		dest.writeString(newfrienduid);
		dest.writeString(newfriendicon);
		dest.writeString(newfriendctime);
		dest.writeString(newfriendcontent);
		dest.writeString(newfriendlastname);
		dest.writeString(newfriendfirstname);

		dest.writeString(verify);// 账号验证类型(0:正常 1:微博 2QQ)
		dest.writeString(oauthid);
		dest.writeString(isshanding);
		dest.writeString(orderid);
		dest.writeString(timelimit);
		dest.writeString(email);
		dest.writeString(uid);
		dest.writeString(onlineflag);
		dest.writeString(mxfdmedal);
		dest.writeString(callnum);
		dest.writeString(mobiletalentmedal);
	}

	/**
	 * Required static creator that Android uses to rebuild Members and arrays of Members from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		// Reads strings positionally, in the same order as writeToParcel: mail first,
		// mobiletalentmedal last.
		public Member createFromParcel(Parcel source) {
			// A fresh Member starts with every field null, and fields not read from the parcel
			// stay that way.
			Member mem = new Member();
			mem.mail = source.readString();
			mem.tel = source.readString();
			mem.result = source.readString();
			mem.icon = source.readString();
			mem.firstname = source.readString();
			mem.lastname = source.readString();
			mem.ctime = source.readString();
			mem.papercheck = source.readString();
			mem.mailcheck = source.readString();
			mem.telephonecheck = source.readString();
			mem.message = source.readString();

			mem.acceptrate = source.readString();
			mem.replyrate = source.readString();
			mem.housecount = source.readString();
			mem.newhouseid = source.readString();
			mem.newhousepic = source.readString();// 最新房源图片
			mem.newhousetitle = source.readString();
			mem.newhousearea = source.readString();

			mem.commentcount = source.readString();
			mem.newcommentuid = source.readString();
			mem.newcommenticon = source.readString();
			mem.newcommentctime = source.readString();
			mem.newcommentcontent = source.readString();
			mem.newcommentlastname = source.readString();
			mem.newcommentfirstname = source.readString();
			mem.friendcount = source.readString();
			mem.newfrienduid = source.readString();
			mem.newfriendicon = source.readString();
			mem.newfriendctime = source.readString();
			mem.newfriendcontent = source.readString();
			mem.newfriendlastname = source.readString();
			mem.newfriendfirstname = source.readString();
			mem.verify = source.readString();
			mem.oauthid = source.readString();
			mem.isshanding = source.readString();
			mem.orderid = source.readString();
			mem.timelimit = source.readString();
			mem.email = source.readString();
			mem.uid = source.readString();
			mem.onlineflag = source.readString();
			mem.mxfdmedal = source.readString();
			mem.callnum = source.readString();
			mem.mobiletalentmedal = source.readString();
			return mem;
		}

		// Returns an array of the requested size whose entries are all null; the framework fills
		// it.
		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
}
