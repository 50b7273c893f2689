/*
 * Serializable and Cloneable editable model of one house listing: location, type and room data, a
 * long set of ckb amenity flags with matching txt price strings, stay rules, deposit and cleaning
 * amounts, address and coordinates. clone returns a field-by-field copy. Because every field is an
 * immutable String, changing a field on the copy leaves the original untouched.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class HouseDetailInfo implements Serializable, Cloneable {

	/**
	 * Because the class implements Cloneable, super.clone does not throw here. Callers must still
	 * catch or declare the checked exception and cast the Object result.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String dayprice;
	public String monthprice;
	public String weekprice;
	public String houseid;
	public String result;
	public String message;
	public String province;
	public String city;
	public String district;

	public String txthouserarea;
	public String area;
	/**
	 * Several attributes come in pairs of a code and a Name label, such as roomtype and
	 * roomtypeName. Nothing in this class keeps a pair in step.
	 */
	public String roomtypeName;
	public String roomtype;
	public String housetypeName;
	public String housetype;
	public String txtRoomdescription;

	public String sroomNum;
	public String sBedRoomNum;
	public String wcTypeName;
	public String wcType;
	public String sLiveManNum;
	public String sBedNum;
	public String sBedTypeName;
	public String sBedType;
	public String ckbBreakfast;
	public String ckbInternet;
	public String ckbWirelessInternet;
	public String ckbPool;
	public String ckbGym;
	public String ckbMahjongDesk;
	public String ckbHandicapAccessible;
	public String ckbDoorman;
	public String ckbElevatorinBuilding;
	public String ckbSuitableForEvents;
	public String ddlSuitableForEventsType;
	public String ckbCanPickUp;
	public String ckbLuggageDeposit;
	public String ckbTicketAgent;
	public String ckbKitchen;
	public String ckbCanShower;
	public String ckbAllDayHotWater;
	public String ckbBathSupplies;
	public String ckbSlipper;
	public String ckbTv;
	public String ckbAddBed;
	public String ckbWasher;
	public String ckbAirCondtioning;
	public String ckbHotTub;
	public String ckbWaterDispenser;
	public String ckbComputer;
	public String ckbIndoorFireplace;
	public String ckbHeating;
	public String ckbBuzzer;
	public String ckbpet;
	public String ckbParkingIncluded;
	public String ckbCanSmoking;
	public String ckbReceptionChild;

	/**
	 * Each txt price field pairs with a ckb flag by name only, for example ckbWasher with
	 * txtWasherPrice; no code links the two.
	 */
	public String txtLuggageDepositPrice;
	public String txtAirCondtioningPrice;
	public String txtTicketAgentPrice;
	public String txtKitchenPrice;
	public String txtInternetPrice;
	public String txtAddBedPrice;
	public String txtWasherPrice;
	public String txtCanpickUpPrice;
	public String	txtParkingIncludedPrice;
	public String txtWirelessInternetPrice;
	public String txtSuitableForEventsPrice;
	public String txtMahjongDesk;

	public String txtHouseTitle;
	
	
/*	<lat>String型 纬度</lat>
	<lng>String型 经度</lng>*/
	public String detaileaddress;
	public String firsthousepic;

	public String housepicarrary;

	/*<SBedType>Text型，床类型</SBedType>
	<STransPolicy>Int型，共享政策</STransPolicy>*/
	public String housestate;
	public String transPolicy;
	public String transPolicyName;
	/*<LiveMinDayNum>diy型，入住最少天数</LiveMinDayNum>
	<LiveMaxDayNum>diy型，入住最多天数</LiveMaxDayNum>
	<FLBegin>depict型，周期开始</FLBegin>
	<FLEnd>depict型，周期结束</FLEnd>*/
	public String LiveMinDayNum;
	public String LiveMaxDayNum;
	public String FLBegin;
	public String FLEnd;
	public String cancelDay;
	public String live;

	public String IsForeigner;
	public String LiveInHouseTimeOut;
	public String LiveInHouseTime;
	public String LiveOutHouseTime;
	public String HouseRule;
	
	public String dingJing;
	public String YajinAccount;
	public String CleanAccount;
	public String TicketOrNot;
	public String arroundFacility;
	public String attractions;

	public String newcode;
	public String address;
	public String community;

	/**
	 * Coordinates are kept as text; parse them before any map or distance use, and expect null
	 * when unset.
	 */
	public String lat;
	public String lng;
	/*  <CleanAccount>Yes型，保洁费</CleanAccount>
	  <IsForeigner>String型， 是否接待外国人</IsForeigner>
	  <LiveInHouseTimeOut>String型，最早入住时间</LiveInHouseTimeOut>
	      <LiveInHouseTime>string型，最晚入住时间</LiveInHouseTime>
	      <LiveOutHouseTime>dateTime型，退房时间</LiveOutHouseTime>
	      <TicketOrNot>Text型，是否可开票，1=不可以</TicketOrNot>*/
	
	public String LandlordTag;   //房东标签。 1=房本证书，2=身份证，3=工牌名片，4=居住证 5=工作证 6=铭牌 7=身份证 8=门卡 9=钥匙。 
	
	public String cardpic;
	
	public String Traffic;
	
}
