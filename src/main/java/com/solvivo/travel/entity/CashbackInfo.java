/*
 * Serializable record of one withdrawal or refund entry: bank and card, money, user id, pay code,
 * date, order id, state, several status codes and yue.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class CashbackInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String bankname;
	
	public String cardaccount;
	
	public String money;
	
	public String userid;
	
	public String paycode;
	
	public String date;
	
	/*
<orderid>默认提现</orderid>
<paycode>提现账户后四位，如：****5354</paycode>
<orastate>0：非成功  1：成功</orastate>
<cashtype>0：退款 1：返现</cashtype>
<protypeid>0:支出 1：收入</protypeid>
<state>进行中</state>
<fanxiancashcount>0：退款申请被拒 1：退款成功 2：退款申请中</fanxiancashcount>
	 */
	public String orderid;
	
	public String state;
	
	/**
	 * Status codes such as cashtype and protypeid arrive as text like "0" or "1", so compare them
	 * with equals rather than as numbers.
	 */
	public String cashtype;
	
	public String protypeid;
	
	public String fanxiancashcount;
	
	public String orastate;
	
	public String yue;
}
