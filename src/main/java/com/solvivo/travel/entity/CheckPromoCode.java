/*
 * Serializable reply to a promo-code check: result and message, then cost, start and end code
 * prices, a count, order fee, other payment and cash pledge, all as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class CheckPromoCode implements Serializable{
	private static final long serialVersionUID = 1L;

	public String result;
	
	public String message;
	
	public String cost;
	
	public String codepriceend;
	
	public String codepricestart;
	
	public String count;
	
	public String orderfee;
	
	public String otherpay;
	
	public String cashpledge;

}
