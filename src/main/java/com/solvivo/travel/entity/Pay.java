/*
 * Holds a payment call's sign, reason, result, partner id, notify, detail and total as strings.
 */
package com.solvivo.travel.entity;

public class Pay
{
	public String sign;
	public String reason;
	public String result;
	public String partenid;
	public String notify;
	public String detail;
	public String total;
}
