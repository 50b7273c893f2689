/*
 * Serializable holder of public string fields for amounts such as rent, deposits, fees, expected
 * income and commission, plus usericon and a result and message pair.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Prompt implements Serializable {

	private static final long serialVersionUID = 350954527188831321L;
	public String cashpledge;//已交押金
	public String servicecharge;//待交费用
	public String price;//房租
	public String deposit;//待交押金
	public String shouyi;//预计收益
	public String oauthid;//支付宝offauth
	public String sumpay;//总费用
	public String xianshang;
	public String brokerage;//佣金
	public String otherpay;
	public String usericon;
	public String result;
	public String message;
}
