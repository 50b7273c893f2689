/*
 * Serializable flat snapshot of one house detail reply. It holds result and message, layout and
 * bathroom counts, pictures, descriptions, several price levels, booking and penalty terms,
 * comment summary fields, fd-prefixed fields, promotion and promo-code windows, and assorted
 * flags. Every field is a public String that starts null, so prices and counts must be parsed and
 * flags compared as text before use.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class HouseDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String area;
	public String housearea;
	public String allpic;
	public String bednum;
	public String bedtype;
	public String bathnum;
	public String tolietcount;
	public String toliettype;
	public String city;
	public String aroundsupport;
	public String description;
	public String otherdescription;
	public String houseid;
	public String toppic;
	public String housetype;
	public String roomtype;
	/**
	 * dayprice, monthprice, weekprice and lastprice are independent strings; nothing here derives
	 * one from another or keeps them consistent.
	 */
	public String dayprice;
	public String freezestate;
	public String result;
	public String callnum;
	public String isfav;
	public String isshan;
	public String message;
	public String monthprice;
	public String paymentdaynum;
	public String lastprice;
	public String spaytime;
	public String punishment;
	public String punishmentdaynum;
	public String tongjia;
	public String minday;
	public String weekprice;
	public String bookingtime;
	public String replyrate;
	public String roomnum;
	public String scenicspotsaround;
	public String ordercount;
	public String setime;
	public String community;
	public String transportation;
	public String increase;
	public String pingcount;
	public String outtime;
	public String commentcountall;
	public String isphoto;
	public String commentcount;
	public String guide;
	public String xingji;
	public String point;
	public String commentcontent;
	public String commenttime;
	public String intime;
	public String commenticon;
	public String fdctime;
	public String commentid;
	public String fdfirstname;
	public String fdid;
	public String fdicon;
	public String floorall;
	public String rooms;
	public String sbtime;
	public String floor;
	public String isapprove;
	public String commentlastname;
	public String commentfirstname;
	public String shopname;
	public String shopcode;
	public String shoppic;
	public String title;
	public String bookingrate;
	public String fdlastname;
	public String fdstar;
	
	public String  geographicalposition;	
	public String calltime;
	/**
	 * The promotion window is a pair of begin and end strings. Because no date type is used, the
	 * reader must parse them before comparing.
	 */
	public String promotionbegintime;
	public String promotionendtime;
	public String promotiontype;
	public String promotionprice;
	public String promotiontext;
	
	public String margin;
	/**
	 * Per the note below, this is text such as "0" or "1", so check it with equals.
	 */
	public String ispromocode;
    public String cleanprice; 
	/*
	 <promotioncheckid>是否开价格促销如果有返回1</promotioncheckid>
    <isphoto>是否真实图片，1=是</isphoto>
    <promotiontext>促销文本信息</promotiontext>
    <promocodebegintime>时间0时间</promocodebegintime>
    <promocodeendtime>时间0时间</promocodeendtime>
    <margin>保证金</margin>
    <ispromocode>是否有优惠码0=没优惠  1=有</ispromocode>
    <cleanprice>打扫价格</cleanprice>
	 */
	
	public String promotioncheckid;
	
	/**
	 * The promo-code window is declared end first, then begin; declaration order has no effect on
	 * field access or on Java serialization.
	 */
	public String promocodeendtime;
	
	public String promocodebegintime;
	
	public String wapurl;

    public String pet;
    
    public String mallhousecount;
    
    
    public String haveinvoice;
    
    public String isdeposit;
    
    public String isshelves;
    
    public String papercheck;
    
    public String livemannum;
    
    public String mannum;
    
    public String moremannum;
    
    public String bianli;
    
    public String bianlino;
}
