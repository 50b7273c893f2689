/*
 * Serializable flat holder for an order-detail reply: result and message plus many string fields
 * on the house, prices, payment, stay dates and guest, with no logic of its own.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

/*
 * 订单详情
 */
public class  OrderDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	public String housearea,result,message,housepic,housetitle, cost, fuwufeides, sumpay, ctime,paystate,ishui,remark,
	houseid,ticketmoney,state,sumprice,shanding,oid,promotiontype,discount,margin,cashpledge,checkin, checkout,point, 
	uid,firstname, lastname,telphone, service, punishment,email,usezijin,ticketcount,countdown,expirehours,otherpay,useticket,zijin,othercash;

}
